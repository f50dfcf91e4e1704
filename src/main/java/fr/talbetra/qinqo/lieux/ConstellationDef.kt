package fr.talbetra.qinqo.lieux

import fr.talbetra.qinqo.composables.PixelRect

/**
 * Définition d'une constellation : identifiant, nom, zone et image de superposition.
 */
internal data class ConstellationDef(
    val id: Int,
    val nom: String,
    val rect: PixelRect,
    val overlayRes: Int
)

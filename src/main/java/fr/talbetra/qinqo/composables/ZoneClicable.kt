package fr.talbetra.qinqo.composables

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

// Zone cliquable avec coordonnées pixel
data class ZoneClicable(
    val rect: PixelRect,
    val onClick: () -> Unit,
    val content: @Composable BoxScope.() -> Unit = `ComposableSingletons$LieuGestionnaireKt`.contenuVide
)

// Rectangle en pixels du repère de référence du lieu : coin haut-gauche (x, y), largeur, hauteur.
data class PixelRect(val x: Int, val y: Int, val width: Int, val height: Int)

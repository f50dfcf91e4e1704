/*
 * Immutable value of three strings (id, name, symbol); data-class equality compares all three.
 */
package fr.talbetra.qinqo.lieux

internal data class EditeurBibliotheque(
    val id: String,
    val nom: String,
    val symbole: String,
)

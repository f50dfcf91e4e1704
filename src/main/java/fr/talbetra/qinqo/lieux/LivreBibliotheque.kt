/*
 * Holds a book's id, editeurId and paragraphe, and places it by rangee and numeroDansRangee.
 */
package fr.talbetra.qinqo.lieux

internal data class LivreBibliotheque(
    val id: String,
    val editeurId: String,
    val paragraphe: String,
    val numeroDansRangee: Int,
    val rangee: RangeeLivre,
)

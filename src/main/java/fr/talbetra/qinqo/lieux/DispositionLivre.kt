/*
 * Records where a numbered book is placed: its row, its x position and its width.
 */
package fr.talbetra.qinqo.lieux

internal data class DispositionLivre(
    val numeroLivre: Int,
    val rangee: RangeeLivre,
    val x: Int,
    val largeur: Int,
)

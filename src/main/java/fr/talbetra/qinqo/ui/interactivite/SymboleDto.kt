/*
 * Immutable value pairing a character with its player translation and colour.
 */
package fr.talbetra.qinqo.ui.interactivite

data class SymboleDto(
    val caractere: Char,
    val traductionJoueur: String,
    val couleur: Int
)

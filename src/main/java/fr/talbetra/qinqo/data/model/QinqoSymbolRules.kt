/*
 * Classifies characters: the '-' placeholder and whitespace are neither collectable nor
 * translatable, and displayChar returns each character unchanged.
 */
package fr.talbetra.qinqo.data.model

object QinqoSymbolRules {
    const val UNKNOWN_CHAR: Char = '-'

    fun isCollectable(c: Char): Boolean = c != UNKNOWN_CHAR && !c.isWhitespace()

    fun isTranslatable(c: Char): Boolean = c != UNKNOWN_CHAR && !c.isWhitespace()

    fun displayChar(c: Char): Char = c
}

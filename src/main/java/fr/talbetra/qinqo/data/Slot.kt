/*
 * Holds one spell slot's accepted exact words, prefixes and fuzzy candidates.
 */
package fr.talbetra.qinqo.data

data class Slot(
    val name: String,
    val mots: Set<String> = emptySet(),
    val racines: Set<String> = emptySet(),
    val fuzzy: Set<String> = emptySet(),
    val minFuzzy: Double = 0.78
)

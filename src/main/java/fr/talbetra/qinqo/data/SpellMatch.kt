/*
 * Result of an ordered spell match: verdict, score, slot positions and trace text.
 */
package fr.talbetra.qinqo.data

data class SpellMatch(
    val ok: Boolean,
    val score: Double,
    val matchedSlots: Map<String, Int>,
    val debug: String
)

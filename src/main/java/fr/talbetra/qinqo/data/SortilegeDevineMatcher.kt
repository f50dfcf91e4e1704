/*
 * Matches spoken text against an ordered slot list: tokens are scanned from a cursor that moves
 * past each match, and each found slot adds one point to the returned SpellMatch.
 */
package fr.talbetra.qinqo.data

object SortilegeDevineMatcher {

    /**
     * Blank pieces are dropped so repeated spaces yield no empty tokens.
     */
    private fun tokenizeNormalized(input: String): List<String> =
        IATexte.lineariserTexte(input).split(" ").filter { it.isNotBlank() }

    private fun matchSlotWord(slot: Slot, w: String): Boolean {
        // exact
        if (w in slot.mots) return true
        // racine
        if (slot.racines.any { w.startsWith(it) }) return true
        // fuzzy via ta distance
        if (slot.fuzzy.any { f -> IATexte.isMemeMot(f, w, slot.minFuzzy) }) return true
        return false
    }

    /**
     * Matching ordonné : chaque slot doit être trouvé dans l'ordre (monotone).
     */
    fun matchSpellOrdered(
        spoken: String,
        slots: List<Slot>,
        maxGap: Int = 12,
        earlyFirstBonus: Double = 0.35
    ): SpellMatch {
        val words = tokenizeNormalized(spoken)
        if (words.isEmpty()) return SpellMatch(false, 0.0, emptyMap(), "empty")

        var cursor = 0
        var score = 0.0
        val matched = mutableMapOf<String, Int>()

        slots.forEach { slot ->
            var foundAt: Int? = null

            val windowEnd = words.size
            val windowStart = cursor
            // Greedy: the slot takes the first matching word from the cursor on; a missed slot
            // leaves the cursor where it was, so the next slot scans the same words.
            for (i in windowStart until windowEnd) {
                if (matchSlotWord(slot, words[i])) {
                    foundAt = i
                    break
                }
            }

            if (foundAt != null) {
                matched[slot.name] = foundAt
                score += 1.0
                cursor = foundAt + 1
            }
        }

        // tous les slots doivent avoir été trouvés
        val ok = score >= (slots.size - 0.6)
        val debug = "words=${words.joinToString(" ")}; matched=$matched; score=$score"
        // ok needs score >= slots.size - 0.6; with 3 slots that is 2.4, so all three must match.
        return SpellMatch(ok, score, matched, debug)
    }
}

/*
 * Suspend callable that scrolls the input's ScrollState back to its start, offset 0.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.ScrollState

class ScrollToStartHandler(
    private val scrollStateInput: ScrollState,
) {
    suspend operator fun invoke() {
        scrollStateInput.scrollTo(0)
    }
}

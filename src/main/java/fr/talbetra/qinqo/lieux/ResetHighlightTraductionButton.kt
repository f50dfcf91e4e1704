/*
 * Turns a raised highlight flag back off after a six-second wait.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

suspend fun resetHighlightTraductionButton(highlightTraductionButtonState: MutableState<Boolean>) {
    if (highlightTraductionButtonState.value) {
        // Cancelling the calling coroutine during this wait leaves the flag true.
        delay(6000)
        highlightTraductionButtonState.value = false
    }
}

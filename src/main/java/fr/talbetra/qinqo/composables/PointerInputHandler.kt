/*
 * Watches touches on a composable. On each new first press, it calls viderSaisieSiAucunChangement
 * with the listening and generation flags, the current and original input text and the ignore
 * flag.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.text.input.TextFieldValue

class PointerInputHandler(
    private val isListening: MutableState<Boolean>,
    private val generationEnded: MutableState<Boolean>,
    private val inputText: MutableState<TextFieldValue>,
    private val originalInputText: MutableState<String>,
    private val ignoreNextOnValue: MutableState<Boolean>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            // Each first touch, seen in the initial pass, clears the input if it was left unchanged
            while (true) {
                // The Initial pass sees the press before children such as the text field, and
                // awaitFirstDown does not consume it, so they still receive it.
                awaitFirstDown(pass = PointerEventPass.Initial)
                viderSaisieSiAucunChangement(
                    isListening,
                    generationEnded,
                    inputText,
                    originalInputText,
                    ignoreNextOnValue
                )
            }
        }
    }
}

/*
 * Turns taps on a note editor into focus plus a cursor at the end: the pointer input scope runs
 * tap detection, and each tap requests focus, then reports a moved selection through
 * onValueChange.
 */
package fr.talbetra.qinqo.ui.interactivite.gameplay

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

internal class PaperNoteTapHandler(
    private val focusRequester: FocusRequester,
    private val value: TextFieldValue,
    private val onValueChange: (TextFieldValue) -> Unit,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onTap = { onTap(it) },
        )
    }

    // Focuses the editor and moves the cursor to the end of the text.
    private fun onTap(offset: Offset) {
        focusRequester.requestFocus()
        val end = value.text.length
        // Only the selection end is compared, so with text "abc" a cursor at 1 becomes
        // TextRange(3), while a selection of 0..3 is left unchanged.
        if (value.selection.end != end) {
            onValueChange(value.copy(selection = TextRange(end)))
        }
    }
}

/*
 * Starts dictation as a suspend callable built from the screen's shared states. It first records
 * the text field's current selection into the insert start, end, prefix and suffix holders. It
 * then calls startDictation with those same holders, so dictation begins from a fresh snapshot of
 * where text should go.
 */
package fr.talbetra.qinqo.composables

import android.content.Context
import android.speech.SpeechRecognizer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

class PermissionDictationHandler(
    private val inputText: MutableState<TextFieldValue>,
    private val insertSelectionStart: MutableState<Int>,
    private val insertSelectionEnd: MutableState<Int>,
    private val insertPrefix: MutableState<String>,
    private val insertSuffix: MutableState<String>,
    private val speechLock: AtomicBoolean,
    private val viewModel: QinqoViewModel,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val speechRecognizer: MutableState<SpeechRecognizer?>,
    private val isStarting: MutableState<Boolean>,
    private val isListening: MutableState<Boolean>,
    private val dictationSafetyJob: MutableState<Job?>,
    private val ignoreNextOnValue: MutableState<Boolean>,

    ) {
    suspend operator fun invoke() {
        // The snapshot must come first: startDictation receives the same prefix, suffix and
        // selection states, and otherwise they would still hold values from an earlier dictation.
        snapshotSelectionForDictation(
            inputText,
            insertSelectionStart,
            insertSelectionEnd,
            insertPrefix,
            insertSuffix
        )

        startDictation(
            speechLock,
            viewModel,
            context,
            coroutineScope,
            speechRecognizer,
            isStarting,
            isListening,
            dictationSafetyJob,
            insertPrefix,
            insertSuffix,
            inputText,
            insertSelectionStart,
            insertSelectionEnd,
            ignoreNextOnValue
        )
    }
}

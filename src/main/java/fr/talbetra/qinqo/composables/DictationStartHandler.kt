/*
 * Wraps the start of dictation in a suspend callable built from the screen's shared state.
 * Invoking it passes the speech lock, view model, context, scope, recognizer, flags, safety job
 * and the text and selection holders to startDictation unchanged. Unlike
 * PermissionDictationHandler, it takes no new selection snapshot, so it uses the prefix, suffix
 * and bounds already stored in those states.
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

class DictationStartHandler(
    private val speechLock: AtomicBoolean,
    private val viewModel: QinqoViewModel,
    private val context: Context,
    private val coroutineScope: CoroutineScope,
    private val speechRecognizer: MutableState<SpeechRecognizer?>,
    private val isStarting: MutableState<Boolean>,
    private val isListening: MutableState<Boolean>,
    private val dictationSafetyJob: MutableState<Job?>,
    private val insertPrefix: MutableState<String>,
    private val insertSuffix: MutableState<String>,
    private val inputText: MutableState<TextFieldValue>,
    private val insertSelectionStart: MutableState<Int>,
    private val insertSelectionEnd: MutableState<Int>,
    private val ignoreNextOnValue: MutableState<Boolean>,
) {
    /**
     * Must run in a coroutine; the arguments are shared MutableState and references, so anything
     * written through them is seen by every holder of the same states.
     */
    suspend operator fun invoke() {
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

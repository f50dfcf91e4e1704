/*
 * Turns speech recognizer callbacks into Compose state changes that dictate text into an input
 * field at a saved insertion point. When the recognizer is ready, the listening flags are set.
 * Partial results preview the recognized text between the stored prefix and suffix, and final
 * results commit it by moving the prefix/suffix boundary past the inserted words. End of speech
 * schedules a delayed safety job that tears the recognizer down if the shared lock is still held,
 * while final results and errors end the audio block directly. All state is shared with the caller
 * through the MutableState holders passed in.
 */
package fr.talbetra.qinqo.composables

import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * RecognitionListener détaillé pour la reconnaissance vocale.
 * Insère le texte reconnu entre le préfixe et le suffixe, puis termine le bloc audio.
 * Utilise MutableState pour tous les accès/modifs d’état.
 */
class DictationRecognitionListener(
    private val isStartingState: MutableState<Boolean>,
    private val isListeningState: MutableState<Boolean>,
    private val coroutineScope: CoroutineScope,
    private val dictationSafetyJobState: MutableState<Job?>,
    private val speechLock: AtomicBoolean,
    private val speechRecognizerState: MutableState<SpeechRecognizer?>,
    private val viewModel: QinqoViewModel,
    private val insertPrefixState: MutableState<String>,
    private val insertSuffixState: MutableState<String>,
    private val inputTextState: MutableState<TextFieldValue>,
    private val insertSelectionStartState: MutableState<Int>,
    private val insertSelectionEndState: MutableState<Int>
) : RecognitionListener {

    override fun onReadyForSpeech(params: Bundle?) {
        isStartingState.value = false
        isListeningState.value = true
    }

    override fun onBeginningOfSpeech() {}
    override fun onRmsChanged(rmsdB: Float) {}
    override fun onBufferReceived(buffer: ByteArray?) {}

    override fun onEndOfSpeech() {
        isListeningState.value = false
        isStartingState.value = false
        dictationSafetyJobState.value?.cancel()
        // Cancelling the stored job before launching a new one keeps a single pending safety
        // timeout.
        dictationSafetyJobState.value = coroutineScope.launch {
            // Libère la reconnaissance si le verrou est toujours tenu après le délai
            delay(1500)
            if (speechLock.get()) {
                // Each teardown call is wrapped separately, so a failing cancel still lets destroy
                // run and the reference be cleared.
                runCatching { speechRecognizerState.value?.cancel() }
                runCatching { speechRecognizerState.value?.destroy() }
                speechRecognizerState.value = null
                finishDictationAudioBlock(
                    viewModel, speechLock, dictationSafetyJobState, isListeningState, isStartingState
                )
            }
        }
    }

    /**
     * The error code is not inspected; every error ends the block the same way.
     */
    override fun onError(error: Int) {
        finishDictationAudioBlock(
            viewModel, speechLock, dictationSafetyJobState, isListeningState, isStartingState
        )
    }

    override fun onResults(results: Bundle) {
        val matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
        matches?.firstOrNull()?.let {
            val text = insertPrefixState.value + it + insertSuffixState.value
            // Example: prefix "ab", match "cd" and suffix "ef" give "abcdef" with the caret at 4.
            // The prefix then becomes "abcd", so the next dictation lands after "cd".
            inputTextState.value = TextFieldValue(text, TextRange(insertPrefixState.value.length + it.length))
            val cursor = insertPrefixState.value.length + it.length
            insertPrefixState.value = text.substring(0, cursor)
            insertSuffixState.value = text.substring(cursor)
            insertSelectionStartState.value = cursor
            insertSelectionEndState.value = cursor
        }
        finishDictationAudioBlock(
            viewModel, speechLock, dictationSafetyJobState, isListeningState, isStartingState
        )
    }

    override fun onPartialResults(partial: Bundle) {
        val matches = partial.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
        // Only the preview changes here; prefix and suffix stay put, so each partial result
        // replaces the previous one rather than piling up.
        matches?.firstOrNull()?.let {
            val text = insertPrefixState.value + it + insertSuffixState.value
            inputTextState.value = TextFieldValue(text, TextRange(insertPrefixState.value.length + it.length))
        }
    }

    override fun onEvent(eventType: Int, params: Bundle?) {}
}

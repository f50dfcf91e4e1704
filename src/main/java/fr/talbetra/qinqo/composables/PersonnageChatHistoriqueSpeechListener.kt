/*
 * Gets speech recognition callbacks and places the recognised text in the chat input between a
 * saved prefix and suffix. Partial results only redraw the field. Final results also move the
 * prefix and suffix forward, so the next dictation goes in after this one. End of speech, errors
 * and final results all close dictation through finishDictationAudioBlock.
 */
package fr.talbetra.qinqo.composables

import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue

import fr.talbetra.qinqo.audio.SpeechManager
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

private class PersonnageChatHistoriqueSpeechListener(
    private val isListening: MutableState<Boolean>,
    private val viewModel: QinqoViewModel,
    private val insertPrefix: MutableState<String>,
    private val insertSuffix: MutableState<String>,
    private val inputText: MutableState<TextFieldValue>,
    private val insertSelectionStart: MutableState<Int>,
    private val insertSelectionEnd: MutableState<Int>
) : RecognitionListener {
    override fun onReadyForSpeech(params: Bundle?) {
        // Sets the listening flag and marks voice input active as soon as the recognizer can take
        // audio.
        isListening.value = true
        SpeechManager.setImeVoiceActive(true)
    }

    override fun onBeginningOfSpeech() {}
    override fun onRmsChanged(rmsdB: Float) {}
    override fun onBufferReceived(buffer: ByteArray?) {}
    override fun onEndOfSpeech() {
        // End of speech, errors and final results all close dictation through this same helper.
        finishDictationAudioBlock(viewModel, isListening)
    }

    override fun onError(error: Int) {
        finishDictationAudioBlock(viewModel, isListening)
    }

    override fun onPartialResults(partialResults: Bundle) {
        // Returns with no change when the bundle has no result list.
        val matches =
            partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION) ?: return
        if (matches.isNotEmpty()) {
            val bestMatch = matches.first()
            // Example: prefix "Bonjour ", match "toi" and suffix "!" give "Bonjour toi!", with the
            // cursor at 8 + 3 = 11, right after the dictated words.
            val fullText: String = insertPrefix.value + bestMatch + insertSuffix.value
            inputText.value = TextFieldValue(
                text = fullText,
                selection = TextRange(insertPrefix.value.length + bestMatch.length)
            )
        }
    }

    override fun onResults(results: Bundle) {
        val matches =
            results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
        // A missing or empty list updates nothing but still reaches finishDictationAudioBlock at
        // the end.
        if (!matches.isNullOrEmpty()) {
            val bestMatch = matches.first()
            val fullText: String = insertPrefix.value + bestMatch + insertSuffix.value

            // Mise à jour visuelle
            inputText.value = TextFieldValue(
                text = fullText,
                selection = TextRange(insertPrefix.value.length + bestMatch.length)
            )

            // Mise à jour des références pour la future insertion
            insertPrefix.value = fullText.substring(0, insertPrefix.value.length + bestMatch.length)
            // This reads the prefix already updated above, so the suffix keeps its old text: in
            // the example the prefix becomes "Bonjour toi" and the suffix stays "!".
            insertSuffix.value = fullText.substring(insertPrefix.value.length)
            // The saved selection becomes a plain cursor at the end of the inserted text, 11 in
            // the example.
            insertSelectionStart.value = insertPrefix.value.length
            insertSelectionEnd.value = insertPrefix.value.length
        }
        finishDictationAudioBlock(viewModel, isListening)
    }

    override fun onEvent(eventType: Int, params: Bundle?) {}
}

/*
 * Releases the shared speech recognizer when a Compose disposable effect ends by stopping,
 * cancelling and destroying it, then clearing the shared holder.
 */
package fr.talbetra.qinqo.composables

import android.speech.SpeechRecognizer
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

    class RecognizerDisposableEffect(
        private val recognizerDelegate: MutableState<SpeechRecognizer?>
    ) : DisposableEffectResult {
        override fun dispose() {
            recognizerDelegate.value?.stopListening()
            recognizerDelegate.value?.cancel()
            recognizerDelegate.value?.destroy()
            // Setting the holder to null means no reader of this state can reach the destroyed
            // recognizer.
            recognizerDelegate.value = null
        }
    }

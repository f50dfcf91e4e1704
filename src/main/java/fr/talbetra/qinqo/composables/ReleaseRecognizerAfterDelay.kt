/*
 * Tears down the shared speech recognizer after a short pause and resets the listening, starting
 * and stopping flags. It also clears the waiting prompt if no final result arrived.
 */
package fr.talbetra.qinqo.composables

import android.speech.SpeechRecognizer
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.delay

    suspend fun releaseRecognizerAfterDelay(
        formuleAvertissementParlez: String,
        recognizerDelegate: MutableState<SpeechRecognizer?>,
        isListeningDelegate: MutableState<Boolean>,
        isStartingDelegate: MutableState<Boolean>,
        isStoppingDelegate: MutableState<Boolean>,
        hadFinalResultDelegate: MutableState<Boolean>,
        spokenTextDelegate: MutableState<String>
    ) {
        // Waits 250 ms before teardown; delay suspends and is cancelled along with the calling
        // coroutine.
        delay(250)
        // Each call has its own try block, so a failing cancel does not skip destroy or the state
        // reset.
        try {
            recognizerDelegate.value?.cancel()
        } catch (_: Exception) {}
        try {
            recognizerDelegate.value?.destroy()
        } catch (_: Exception) {}
        // The holder is cleared even when cancel or destroy threw.
        recognizerDelegate.value = null
        isListeningDelegate.value = false
        isStartingDelegate.value = false
        isStoppingDelegate.value = false
        // Efface le message d'attente si aucun résultat n'est arrivé
        if (!hadFinalResultDelegate.value && spokenTextDelegate.value == formuleAvertissementParlez) {
            spokenTextDelegate.value = ""
        }
    }

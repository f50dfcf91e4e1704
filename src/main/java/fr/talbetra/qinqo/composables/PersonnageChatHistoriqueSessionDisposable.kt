/*
 * Runs cleanup when the character chat screen leaves composition. It turns off auto-advance and
 * lets the activity rotate freely again. It also clears the current character, closes any
 * dictation still running and destroys the speech recognizer.
 */
package fr.talbetra.qinqo.composables

import android.app.Activity
import android.speech.SpeechRecognizer

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import fr.talbetra.qinqo.data.ChatSession
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.UiState
import fr.talbetra.qinqo.ui.theme.setOrientationLibre

private class PersonnageChatHistoriqueSessionDisposable(
    private val session: ChatSession,
    private val activity: Activity?,
    private val uiState: MutableState<UiState>,
    private val speechRecognizer: SpeechRecognizer,
    private val viewModel: QinqoViewModel,
    private val isListening: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        session.autoAdvanceMode.value = false

        // The activity may be null, and then the orientation step is skipped.
        if (activity != null) {
            activity.setOrientationLibre()
        }
        uiState.value.personnageCourant = null

        // Sécurité si l'utilisateur quitte l'écran en parlant
        finishDictationAudioBlock(viewModel, isListening)
        // After destroy this recognizer cannot be used again.
        speechRecognizer.destroy()
    }
}

/*
 * Tears down a dictation screen when its Compose effect leaves composition. It clears the current
 * character in the shared UI state and frees the activity's orientation. It then passes the
 * recognizer, safety job, lock and listening flags to stopDictation.
 */
package fr.talbetra.qinqo.composables

import android.app.Activity
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.UiState
import fr.talbetra.qinqo.ui.theme.setOrientationLibre
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import android.speech.SpeechRecognizer

class DictationDisposableEffect(
    private val uiState: MutableState<UiState>,
    private val activity: Activity?,
    private val dictationSafetyJob: MutableState<Job?>,
    private val speechRecognizer: MutableState<SpeechRecognizer?>,
    private val viewModel: QinqoViewModel,
    private val speechLock: AtomicBoolean,
    private val isListening: MutableState<Boolean>,
    private val isStarting: MutableState<Boolean>,
) : DisposableEffectResult {

    override fun dispose() {
        uiState.value.personnageCourant = null
        // The activity may be null; then the orientation step is skipped and dictation is still
        // stopped.
        activity?.let {
            it.setOrientationLibre()
        }

        stopDictation(dictationSafetyJob, speechRecognizer, viewModel, speechLock, isListening, isStarting)

    }
}

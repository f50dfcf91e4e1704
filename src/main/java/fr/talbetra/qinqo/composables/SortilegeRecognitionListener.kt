/*
 * Receives Android speech recognition callbacks for a spell incantation and mirrors them into
 * shared Compose state. When the recognizer is ready, it shows the waiting prompt and sets
 * listening. The end-of-speech and error callbacks clear flags and drop the prompt. A final result
 * hands the first match, with the screen context, to traiterTexteSortilege. The hadFinalResult
 * flag set in onResults tells the end and error paths whether the text on screen is still only the
 * placeholder.
 */
package fr.talbetra.qinqo.composables

import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.CoroutineScope

    /**
     * The context flags, callbacks and the delegates for icon, burst key, player state and effect
     * are only passed on to traiterTexteSortilege. This class writes only the text and flag states
     * directly.
     */
    class SortilegeRecognitionListener(
        private val formuleAvertissementParlez: String,
        private val hadFinalResultDelegate: MutableState<Boolean>,
        private val spokenTextDelegate: MutableState<String>,
        private val isStartingDelegate: MutableState<Boolean>,
        private val isListeningDelegate: MutableState<Boolean>,
        private val viewModel: QinqoViewModel,
        private val isStoppingDelegate: MutableState<Boolean>,
        private val isPierresTournantes: Boolean,
        private val onIdeogrammesEntresPierresTournantes: (String) -> Unit,
        private val isDalleBrisee: Boolean,
        private val scope: CoroutineScope,
        private val isStatue: Boolean,
        private val navController: QinqoNavController,
        private val iconeDelegate: MutableState<Int?>,
        private val burstKeyDelegate: MutableIntState,
        private val etatJoueurDelegate: State<EtatJoueur>,
        private val sortilegeEffectDelegate: State<Boolean>
    ) : RecognitionListener {

        override fun onReadyForSpeech(params: Bundle?) {
            // Reset for each session, so a result from an earlier session cannot stop the
            // placeholder from being cleared.
            hadFinalResultDelegate.value = false
            // The placeholder stays on screen until a result or a clearing path replaces it.
            spokenTextDelegate.value = formuleAvertissementParlez
            isStartingDelegate.value = false
            isListeningDelegate.value = true
        }

        override fun onBeginningOfSpeech() {
            spokenTextDelegate.value = formuleAvertissementParlez
        }

        override fun onRmsChanged(rmsdB: Float) {
        }

        override fun onBufferReceived(buffer: ByteArray?) {
        }

        override fun onEndOfSpeech() {
            isListeningDelegate.value = false
            // Clears the text only when no final result came and it still equals the placeholder,
            // so recognized spell text stays visible.
            if (!hadFinalResultDelegate.value && spokenTextDelegate.value == formuleAvertissementParlez) {
                spokenTextDelegate.value = ""
            }
        }

        override fun onError(error: Int) {
            isListeningDelegate.value = false
            isStartingDelegate.value = false
            isStoppingDelegate.value = false
            // If the error comes while the placeholder is still shown, the text is silently
            // cleared.
            if (!hadFinalResultDelegate.value && spokenTextDelegate.value == formuleAvertissementParlez) {
                spokenTextDelegate.value = ""
            } else {
                // Example: onEndOfSpeech already turned the placeholder into "", then onError
                // arrives. The text no longer equals the placeholder, it is blank, so the failure
                // sound plays and "??" is shown.
                if (spokenTextDelegate.value.isBlank()) {
                    viewModel.jukebox.jouerBruit(R.raw.echec_sort)
                    spokenTextDelegate.value = "??"
                }
            }
        }

        override fun onResults(results: Bundle?) {
            // Set before processing, so a later onEndOfSpeech or onError leaves the resulting text
            // alone.
            hadFinalResultDelegate.value = true
            // Results may be null or lack the key; either case, or an empty list, falls to the
            // failure branch.
            val matches = results
                ?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)

            if (!matches.isNullOrEmpty()) {
                traiterTexteSortilege(
                    viewModel = viewModel,
                    isPierresTournantes = isPierresTournantes,
                    onIdeogrammesPierresTournantes = onIdeogrammesEntresPierresTournantes,
                    isDallesBrisees = isDalleBrisee,
                    coroutineScope = scope,
                    isStatue = isStatue,
                    navController = navController,
                    spokenTextDelegate = spokenTextDelegate,
                    iconeDelegate = iconeDelegate,
                    burstKeyDelegate = burstKeyDelegate,
                    etatJoueurDelegate = etatJoueurDelegate,
                    sortilegeEffectDelegate = sortilegeEffectDelegate,
                    matches[0]
                )
            } else {
                viewModel.jukebox.jouerBruit(R.raw.echec_sort)
                spokenTextDelegate.value = "??"
            }
            // Flags are reset after both the success and failure branches.
            isListeningDelegate.value = false
            isStartingDelegate.value = false
            isStoppingDelegate.value = false
        }

        /**
         * Partial results are ignored; only the final list in onResults is used.
         */
        override fun onPartialResults(partialResults: Bundle?) {
        }

        override fun onEvent(eventType: Int, params: Bundle?) {
        }

    }

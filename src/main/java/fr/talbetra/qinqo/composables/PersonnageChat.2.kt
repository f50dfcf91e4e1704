package fr.talbetra.qinqo.composables

import android.content.Intent
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Dp
import fr.talbetra.qinqo.audio.SpeechManager
import fr.talbetra.qinqo.data.MessagePersonnage
import fr.talbetra.qinqo.data.QinqoChatText
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.UiState
import kotlinx.coroutines.Job
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean

private fun readCount(state: MutableState<Int>): Int = state.value

private fun writeCount(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun initFlag(): MutableState<Boolean> = mutableStateOf(false)

private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlag2(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag2(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun initFlag2(): MutableState<Boolean> = mutableStateOf(false)

private fun initFlag3(): MutableState<Boolean> = mutableStateOf(false)

private fun readFlag3(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag3(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun initFlag4(): MutableState<Boolean> = mutableStateOf(false)

private fun readFlag4(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag4(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlag5(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag5(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun initFlag5(): MutableState<Boolean> = mutableStateOf(false)

private fun readSelection(state: MutableState<TextFieldValue>): TextFieldValue = state.value

private fun readFlag6(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag6(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readCount2(state: MutableState<Int>): Int = state.value

private fun writeCount2(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readFlag7(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag7(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readNullableCount(state: MutableState<Int?>): Int? = state.value

private fun readText(state: MutableState<String>): String = state.value

private fun readFlag8(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag8(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlag9(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag9(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readText2(state: MutableState<String>): String = state.value

private fun readFlag10(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag10(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readCount3(state: MutableState<Int>): Int = state.value

private fun readText3(state: MutableState<String>): String = state.value

private fun readText4(state: MutableState<String>): String = state.value

private fun readCount4(state: MutableState<Int>): Int = state.value

private fun writeCount3(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readCount5(state: MutableState<Int>): Int = state.value

private fun writeCount4(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readFlag11(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag11(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlag12(state: MutableState<Boolean>): Boolean = state.value

private fun readFlag13(state: MutableState<Boolean>): Boolean = state.value

private fun readCount6(state: MutableState<Int>): Int = state.value

private fun readMessages(state: MutableState<List<MessagePersonnage>>): List<MessagePersonnage> = state.value

private fun readFlag14(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag12(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readJob(state: MutableState<Job?>): Job? = state.value

/**
 * Requests free-form recognition with partial results and at most 3 candidates, in the device's
 * default locale at the time of the call.
 */
private fun recognizerIntent(): android.content.Intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
    putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
    putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
    putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault())
    putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3)
}

private fun readRecognizer(state: MutableState<SpeechRecognizer?>): SpeechRecognizer? = state.value

private fun readCount7(state: MutableState<Int>): Int = state.value

private fun writeCount5(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readFloat(state: MutableState<Float?>): Float? = state.value

private fun readFlag15(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag13(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlag16(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag14(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun insererSymboleQinqois(
    clavierQinqoisActif: Boolean,
    focusQinqo: FocusRequester,
    kbdController: SoftwareKeyboardController?,
    textFieldValue: MutableState<TextFieldValue>,
    clavierQinqoisPerso: MutableState<Boolean>,
    symbole: Char
) {
        // Only acts while the Qinqo keyboard is active; otherwise the field, focus and keyboard
        // are left untouched.
        if (clavierQinqoisActif) {
            val live = textFieldValue.value
            // The selection can run backwards (start after end), so the bounds are ordered with
            // min/max and clamped to the text length before replacing.
            val a0 = minOf(live.selection.start, live.selection.end).coerceIn(0, live.text.length)
            val b0 = maxOf(live.selection.start, live.selection.end).coerceIn(0, live.text.length)
            // A Char always converts to a one-character string, so the caret at a0 + 1 lands just
            // after the inserted symbol. For example, "abcd" with selection (3, 1) becomes "aXd"
            // with the caret at 2.
            val editor = QinqoChatText.toEditorChar(symbole).toString()
            val nouveau = live.text.replaceRange(a0, b0, editor).toString()
            textFieldValue.value = TextFieldValue(
                text = nouveau,
                selection = TextRange(a0 + 1)
            )
            // Closes the custom Qinqo keyboard and hands input back to the text field and the
            // system keyboard. When clavierQinqoisActif is false, nothing changes.
            clavierQinqoisPerso.value = false
            focusQinqo.requestFocus()
            kbdController?.show()
        }
    }

private fun disposableJukeboxEffect(
    ambianceRequised: List<String>,
    etatActuel: MutableState<UiState>,
    qinqoViewModel: QinqoViewModel,
    scope: DisposableEffectScope
): DisposableEffectResult {

        // The current ambiance is saved before it is replaced, so it can still be read once the
        // replacement has happened.
        if (ambianceRequised.isNotEmpty()) {
            // Sauvegarde des musiques d'ambiance actuelles
            etatActuel.value.personnageAmbianceAvant =
                qinqoViewModel.jukebox.getAmbianceActuelle()
            // Remplacer les musiques d'ambiance temporairement
            qinqoViewModel.jukebox.remplacerMusiquesAmbiancesParIds(ambianceRequised)
            // Relancer la musique
            qinqoViewModel.jukebox.changerMusique(qinqoViewModel, true)
        }
        // The dispose callback is registered even when no ambiance was requested. It reads
        // etatActuel.value at dispose time, not the state captured when the effect started.
        return scope.onDispose {
            qinqoViewModel.jukebox.TerminerQCMEtapeJukebox(
                ambianceRequised,
                etatActuel.value
            )
        }
    }

@Composable
private fun linesToHeightDp(lines: MutableState<Float?>, maxLines: Int): Dp {
        val density = LocalDensity.current
        // The fallback is 22.5 px per line. With maxLines = 3 and no measured height, the result
        // is 22.5 * 4 = 90 px.
        val fallbackPx = 15f * 1.5f // hauteur de ligne par défaut tant qu'aucune mesure n'est connue
        // One extra line is added to maxLines. For example, a measured 20 px line with maxLines =
        // 3 gives 80 px before density conversion.
        val totalPx = (lines.value ?: fallbackPx) * (maxLines + 1)
        return with(density) { totalPx.toDp() }
    }

/** Sauvegarde la sélection courante ainsi que le texte avant et après, pour la dictée. */
fun snapshotSelectionForDictation(
    textFieldValue: MutableState<TextFieldValue>,
    debut: MutableState<Int>,
    fin: MutableState<Int>,
    avant: MutableState<String>,
    apres: MutableState<String>
) {
    // The selected text itself is not stored; only the parts before and after it are kept. For
    // "hello world" with selection 6..11, avant is "hello " and apres is "".
    debut.value = textFieldValue.value.selection.start
    fin.value = textFieldValue.value.selection.end
    val tout = textFieldValue.value.text
    avant.value = tout.substring(0, debut.value)
    apres.value = tout.substring(fin.value)
}

/** Annule le job en cours, désactive la voix IME et remet à zéro les indicateurs de dictée. */
fun finishDictationAudioBlock(
    qinqoViewModel: QinqoViewModel,
    ab: AtomicBoolean,
    countDownJob: MutableState<Job?>,
    dnDAvant: MutableState<Boolean>,
    ttsAvant: MutableState<Boolean>
) {
    // The job is cancelled before its reference is cleared, so a running countdown is not left
    // without a way to stop it.
    readJob(countDownJob)?.cancel()
    writeJob(countDownJob, null)
    // The voice state is turned off in SpeechManager first, and only then is the jukebox told
    // about the change.
    SpeechManager.setImeVoiceActive(false)
    qinqoViewModel.jukebox.onImeVoiceActiveChanged(false)
    writeFlag10(dnDAvant, false)
    writeFlag12(ttsAvant, false)
    ab.set(false)
}

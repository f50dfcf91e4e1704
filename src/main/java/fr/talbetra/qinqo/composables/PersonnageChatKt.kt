/*
 * These functions run voice dictation into a Compose text field and handle that field's own
 * callbacks, sharing the caller's MutableState holders and one AtomicBoolean. A mic click either
 * stops a running session or prepares a new one: it clears an untouched earlier entry, snapshots
 * the text around the selection and checks RECORD_AUDIO. It then launches startDictation directly,
 * or later through onPermissionResult. startDictation builds a fresh SpeechRecognizer whose
 * listener writes the transcript between the saved before/after text, and a 15-second job releases
 * the recognizer if the session is still flagged. The results, error, end-of-speech, stop, timeout
 * and start-failure paths each call finishDictationAudioBlock, while the text and layout callbacks
 * cap the field at 1000 characters and grow its line limit.
 */
package fr.talbetra.qinqo.composables

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.SpeechRecognizer
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.input.TextFieldValue
import androidx.core.content.ContextCompat
import fr.talbetra.qinqo.audio.SpeechManager
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun startDictation(
    ab: AtomicBoolean, model: QinqoViewModel, context: Context, scope: kotlinx.coroutines.CoroutineScope,
    recognizerState: MutableState<SpeechRecognizer?>, isStarting: MutableState<Boolean>,
    isListening: MutableState<Boolean>, safetyJob: MutableState<Job?>,
    textBefore: MutableState<String>, textAfter: MutableState<String>,
    fieldValue: MutableState<TextFieldValue>, selectionStart: MutableState<Int>,
    selectionEnd: MutableState<Int>, skipNextChange: MutableState<Boolean>
) {
    // Only one caller can pass while the flag is false; a second start made while the flag is set
    // returns at once without touching any state or recognizer.
    if (!ab.compareAndSet(false, true)) return
    SpeechManager.interruptNarration()
    model.jukebox.onImeVoiceActiveChanged(true)
    delay(100)
    // Any recognizer left from an earlier session is destroyed before a new one is created, so
    // recognizerState never holds two instances.
    val old = getRecognizer(recognizerState)
    old?.destroy()
    val recognizer = SpeechRecognizer.createSpeechRecognizer(context)
    recognizer.setRecognitionListener(
        newRecognitionListener(
            isStarting, isListening, scope, safetyJob, ab, recognizerState, model,
            textBefore, textAfter, fieldValue, selectionStart, selectionEnd
        )
    )
    // The recognizer is stored before startListening so that stopDictation, the safety job and the
    // listener can reach it even if starting fails.
    setRecognizer(recognizerState, recognizer)
    try {
        setStarting(isStarting, true)
        // Clearing the flag keeps onTextChanged from consuming its one-shot skip on the first edit
        // that arrives during this session.
        setSkipNextChange(skipNextChange, false)
        recognizer.startListening(recognizerIntent())
        // Any earlier timer is cancelled so it cannot tear down the session being started now.
        getSafetyJob(safetyJob)?.cancel()
        // Releases the recognizer if dictation is still running after 15 seconds
        setSafetyJob(safetyJob, scope.launch {
            // onReadyForSpeech cancels this job, so the 15000 ms timeout only acts on a recognizer
            // that never reported it was ready.
            delay(15000)
            // If the flag is no longer set, the session already ended by another path and the job
            // does nothing.
            if (ab.get()) {
                runCatching { getRecognizer(recognizerState)?.cancel() }
                runCatching { getRecognizer(recognizerState)?.destroy() }
                setRecognizer(recognizerState, null)
                finishDictationAudioBlock(model, ab, safetyJob, isListening, isStarting)
            }
        })
    } catch (e: Throwable) {
        // A throw from startListening or from scheduling the timer sends the same state through
        // the common finish path instead of leaving isStarting at true.
        finishDictationAudioBlock(model, ab, safetyJob, isListening, isStarting)
    }
}

/**
 * The timer is cancelled first so it cannot fire mid-teardown. Each recognizer call is wrapped in
 * runCatching, so a failing stopListening still lets cancel and destroy run.
 * finishDictationAudioBlock is called even when no recognizer is held.
 */
internal fun stopDictation(
    safetyJob: MutableState<Job?>, recognizerState: MutableState<SpeechRecognizer?>,
    model: QinqoViewModel, ab: AtomicBoolean,
    isListening: MutableState<Boolean>, isStarting: MutableState<Boolean>
) {
    getSafetyJob(safetyJob)?.cancel()
    setSafetyJob(safetyJob, null)
    if (getRecognizer(recognizerState) != null) {
        runCatching { getRecognizer(recognizerState)?.stopListening() }
        runCatching { getRecognizer(recognizerState)?.cancel() }
        runCatching { getRecognizer(recognizerState)?.destroy() }
        setRecognizer(recognizerState, null)
    }
    finishDictationAudioBlock(model, ab, safetyJob, isListening, isStarting)
}

private fun getColorState(state: MutableState<Color>): Color = state.value

private fun setColorState(state: MutableState<Color>, color: Color) {
    state.value = color
}

private fun getRecognizer(state: MutableState<SpeechRecognizer?>): SpeechRecognizer? = state.value

private fun setRecognizer(state: MutableState<SpeechRecognizer?>, value: SpeechRecognizer?) {
    state.value = value
}

private fun getSafetyJob(state: MutableState<Job?>): Job? = state.value

private fun setSafetyJob(state: MutableState<Job?>, value: Job?) {
    state.value = value
}

private fun setStarting(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getListening(state: MutableState<Boolean>): Boolean = state.value

private fun setListening(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getSkipNextChange(state: MutableState<Boolean>): Boolean = state.value

private fun setSkipNextChange(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getCanClear(state: MutableState<Boolean>): Boolean = state.value

private fun getPendingDictation(state: MutableState<Boolean>): Boolean = state.value

private fun getRecognizerBusy(state: MutableState<Boolean>): Boolean = state.value

private fun getFocusSeen(state: MutableState<Boolean>): Boolean = state.value

private fun setFocusSeen(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getReplacing(state: MutableState<Boolean>): Boolean = state.value

private fun setReplacing(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getFieldValue(state: MutableState<TextFieldValue>): TextFieldValue = state.value

private fun setFieldValue(state: MutableState<TextFieldValue>, value: TextFieldValue) {
    state.value = value
}

private fun getLastText(state: MutableState<String>): String = state.value

private fun setFieldWidth(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun getPendingCursor(state: MutableState<Int?>): Int? = state.value

private fun getMinHeight(state: MutableState<Float?>): Float? = state.value

private fun setMinHeight(state: MutableState<Float?>, value: Float?) {
    state.value = value
}

private fun getLineLimit(state: MutableState<Int>): Int = state.value

private fun setLineLimit(state: MutableState<Int>, value: Int) {
    state.value = value
}

/**
 * Clears the field only if the user has not edited it since lastText was recorded. For example,
 * with lastText "Salut", a field holding "Salut" becomes empty, while "Salut!" is kept. Nothing
 * happens while listening or when canClear is false.
 */
internal fun viderSaisieSiAucunChangement(
    isListening: MutableState<Boolean>, canClear: MutableState<Boolean>,
    fieldValue: MutableState<TextFieldValue>,
    lastText: MutableState<String>, skipNextChange: MutableState<Boolean>
) {
    if (!getListening(isListening) && getCanClear(canClear) &&
        getFieldValue(fieldValue).text.isNotEmpty() &&
        getFieldValue(fieldValue).text == getLastText(lastText)
    ) {
        // Raises the one-shot flag so that onTextChanged can drop the echo of this programmatic
        // clear under the conditions it checks.
        setSkipNextChange(skipNextChange, true)
        setFieldValue(fieldValue, TextFieldValue(""))
    }
}

/**
 * On denial nothing happens; the selection snapshot taken by onMicClick is simply left in place.
 */
private fun onPermissionResult(
    scope: kotlinx.coroutines.CoroutineScope, fieldValue: MutableState<TextFieldValue>,
    selectionStart: MutableState<Int>, selectionEnd: MutableState<Int>,
    textBefore: MutableState<String>, textAfter: MutableState<String>,
    ab: AtomicBoolean, model: QinqoViewModel, context: Context,
    isListening: MutableState<Boolean>, skipNextChange: MutableState<Boolean>,
    isStarting: MutableState<Boolean>, safetyJob: MutableState<Job?>,
    recognizerState: MutableState<SpeechRecognizer?>, granted: Boolean
) {
    if (granted) {
        scope.launch {
            startDictation(
                ab, model, context, scope, recognizerState, isStarting, isListening,
                safetyJob, textBefore, textAfter, fieldValue, selectionStart, selectionEnd,
                skipNextChange
            )
        }
    }
}

/**
 * Stores the laid-out width of the field in pixels.
 */
private fun onFieldLayout(state: MutableState<Int>, coordinates: LayoutCoordinates) {
    setFieldWidth(state, coordinates.size.width)
}

/**
 * Filters and stores user edits. The skip flag is consumed on the first call after it is raised,
 * whatever happens next. That change is dropped only when not listening, the IME voice flag is off
 * and there is no active composition; otherwise it is processed normally.
 */
private fun onTextChanged(
    skipNextChange: MutableState<Boolean>, isListening: MutableState<Boolean>,
    pendingDictation: MutableState<Boolean>, recognizerBusy: MutableState<Boolean>,
    focusSeen: MutableState<Boolean>, replacing: MutableState<Boolean>,
    pendingCursor: MutableState<Int?>, fieldValue: MutableState<TextFieldValue>,
    newText: TextFieldValue
) {
    if (getSkipNextChange(skipNextChange)) {
        setSkipNextChange(skipNextChange, false)
        if (!getListening(isListening) && !SpeechManager.isImeVoiceActive() &&
            newText.composition == null
        ) {
            return
        }
    }
    // While a dictation is pending or the recognizer is busy, every edit is discarded, so typing
    // cannot race the transcript insertion.
    if (getPendingDictation(pendingDictation) || getRecognizerBusy(recognizerBusy)) {
        return
    }
    if (!getFocusSeen(focusSeen)) setFocusSeen(focusSeen, true)
    // Replacement mode ends on the first accepted edit once no cursor move is pending; focusSeen
    // was just set true above, so that part of the test always holds here.
    if (getReplacing(replacing) && getPendingCursor(pendingCursor) == null && getFocusSeen(focusSeen)) {
        setReplacing(replacing, false)
    }
    // Text longer than 1000 characters is cut to its first 1000, for example 1200 typed characters
    // keep only characters 0 to 999, and the incoming selection is reused unchanged.
    if (newText.text.length <= 1000) {
        setFieldValue(fieldValue, newText)
    } else {
        val truncated = newText.text.substring(0, 1000)
        val newSelection = newText.selection
        setFieldValue(fieldValue, TextFieldValue(text = truncated, selection = newSelection))
    }
}

/**
 * Records the height of the first line once, clamped to at least 1f, and grows the visible line
 * limit by two each time the text fills it. With a limit of 3 and maxLines 8, the limit goes from
 * 3 to 5, then 7, then 8 (9 coerced down). The limit is not grown while replacing.
 */
private fun onTextLayout(
    maxLines: Int, minHeight: MutableState<Float?>, replacing: MutableState<Boolean>,
    lineLimit: MutableState<Int>, layout: TextLayoutResult
) {
    if (getMinHeight(minHeight) == null && layout.lineCount > 0) {
        setMinHeight(minHeight, (layout.getLineBottom(0) - layout.getLineTop(0)).coerceAtLeast(1f))
    }
    val lineCount = layout.lineCount
    if (!getReplacing(replacing) && lineCount >= getLineLimit(lineLimit) &&
        getLineLimit(lineLimit) < maxLines
    ) {
        setLineLimit(lineLimit, (getLineLimit(lineLimit) + 2).coerceAtMost(maxLines))
    }
}

/**
 * Gaining focus while not dictating stops narration; during dictation focus changes leave
 * narration alone.
 */
private fun onPrimaryFocus(isListening: MutableState<Boolean>, focusState: FocusState) {
    if (focusState.isFocused && !getListening(isListening)) {
        SpeechManager.interruptNarration()
    }
}

private fun onSecondaryFocus(isListening: MutableState<Boolean>, focusState: FocusState) {
    if (focusState.isFocused && !getListening(isListening)) {
        SpeechManager.interruptNarration()
    }
}

/**
 * The order matters: the untouched entry is cleared before the selection is snapshotted, so
 * textBefore and textAfter describe the field as it will be when the transcript arrives. When
 * already listening, the click stops the session instead.
 */
private fun onMicClick(
    isListening: MutableState<Boolean>, fieldValue: MutableState<TextFieldValue>,
    canClear: MutableState<Boolean>, lastText: MutableState<String>,
    skipNextChange: MutableState<Boolean>, selectionStart: MutableState<Int>,
    selectionEnd: MutableState<Int>, textBefore: MutableState<String>,
    textAfter: MutableState<String>, permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    context: Context, scope: kotlinx.coroutines.CoroutineScope, ab: AtomicBoolean,
    model: QinqoViewModel, recognizerState: MutableState<SpeechRecognizer?>,
    isStarting: MutableState<Boolean>, safetyJob: MutableState<Job?>
) {
    if (!getListening(isListening)) {
        SpeechManager.interruptNarration()
        viderSaisieSiAucunChangement(isListening, canClear, fieldValue, lastText, skipNextChange)
        snapshotSelectionForDictation(fieldValue, selectionStart, selectionEnd, textBefore, textAfter)
        val permissionGranted = ContextCompat.checkSelfPermission(
            context, Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED
        if (!permissionGranted) {
            permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
        } else {
            scope.launch {
                startDictation(
                    ab, model, context, scope, recognizerState, isStarting, isListening,
                    safetyJob, textBefore, textAfter, fieldValue, selectionStart, selectionEnd,
                    skipNextChange
                )
            }
        }
    } else {
        stopDictation(safetyJob, recognizerState, model, ab, isListening, isStarting)
    }
}

/**
 * Builds the listener for one recognizer session; every callback works only through the passed
 * state holders, not through the SpeechRecognizer that invokes it.
 */
private fun newRecognitionListener(
    isStarting: MutableState<Boolean>, isListening: MutableState<Boolean>,
    scope: kotlinx.coroutines.CoroutineScope, safetyJob: MutableState<Job?>,
    ab: AtomicBoolean, recognizerState: MutableState<SpeechRecognizer?>,
    model: QinqoViewModel, textBefore: MutableState<String>,
    textAfter: MutableState<String>, fieldValue: MutableState<TextFieldValue>,
    selectionStart: MutableState<Int>, selectionEnd: MutableState<Int>
) = object : RecognitionListener {
    // The timeout is cancelled here, so once the recognizer is ready the session ends only through
    // results, errors, end of speech or stopDictation.
    override fun onReadyForSpeech(params: Bundle?) {
        setStarting(isStarting, false)
        setListening(isListening, true)
        getSafetyJob(safetyJob)?.cancel()
        setSafetyJob(safetyJob, null)
    }
    // Uses only the first hypothesis, trimmed, and an absent bundle or list yields an empty
    // transcript. For example, with before "Bonjour", transcript "ça va" and after "monde", sep is
    // " ", full is "Bonjour ça va" (13 chars) and rest " monde" is capped at 987 chars, giving
    // "Bonjour ça va monde".
    override fun onResults(results: Bundle?) {
        val transcript = results
            ?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
            ?.firstOrNull().orEmpty().trim()
        val before = textBefore.value
        val after = textAfter.value
        val sep = if (before.isNotEmpty() && !before.endsWith(" ")) " " else ""
        // full is capped at 1000 first, and rest gets only what remains, so the combined text
        // never exceeds 1000 characters even when before alone fills it.
        val full = (before + sep + transcript).trim().take(1000)
        val rest = (after.trimStart().let { if (it.isNotEmpty()) " $it" else it })
            .take((1000 - full.length).coerceAtLeast(0))
        setFieldValue(fieldValue, TextFieldValue(full + rest))
        // The recognizer is released and forgotten after a final result, so the next mic click
        // always creates a new one.
        runCatching { getRecognizer(recognizerState)?.cancel() }
        runCatching { getRecognizer(recognizerState)?.destroy() }
        setRecognizer(recognizerState, null)
        setStarting(isStarting, false)
        setListening(isListening, false)
        getSafetyJob(safetyJob)?.cancel()
        setSafetyJob(safetyJob, null)
        finishDictationAudioBlock(model, ab, safetyJob, isListening, isStarting)
    }
    // The error code is not inspected; every error ends the session in the same way as a result,
    // but leaves the field untouched.
    override fun onError(error: Int) {
        setStarting(isStarting, false)
        setListening(isListening, false)
        getSafetyJob(safetyJob)?.cancel()
        setSafetyJob(safetyJob, null)
        runCatching { getRecognizer(recognizerState)?.cancel() }
        runCatching { getRecognizer(recognizerState)?.destroy() }
        setRecognizer(recognizerState, null)
        finishDictationAudioBlock(model, ab, safetyJob, isListening, isStarting)
    }
    override fun onBeginningOfSpeech() {}
    // The flags are cleared and the session is finished, but the recognizer stays in
    // recognizerState, so a later onResults or onError can still release it.
    override fun onEndOfSpeech() {
        setStarting(isStarting, false)
        setListening(isListening, false)
        getSafetyJob(safetyJob)?.cancel()
        setSafetyJob(safetyJob, null)
        finishDictationAudioBlock(model, ab, safetyJob, isListening, isStarting)
    }
    // Partial results, level changes, audio buffers and events are ignored; only the final result
    // changes the field.
    override fun onPartialResults(p: Bundle?) {}
    override fun onRmsChanged(v: Float) {}
    override fun onBufferReceived(b: ByteArray?) {}
    override fun onEvent(e: Int, p: Bundle?) {}
}

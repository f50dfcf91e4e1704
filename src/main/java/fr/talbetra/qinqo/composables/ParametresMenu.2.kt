package fr.talbetra.qinqo.composables

import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.son.InfosMusiqueCourante

private fun getFloatState(state: MutableState<Float>): Float = state.value

private fun setFloatState(state: MutableState<Float>, value: Float) { state.value = value }

private fun getIntState(state: MutableState<Int>): Int = state.value

private fun setIntState(state: MutableState<Int>, value: Int) { state.value = value }

private fun getLongState(state: MutableState<Long>): Long = state.value

private fun setLongState(state: MutableState<Long>, value: Long) { state.value = value }

// Ten toggles within 15 seconds of the first one switch demonstration mode.
private fun handleNarrTapToggle(onToggle: (Boolean) -> Unit, model: QinqoViewModel, lastTapTimeState: MutableState<Long>, tapCountState: MutableState<Int>, enabled: Boolean) {
    // The toggle is applied on every tap, including the tenth, so the counting never blocks the
    // normal setting change.
    onToggle(enabled)
    val now = System.currentTimeMillis()
    // Zero marks no open window. The window runs from the first tap, since only the else branch
    // stores the time. Taps at 0 s to 14 s add up, and a tap at 16 s starts over at 1.
    if (getLongState(lastTapTimeState) != 0L && now - getLongState(lastTapTimeState) <= 15000L) {
        setIntState(tapCountState, getIntState(tapCountState) + 1)
    } else {
        setLongState(lastTapTimeState, now)
        setIntState(tapCountState, 1)
    }
    if (getIntState(tapCountState) >= 10) {
        model.isModeDemonstration = !model.isModeDemonstration
        // Clearing both values makes the next tap open a fresh window instead of flipping the mode
        // again.
        setIntState(tapCountState, 0)
        setLongState(lastTapTimeState, 0L)
    }
}

// Ten toggles within 15 seconds of the first one switch the admin box inspection.
private fun handleStatsTapToggle(model: QinqoViewModel, lastTapTimeState: MutableState<Long>, tapCountState: MutableState<Int>, enabled: Boolean) {
    // The preference follows each tap before any counting.
    model.envoyerDonneesUtilisationAnonymement = enabled
    val now = System.currentTimeMillis()
    if (getLongState(lastTapTimeState) != 0L && now - getLongState(lastTapTimeState) <= 15000L) {
        setIntState(tapCountState, getIntState(tapCountState) + 1)
    } else {
        setLongState(lastTapTimeState, now)
        setIntState(tapCountState, 1)
    }
    if (getIntState(tapCountState) >= 10) {
        model.isExaminerCaseAdmin = !model.isExaminerCaseAdmin
        setIntState(tapCountState, 0)
        setLongState(lastTapTimeState, 0L)
    }
}

private fun getInfosMusiqueState(state: MutableState<InfosMusiqueCourante>): InfosMusiqueCourante = state.value

@Composable
private fun ParametresSnackbarHost(hostState: SnackbarHostState) { SnackbarHost(hostState) }

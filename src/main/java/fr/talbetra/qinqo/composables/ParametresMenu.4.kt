package fr.talbetra.qinqo.composables

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewModelScope
import fr.talbetra.qinqo.ContexteQinqo
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The "Changed" handlers only update local state while the slider moves; the matching "Finished"
 * handlers then pass the value on once, when the drag ends.
 */
internal fun onSliderOneChanged(sliderOne: MutableState<Float>, pos: Float) = writeSliderOne(sliderOne, pos)
internal fun onSliderTwoChanged(sliderTwo: MutableState<Float>, pos: Float) = writeSliderTwo(sliderTwo, pos)
internal fun onSliderOneFinished(onValueChange: (Float) -> Unit, sliderOne: MutableState<Float>) = onValueChange(readSliderOne(sliderOne))
internal fun onSliderTwoFinished(onValueChange: (Float) -> Unit, sliderTwo: MutableState<Float>) = onValueChange(readSliderTwo(sliderTwo))
internal fun onSliderThreeChanged(sliderThree: MutableState<Float>, pos: Float) = writeSliderThree(sliderThree, pos)
internal fun onSliderThreeFinished(onValueChange: (Float) -> Unit, sliderThree: MutableState<Float>) = onValueChange(readSliderThree(sliderThree))

/**
 * The slider position is stored already converted to seconds, so the model later receives the
 * value in seconds.
 */
internal fun onImmobilityChanged(immobilitySeconds: MutableState<Int>, pos: Float) {
    writeImmobilitySeconds(immobilitySeconds, sliderPosToSeconds(pos))
}

/**
 * The model is written only when the drag ends, not on every position change.
 */
internal fun onImmobilityFinished(model: QinqoViewModel, immobilitySeconds: MutableState<Int>) {
    model.immobilityDelaySeconds = readImmobilitySeconds(immobilitySeconds)
}

internal fun onDocumentImmobilityChanged(docImmobilitySeconds: MutableState<Int>, pos: Float) {
    writeDocumentImmobilitySeconds(docImmobilitySeconds, sliderPosToSeconds(pos))
}

internal fun onDocumentImmobilityFinished(model: QinqoViewModel, docImmobilitySeconds: MutableState<Int>) {
    model.documentImmobilityDelaySeconds = readDocumentImmobilitySeconds(docImmobilitySeconds)
}

internal fun onTextSizeChanged(textSize: MutableState<Float>, value: Float) = writeTextSize(textSize, value)
internal fun onTextSizeFinished(model: QinqoViewModel, textSize: MutableState<Float>) {
    model.tailleTexteDocuments = readTextSize(textSize)
}

/**
 * The value is applied before the snackbar is launched, so the change never waits on the snackbar,
 * which suspends until it is dismissed.
 */
internal fun onToggleWithSnackbar(onValueChange: (Boolean) -> Unit, scope: CoroutineScope, snackbarHostState: SnackbarHostState, value: Boolean) {
    onValueChange(value)
    scope.launch { showToggleSnackbar(snackbarHostState) }
}

internal fun onNarrTapToggled(
    onValueChange: (Boolean) -> Unit,
    model: QinqoViewModel,
    lastTapAt: MutableState<Long>,
    tapCount: MutableState<Int>,
    value: Boolean,
) = handleNarrTapToggle(onValueChange, model, lastTapAt, tapCount, value)

internal fun onStatsTapToggled(
    model: QinqoViewModel,
    lastTapAt: MutableState<Long>,
    tapCount: MutableState<Int>,
    value: Boolean,
) = handleStatsTapToggle(model, lastTapAt, tapCount, value)

internal fun onQuickSleepToggled(model: QinqoViewModel, value: Boolean) {
    model.quickSleepEnabled = value
}

internal fun onContinueMusicToggled(model: QinqoViewModel, value: Boolean) {
    model.continueMusicOnScreenOff = value
}

private fun readTutorialsEnabled(state: MutableState<Boolean>): Boolean = state.value
private fun writeTutorialsEnabled(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Only enabling tutorials also updates the local switch state here.
 */
internal fun onTutorialsToggled(model: QinqoViewModel, tutorialsEnabled: MutableState<Boolean>, value: Boolean) {
    if (value) {
        model.toggleTutorials(true)
        writeTutorialsEnabled(tutorialsEnabled, true)
    } else {
        model.toggleTutorials(false)
    }
}

/**
 * The recognizables are loaded before the "carnet_acquis" scenario state is set, and the snackbar
 * is launched only after both calls.
 */
internal fun onCarnetAcquired(model: QinqoViewModel, scope: CoroutineScope, snackbarHostState: SnackbarHostState) {
    model.chargerTousLesReconnaissablesEnMemoire()
    changerEtatScenario("carnet_acquis", true, model)
    scope.launch { showCarnetSnackbar(snackbarHostState) }
}

internal fun onUnloadRecognizables(model: QinqoViewModel, scope: CoroutineScope, snackbarHostState: SnackbarHostState) {
    model.dechargerTousLesReconnaissablesDeLaMemoire(true)
    scope.launch { showUnloadSnackbar(snackbarHostState) }
}

internal fun onEraseSymbols(model: QinqoViewModel, scope: CoroutineScope, snackbarHostState: SnackbarHostState) {
    model.effacerTousLesSymbolesDeLaMemoire(true)
    scope.launch { showEraseSnackbar(snackbarHostState) }
}

internal fun onClearCharacters(model: QinqoViewModel, scope: CoroutineScope, snackbarHostState: SnackbarHostState) {
    model.viderMemoireTousLesPersonnages()
    scope.launch { showClearSnackbar(snackbarHostState) }
}

internal fun onResetModel(model: QinqoViewModel) {
    // Runs in viewModelScope, which outlives the menu's composition, so the reset continues if the
    // menu is closed.
    model.viewModelScope.launch {
        resetModelSuspend(model = model)
    }
}

internal fun runAction(action: () -> Unit) = action()

private fun readExpandedFlag(expanded: MutableState<Boolean>): Boolean = expanded.value
private fun writeExpandedFlag(expanded: MutableState<Boolean>, value: Boolean) { expanded.value = value }
/**
 * Flips the stored flag from its current value.
 */
internal fun onExpandedToggled(expanded: MutableState<Boolean>, value: Boolean) =
    writeExpandedFlag(expanded, !readExpandedFlag(expanded))

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExposedDropdownMenuBoxScope.qinqoDropdownField(
    qinqo: ContexteQinqo,
    expanded: MutableState<Boolean>,
    model: QinqoViewModel,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState
) {
    // A read-only field that shows the current Qinqo name and anchors the menu through menuAnchor.
    TextField(
        value = qinqo.name,
        onValueChange = ::ignoreTextChange,
        readOnly = true,
        label = { Text("Qinqo") },
        trailingIcon = { dropdownFieldIcon(expanded) },
        modifier = Modifier
            .menuAnchor()
            .fillMaxWidth()
    )
    // The menu is open while the shared flag is true, and any dismissal closes it through that
    // flag.
    ExposedDropdownMenu(
        expanded = readExpandedFlag(expanded),
        onDismissRequest = { collapseDropdown(expanded) }
    ) {
        qinqoDropdownItems(
            model = model,
            scope = scope,
            expanded = expanded,
            snackbarHostState = snackbarHostState
        )
    }
}

/**
 * TextField needs a change callback even when read-only; the shown text always comes from
 * qinqo.name, so typed input is dropped.
 */
internal fun ignoreTextChange(newValue: String) {
    // no-op
}

/**
 * Dismissing the current snackbar first lets this one show at once, since showSnackbar waits its
 * turn behind any snackbar still on screen.
 */
private suspend fun showToggleSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.apply {
        currentSnackbarData?.dismiss()
        showSnackbar(message = "Active l'aide à l'utilisation en simulation", duration = SnackbarDuration.Short)
    }
}

private suspend fun showCarnetSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.apply {
        currentSnackbarData?.dismiss()
        showSnackbar(message = "Tous les Reconnaissables ont été chargés en mémoire !", duration = SnackbarDuration.Short)
    }
}

private suspend fun showUnloadSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.apply {
        currentSnackbarData?.dismiss()
        showSnackbar(message = "Tous les Reconnaissables ont été déchargés de la mémoire !", duration = SnackbarDuration.Short)
    }
}

private suspend fun showEraseSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.apply {
        currentSnackbarData?.dismiss()
        showSnackbar(message = "Tous les symboles ont été effacés de la mémoire !", duration = SnackbarDuration.Short)
    }
}

private suspend fun showClearSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.apply {
        currentSnackbarData?.dismiss()
        showSnackbar(message = "Tous les personnages ont été vidés de la mémoire !", duration = SnackbarDuration.Short)
    }
}

private suspend fun resetModelSuspend(model: QinqoViewModel) {}

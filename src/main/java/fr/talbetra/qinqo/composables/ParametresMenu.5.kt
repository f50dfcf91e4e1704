package fr.talbetra.qinqo.composables

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import fr.talbetra.qinqo.ContexteQinqo
import fr.talbetra.qinqo.changerContexte
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExposedMenuTrailingIcon(expanded: MutableState<Boolean>) {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value)
}

@Composable
private fun ColumnScope.contexteMenuItems(
    model: QinqoViewModel,
    scope: CoroutineScope,
    menuState: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
) {
    ContexteQinqo.entries.forEach { contexteEntry ->
        val onClick = remember(contexteEntry, model, scope) {
            {
                menuState.value = false
                changerContexte(contexteEntry, model)
                model.jukebox.adapterMusiqueAuContexte(model, contexteEntry)

                // The label is launched in scope, so the click handler returns without waiting for
                // it.
                scope.launch {
                    labelContexte(snackbarHostState, contexteEntry)
                }

                // launch returns a Job, so an explicit Unit keeps this lambda typed as () -> Unit
                // for onClick.
                Unit
            }
        }

        DropdownMenuItem(
            text = { Text(contexteEntry.name, color = Color.Black) },
            onClick = onClick,
        )
    }
}

@Composable
private fun ReinitTutorielsButton(
    model: QinqoViewModel,
    scope: CoroutineScope,
    dialogueState: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
) {
    Button(
        onClick = remember(model, scope) {
            {
                dialogueState.value = false
                model.reinitialiserTousLesTutoriels()

                scope.launch {
                    labelReinitialisation(snackbarHostState)
                }

                Unit
            }
        },
        colors = ButtonDefaults.textButtonColors(
            contentColor = MaterialTheme.colorScheme.onSurface,
        ),
    ) {
        Text("Réinitialiser")
    }
}

@Composable
private fun ConfirmationButton(
    scope: CoroutineScope,
    dialogueState: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
) {
    Button(
        onClick = remember(scope) {
            {
                // Confirming only closes the dialog and shows the label; nothing in the model
                // changes.
                dialogueState.value = false

                scope.launch {
                    labelConfirmation(snackbarHostState)
                }

                Unit
            }
        },
        colors = ButtonDefaults.textButtonColors(
            contentColor = MaterialTheme.colorScheme.onSurface,
        ),
    ) {
        Text("Confirmer")
    }
}

/**
 * Position du curseur (0f..1f) → durée en secondes, sur une échelle logarithmique
 * allant de 10 s à 1200 s.
 */
private fun sliderPosToSeconds(pos: Float): Int {
    val min = ln(10.0).toFloat()
    val max = ln(1200.0).toFloat()
    // The exponent is interpolated between ln(10) and ln(1200) and then raised, so equal slider
    // steps multiply the delay by a constant factor. For example, 0.5 gives sqrt(10 × 1200) ≈
    // 109.5, which rounds to 110 s.
    return exp(min + (max - min) * pos.coerceIn(0f, 1f)).roundToInt()
}

/** Inverse de [sliderPosToSeconds] — position 0f..1f d'une durée donnée. */
private fun secondsToSliderPos(seconds: Int): Float {
    val min = ln(10.0).toFloat()
    val max = ln(1200.0).toFloat()
    // Clamping happens before the log so that zero or negative inputs never reach ln, which would
    // give infinity or NaN.
    val ln = ln(seconds.coerceIn(10, 1200).toDouble()).toFloat()
    return ((ln - min) / (max - min)).coerceIn(0f, 1f)
}

/**
 * Below 60 s the value is shown in seconds. Otherwise it is rounded to whole minutes, so 90 shows
 * as "2 min" and 1200 as "20 min".
 */
private fun formatDelayLabel(seconds: Int): String = when {
    seconds < 60 -> "${seconds}s"
    else -> "${(seconds / 60.0).roundToInt()} min"
}

/*
 * Shows a short snackbar saying tutorials were turned on and reset, suspending the caller until it
 * is dismissed.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

internal suspend fun showTutorielsReinitialisesSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar(
        message = "Tutoriels activés et réinitialisés.",
        duration = SnackbarDuration.Short,
    )
}

/*
 * Shows a short snackbar saying tutorials were turned on; the caller suspends until the snackbar
 * is dismissed.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

internal suspend fun showTutorielsActivesSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar(
        message = "Tutoriels activés.",
        duration = SnackbarDuration.Short,
    )
}

/*
 * Shows a short snackbar saying every recognizable was loaded and the notebook acquired,
 * suspending the caller until it is dismissed.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

private suspend fun showCarnetAcquisSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar(
        message = "Tous les reconnaissables ont été chargés. Carnet acquis.",
        duration = SnackbarDuration.Short,
    )
}

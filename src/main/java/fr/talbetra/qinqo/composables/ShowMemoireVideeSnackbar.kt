/*
 * Shows a short snackbar saying the characters' memory was cleared; the call suspends until it is
 * dismissed.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

private suspend fun showMemoireVideeSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar(
        message = "Mémoire des personnage vidée",
        duration = SnackbarDuration.Short,
    )
}

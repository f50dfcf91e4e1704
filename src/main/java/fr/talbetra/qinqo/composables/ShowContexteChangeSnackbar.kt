/*
 * Shows a short snackbar naming the new context through ctx.name, and suspends the calling
 * coroutine until the snackbar is dismissed.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import fr.talbetra.qinqo.ContexteQinqo

internal suspend fun showContexteChangeSnackbar(snackbarHostState: SnackbarHostState, ctx: ContexteQinqo) {
    snackbarHostState.showSnackbar(
        message = "Contexte changé : ${ctx.name}",
        duration = SnackbarDuration.Short,
    )
}

/*
 * Wraps showing one fixed snackbar message as a suspend function value that takes a coroutine
 * scope, so a caller can launch it as a single job.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope

private class ParametresMenuSnackbarLambda(private val snackbarHostState: SnackbarHostState) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // showSnackbar suspends until the snackbar closes, and the scope argument is never used.
        snackbarHostState.showSnackbar(
            message = "La validation des symboles remplace tes traductions approchantes par les bonnes.",
            actionLabel = null,
            duration = SnackbarDuration.Long,
            withDismissAction = false,
        )
    }
}

package fr.talbetra.qinqo.composables

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Un cycle tap / long-press sur les boutons centraux.
 *
 * * Long-press → bruitage puis overlay de la dédicace (voir [longPressJob]).
 * * Tap → sauf si [onBlockedByVoyante] le bloque, bruitage puis écran des sortilèges
 *   (le sortilège courant est remis à null).
 */
internal suspend fun AwaitPointerEventScope.tapGesture(
    outerScope: CoroutineScope,
    onBlockedByVoyante: () -> Boolean,
    viewModel: QinqoViewModel?,
    longPressMs: Long,
    navController: QinqoNavController
) {
    // requireUnconsumed = false takes the press even if another handler already consumed it.
    val down = awaitFirstDown(requireUnconsumed = false)
    val longPressFired = Ref.BooleanRef()
    // The timer runs in outerScope so it can count down while this scope waits for the release.
    val job = outerScope.launch { longPressJob(longPressMs, longPressFired, viewModel) }
    waitForUpOrCancellation()
    job.cancel()
    // A long press that already fired ends the gesture, so the release does not also count as a
    // tap.
    if (longPressFired.element) return
    // Tap sans long-press
    if (onBlockedByVoyante()) return
    viewModel?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) {
        // The current spell is cleared only inside the sound callback, just before navigating.
        // With a null viewModel nothing happens.
        viewModel.uiState.value.sortilegeCourant = null
        navController.allerA(Screen.sortileges)
    }
}

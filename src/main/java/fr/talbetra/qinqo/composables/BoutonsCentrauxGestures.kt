/*
 * Runs the gesture loop for the central buttons: each new touch starts a tapGesture cycle, which
 * launches the long-press coroutine in outerScope and navigates only on a short tap that
 * onBlockedByVoyante does not block.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.ui.input.pointer.PointerInputScope
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.CoroutineScope

/**
 * Détecteur de gestes (tap + long-press) des boutons centraux : chaque geste
 * est traité par [tapGesture].
 */
internal suspend fun PointerInputScope.boutonsCentrauxGestures(
    outerScope: CoroutineScope,
    onBlockedByVoyante: () -> Boolean,
    viewModel: QinqoViewModel?,
    longPressMs: Long,
    navController: QinqoNavController
) {
    // awaitEachGesture waits for every pointer to lift before starting the next cycle, so one held
    // finger never produces a second tap.
    awaitEachGesture { tapGesture(outerScope, onBlockedByVoyante, viewModel, longPressMs, navController) }
}

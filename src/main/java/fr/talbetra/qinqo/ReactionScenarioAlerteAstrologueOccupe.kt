/*
 * Raises a fixed ALERTE scenario line through the given view model after a delay.
 */
package fr.talbetra.qinqo

import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.delay

suspend fun alerteAstrologueOccupe(viewModel: QinqoViewModel) {
    delay(2000)
    viewModel.triggerScenario("ALERTE", "Je vais le laisser à ses bouquins. Il a l'air occupé à gérer tout ça.")
}

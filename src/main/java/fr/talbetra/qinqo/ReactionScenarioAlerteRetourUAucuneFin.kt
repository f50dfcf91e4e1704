/*
 * Suspends one second, then sends a fixed ALERTE message through the view model's triggerScenario.
 */
package fr.talbetra.qinqo

import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.delay

suspend fun alerteRetourUAucuneFin(viewModel: QinqoViewModel) {
    delay(1000)
    viewModel.triggerScenario("ALERTE", "Non ! Je ne peux pas partir comme ça en laissant tout en plan. Je dois en finir avec Qinqo avant.")
}

/*
 * Suspends for 2000 ms, then passes the ALERTE kind and a fixed sentence to triggerScenario.
 */
package fr.talbetra.qinqo

import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.delay

suspend fun alerteMarchandFruits(viewModel: QinqoViewModel) {
    delay(2000)
    viewModel.triggerScenario("ALERTE", "Non je ne veux pas de vos fruits. Je veux juste... Bah laissez-tomber.")
}

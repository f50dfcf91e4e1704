/*
 * After a two-second suspension, triggers an ALERTE scenario carrying one hard-coded message.
 */
package fr.talbetra.qinqo

import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.delay

suspend fun alertePretresseAutreLangue(viewModel: QinqoViewModel) {
    delay(2000)
    viewModel.triggerScenario("ALERTE", "Bon ! On parle pas la même langue...")
}

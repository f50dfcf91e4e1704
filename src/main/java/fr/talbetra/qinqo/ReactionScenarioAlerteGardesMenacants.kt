/*
 * Raises a fixed ALERTE line after a one-second pause.
 */
package fr.talbetra.qinqo

import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.delay

suspend fun alerteGardesMenacants(viewModel: QinqoViewModel) {
    // Half the 2000 ms wait used by several other alerts.
    delay(1000)
    viewModel.triggerScenario("ALERTE", "Hey, range ta lance toi !! Oui j'ai compris, je m'en vais...")
}

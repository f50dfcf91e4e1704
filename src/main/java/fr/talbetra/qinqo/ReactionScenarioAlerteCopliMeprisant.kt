/*
 * Waits two seconds, then sends one fixed ALERTE text to the view model's triggerScenario.
 */
package fr.talbetra.qinqo

import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.delay

suspend fun alerteCopliMeprisant(viewModel: QinqoViewModel) {
    delay(2000)
    viewModel.triggerScenario("ALERTE", "La seule chose que j'ai comprise c'est que je n'étais rien pour ce type.")
}

/*
 * After a 500 ms pause, sets the scenario flag cache_prison_plaque_bois_enlevee to true.
 */
package fr.talbetra.qinqo

import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.delay

suspend fun brulerPlaqueBoisReaction(viewModel: QinqoViewModel) {
    delay(500)
    changerEtatScenario("cache_prison_plaque_bois_enlevee", true, viewModel)
}

/*
 * Waits two seconds, then raises an ALERTE scenario with a short line of speech.
 */
package fr.talbetra.qinqo

import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

import kotlinx.coroutines.delay

suspend fun pisPocheTrouveDessinVaseAlerte(viewModel: QinqoViewModel) {
    delay(2000)
    viewModel.triggerScenario(
            "ALERTE",
            "J'ai déjà vu ça quelque part !"
    )
}

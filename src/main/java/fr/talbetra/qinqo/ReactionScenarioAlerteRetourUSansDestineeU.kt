/*
 * Triggers an ALERTE scenario with a fixed text after a one-second suspension.
 */
package fr.talbetra.qinqo

import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.delay

suspend fun alerteRetourUSansDestineeU(viewModel: QinqoViewModel) {
    // Cancelling the calling coroutine during this wait means triggerScenario is never reached.
    delay(1000)
    viewModel.triggerScenario("ALERTE", "Wow ! J’ai l’impression que je viens de disparaître et de réapparaître au même endroit. En même temps, je n’ai pas de raison d’aller dans la Brèche. La destinée que Félicien m’a assignée vers Qinqo est toujours active. Il faut que je la change pour U d’abord.")
}

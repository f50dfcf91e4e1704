/*
 * After a one-second pause, raises an "ALERTE" scenario through the view model with a two-line
 * message about Justin.
 */
package fr.talbetra.qinqo

import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

import kotlinx.coroutines.delay

suspend fun alerteMeurtreJustinLance(viewModel: QinqoViewModel) {
    delay(1000)
    viewModel.triggerScenario(
        type = "ALERTE",
        data = "Voilà c'est fait. Justin, ta fin est proche...\n" + "Il ne me reste plus qu'à rentrer chez moi."
    )
}

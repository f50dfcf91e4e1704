/*
 * After one second, marks the painting as re-glued in both the view model's state and the scenario
 * state, then triggers FERMER_SORTILEGE.
 */
package fr.talbetra.qinqo

import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

import kotlinx.coroutines.delay

suspend fun reactionContextuelleRecolle(viewModel: QinqoViewModel) {
    delay(1000)
    viewModel.peintureDoigtsTableauRecolle.value = true
    changerEtatScenario("peinture_doigts_tableau_recolle", true, viewModel)
    viewModel.triggerScenario("FERMER_SORTILEGE")
}

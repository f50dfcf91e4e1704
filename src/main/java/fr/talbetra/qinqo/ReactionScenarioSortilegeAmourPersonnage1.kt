package fr.talbetra.qinqo

import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

import kotlinx.coroutines.delay

suspend fun ReactionScenario.reactionScenarioSortilegeAmourPersonnage1(
        sequences: List<List<Int>>,
        model: QinqoViewModel,
        controller: QinqoNavController,
        scenario: ReactionScenario
    ) {
        // Court délai avant de jouer la première séquence
        delay(250)
        // Playback starts from the first sequence, index 0. This function does not check whether
        // sequences is empty.
        sortilegeAmourPersonnageJouerSequence(sequences, model, controller, scenario, index = 0)
    }

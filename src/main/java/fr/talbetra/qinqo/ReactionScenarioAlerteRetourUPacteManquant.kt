package fr.talbetra.qinqo

import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.delay

suspend fun alerteRetourUPacteManquant(viewModel: QinqoViewModel) {
    // Same 1 s delay as alerteRetourUSansDestineeU; the alert fires only if the coroutine outlives it.
    delay(1000)
    viewModel.triggerScenario("ALERTE", "Je ne peux pas partir comme ça !! J’ai fait quelque chose de brillant avec les lunes. Je dispose à présent de l’énergie nécessaire pour alimenter un sortilège très fort dans les pierres d’enchantement. Je dois en profiter. Je ne vais tout de même pas simplement renforcer le sort qui censure les Sans-Langage !")
}

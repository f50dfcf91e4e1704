/*
 * After a 500 ms pause, plays the grid-opening video as an overlay; once it ends, the follow-up
 * sets the grid_code_ouverte flag, returns to the home screen, shows a page alert and grants an
 * achievement. The coroutine only starts the video, and everything after it runs from the onEnd
 * callback.
 */
package fr.talbetra.qinqo

import android.app.Application
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import kotlinx.coroutines.delay

suspend fun bonCodeGrilleReaction(viewModel: QinqoViewModel, navController: QinqoNavController) {
    delay(500)
    // Uses the same resource as the overlay launched below, so change both together.
    viewModel.awaitVideoReadyFor(R.raw.video_ouverture_grille, 5000L)

    viewModel.lancerVideoSuperposition(
        context = viewModel.getApplication<Application>().applicationContext,
        resId = R.raw.video_ouverture_grille,
        forceOrientation = 0,
        onEnd = { onBonCodeGrilleVideoEnd(viewModel, navController) }
    )
}

fun onBonCodeGrilleVideoEnd(viewModel: QinqoViewModel, navController: QinqoNavController) {
    changerEtatScenario("grille_code_ouverte", true, viewModel)
    navController.allerA(Screen.accueil)
    viewModel.triggerScenario(
        type = "ALERTE_PAGE",
        data = "Dépêchons-nous, Casse-Pattes, allons trouver ce bateau avant qu’on nous repère !",
        data2 = "Pages 34 à 41 débloquées !"
    )
    viewModel.ajouterSuccesByNom("Casseur de code", navController)
}

/*
 * Plays the constellation-opening video as an overlay after a 500 ms pause, and its end callback
 * returns to the home screen, shows a page alert and grants an achievement. Unlike the grid
 * reaction, this follow-up writes no scenario flag.
 */
package fr.talbetra.qinqo

import android.app.Application
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import kotlinx.coroutines.delay

suspend fun bonneCombinaisonConstellationReaction(viewModel: QinqoViewModel, navController: QinqoNavController) {
    delay(500)
    // Same resource as the overlay launched below; keep them in step.
    viewModel.awaitVideoReadyFor(R.raw.video_constellation_ouverture, 5000L)

    viewModel.lancerVideoSuperposition(
        context = viewModel.getApplication<Application>().applicationContext,
        resId = R.raw.video_constellation_ouverture,
        forceOrientation = 0,
        onEnd = {
            onBonneCombinaisonVideoEnd(navController, viewModel)
        }
    )
}

fun onBonneCombinaisonVideoEnd(navController: QinqoNavController, viewModel: QinqoViewModel) {
    navController.allerA(Screen.accueil)
    viewModel.triggerScenario(
        type = "ALERTE_PAGE",
        data = "On peut enfin sortir de cet endroit, Casse-Pattes !",
        data2 = "Pages 26 à 33 débloquées !"
        )
    viewModel.ajouterSuccesByNom("Constellations alignées", navController)
}

/*
 * Plays the freight-lift descent video as an overlay through the view model. When the video ends,
 * it returns to the home screen, raises an "ALERTE_PAGE" scenario unlocking pages 66 to 67 and
 * grants the "Sous la roche" achievement.
 */
package fr.talbetra.qinqo

import android.app.Application

import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen

import kotlinx.coroutines.delay

suspend fun jouerVideoDescenteMonteCharge(viewModel: QinqoViewModel, navController: QinqoNavController) {
    delay(200)
    // After a 200 ms pause, waits on this same resource id with a bound of 5000 before launching
    // it.
    viewModel.awaitVideoReadyFor(R.raw.video_descente_monte_charge, 5000)
    viewModel.lancerVideoSuperposition(
        context = viewModel.getApplication<Application>().applicationContext,
        resId = R.raw.video_descente_monte_charge,
        forceOrientation = 0,
        onEnd = {
            navController.allerA(Screen.accueil)
            viewModel.triggerScenario(
                type = "ALERTE_PAGE",
                data = "Si j’ai une chance de revoir ma dimension, c’est ici que je pourrai la saisir.",
                data2 = "Pages 66 à 67 débloquées !"
            )
            viewModel.ajouterSuccesByNom("Sous la roche", navController)
        }
    )
}

/*
 * After a 200 ms pause and a readiness wait bounded by 5000, plays the library-opening video as an
 * overlay. When it ends, it returns to the home screen, raises an "ALERTE_PAGE" scenario for pages
 * 58 to 59 and grants the "Bibliothécaire" achievement.
 */
package fr.talbetra.qinqo

import android.app.Application

import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen

import kotlinx.coroutines.delay

suspend fun jouerVideoOuvertureBibliotheque(viewModel: QinqoViewModel, navController: QinqoNavController) {
    delay(200)

    viewModel.awaitVideoReadyFor(R.raw.video_bibliotheque_ouverture, 5000)
    viewModel.lancerVideoSuperposition(
        context = viewModel.getApplication<Application>().applicationContext,
        resId = R.raw.video_bibliotheque_ouverture,
        forceOrientation = 0,
        onEnd = {
            navController.allerA(Screen.accueil)
            viewModel.triggerScenario(
                type = "ALERTE_PAGE",
                data = "Il y a un long tunnel. Allons-y !",
                data2 = "Pages 58 à 59 débloquées !"
            )

            viewModel.ajouterSuccesByNom("Bibliothécaire", navController)
        }
    )
}

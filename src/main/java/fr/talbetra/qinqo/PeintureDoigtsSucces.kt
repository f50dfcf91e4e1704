/*
 * Waits until the finger-painting video is ready, then plays it as an overlay starting at position
 * 0. When the video ends, it switches the context to the village, returns to the home screen,
 * unlocks pages once and awards the achievement.
 */
package fr.talbetra.qinqo

import android.app.Application

import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen

suspend fun peintureDoigtsSucces(viewModel: QinqoViewModel, navController: QinqoNavController) {
    val videoReady = viewModel.awaitVideoReadyFor(R.raw.video_porte_secrete_mur_peinture_doigts, 5000L)
    // Short extra pause of 200 ms between the readiness wait and the overlay launch.
    kotlinx.coroutines.delay(200)

    val appContext = viewModel.getApplication<Application>().applicationContext
    viewModel.lancerVideoSuperposition(
            appContext,
            R.raw.video_porte_secrete_mur_peinture_doigts,
            0,
            // Retour au village, puis alerte de pages et succès
            onEnd = {
                changerContexte(ContexteQinqo.VILLAGE_ALCHE, viewModel)
                navController.allerA(Screen.accueil)
                if (getEtatScenarioBooleanNow("tableau_doigts_ouvert", viewModel) != true) {
                    // The flag is set before the alert, so the page-unlock alert fires only the
                    // first time; the achievement below is requested on every run.
                    changerEtatScenario("tableau_doigts_ouvert", true, viewModel)
                    viewModel.triggerScenario(
                            "ALERTE_PAGE",
                            "Ok... Cet escalier n’a vraiment pas l’air rassurant et un souffle glacial s’en échappe.",
                            "Pages 52 à 57 débloquées !"
                    )
                }
                viewModel.ajouterSuccesByNom("Lire sur les doigts", navController)
            }
    )
}

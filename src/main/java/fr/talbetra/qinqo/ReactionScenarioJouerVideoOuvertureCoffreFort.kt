/*
 * After a 500 ms pause and a readiness wait, plays the safe-opening video as an overlay. When it
 * ends, it sets "coffre_fort_ouvert" to true, adds the "Tuer Justin" document, opens it and grants
 * "Maître des éclairs".
 */
package fr.talbetra.qinqo

import android.app.Application

import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen

import kotlinx.coroutines.delay

suspend fun jouerVideoOuvertureCoffreFort(viewModel: QinqoViewModel, navController: QinqoNavController) {
    delay(500)
    viewModel.awaitVideoReadyFor(R.raw.video_coffre_fort_ouvre, 5000)
    // Unlike the other video reactions, the end callback goes to the newly added document's screen
    // rather than home, and raises no alert.
    viewModel.lancerVideoSuperposition(
        context = viewModel.getApplication<Application>().applicationContext,
        resId = R.raw.video_coffre_fort_ouvre,
        forceOrientation = 0,
        onEnd = {
            changerEtatScenario("coffre_fort_ouvert", true, viewModel)
            viewModel.ajouterDocumentByNom("Tuer Justin", navController)
            navController.allerA(Screen.document("Tuer Justin"))
            viewModel.ajouterSuccesByNom("Maître des éclairs", navController)
        }
    )
}

/*
 * Waits for the church-slab opening video, pauses three more seconds, then plays it as an overlay.
 * At its end the player returns home. Only while the rotating-slab flag is not yet true is it set
 * and the page alert shown, while the achievement call runs on every pass.
 */
package fr.talbetra.qinqo

import android.app.Application
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import kotlinx.coroutines.delay

suspend fun dallesRotativesSuccesReaction(viewModel: QinqoViewModel, navController: QinqoNavController) {
    viewModel.awaitVideoReadyFor(R.raw.video_ouverture_dalle_eglise, 5000L)
    // This 3000 ms pause comes after the wait, whereas the other reactions pause 500 ms before it.
    delay(3000)

    viewModel.lancerVideoSuperposition(
        context = viewModel.getApplication<Application>().applicationContext,
        resId = R.raw.video_ouverture_dalle_eglise,
        forceOrientation = 0,
        onEnd = {
            onDallesRotativesVideoEnd(navController, viewModel)
        }
    )
}

fun onDallesRotativesVideoEnd(navController: QinqoNavController, viewModel: QinqoViewModel) {
    navController.allerA(Screen.accueil)
    // The comparison is != true, so both false and null count as unsolved; a repeated success
    // skips the flag and the alert.
    if (getEtatScenarioBooleanNow("dalle_rotative_resolue", viewModel) != true) {
        changerEtatScenario("dalle_rotative_resolue", true, viewModel)
        viewModel.triggerScenario(
            type = "ALERTE_PAGE",
            data = "La formule a fonctionné ! Ce doit être un repère secret que les Sans-Langage et les Rombas ont construit.",
            data2 = "Pages 18 à 21 débloquées !"
        )
    }
    // Outside the guard, so repeat grants are left to ajouterSuccesByNom.
    viewModel.ajouterSuccesByNom("Crypte secrète", navController)
}

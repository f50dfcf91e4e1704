/*
 * Runs the tomb-opening sequence. It pauses 500 ms, waits on the tomb video with a 5000 ms
 * timeout, sends FERMER_SORTILEGE, then plays the video as an overlay.
 */
package fr.talbetra.qinqo

import android.app.Application
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import kotlinx.coroutines.delay

suspend fun ouverturePierreTombale(
    viewModel: QinqoViewModel,
    navController: QinqoNavController
){
    // This fixed half-second pause suspends the calling coroutine before any wait or trigger
    // happens.
    delay(500)

    viewModel.awaitVideoReadyFor(R.raw.video_ouverture_pierre_tombale,timeoutMs = 5000 )
    viewModel.triggerScenario("FERMER_SORTILEGE")
    viewModel.lancerVideoSuperposition(
        context = viewModel.getApplication<Application>().applicationContext,
        resId = R.raw.video_ouverture_pierre_tombale,
        forceOrientation = 0,
        onEnd = {
            changerEtatScenario("pierre_tombale_ouverte", true, viewModel)
            navController.allerA(Screen.accueil)
            viewModel.triggerScenario("ALERTE_PAGE", "J'espère que je ne vais pas assister à mon propre enterrement." , "Pages 62 à 63 débloquées !")
            viewModel.ajouterSuccesByNom("Au-delà de la mort", navController)
        })
}

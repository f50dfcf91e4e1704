/*
 * Opens the rusty door with the same preload-and-play pattern as the prison cell: a 5_000 ms wait
 * on the video, then a VideoBD whose onEnd navigates home, shows one page alert and grants an
 * achievement.
 */
package fr.talbetra.qinqo

import fr.talbetra.qinqo.data.model.VideoBD
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen

suspend fun ouvrirPorteRouillee(
    viewModel: QinqoViewModel,
    navController: QinqoNavController
) {
    // The same resource id is awaited here and played below, so the wait concerns exactly the
    // video that is launched.
    viewModel.awaitVideoReadyFor(R.raw.video_porte_ouvertue, timeoutMs = 5_000)
    viewModel.lancerVideoBDPreloaded(
        navController = navController,
        video = VideoBD(
            videoRes = R.raw.video_porte_ouvertue,
            forceOrientation = 0,
            onEnd = {
                navController.allerA(Screen.accueil)
                viewModel.triggerScenario("ALERTE_PAGE", "Je sens comme un léger vent m'aspirer..." , "Pages 68 à 69 débloquées !")
                viewModel.ajouterSuccesByNom("Au fond de la mine", navController)
            }
        )
    )
}

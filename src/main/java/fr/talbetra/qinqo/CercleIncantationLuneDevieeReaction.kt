/*
 * Plays a caller-chosen moon video through the preloaded comic-video path. The spell view is
 * closed before the video starts. At the end, the callback returns home, sets ket-lolo-deviee and
 * shows an alert whose text depends on an earlier flag.
 */
package fr.talbetra.qinqo

import fr.talbetra.qinqo.data.model.VideoBD
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen

suspend fun cercleIncantationLuneDevieeReaction(
    viewModel: QinqoViewModel,
    idVideo: Int,
    navController: QinqoNavController
) {
    viewModel.awaitVideoReadyFor(idVideo, 5000L)
    // Triggered right after the wait and before launch, unlike the balanced-luck reaction, which
    // defers FERMER_SORTILEGE to the first frame.
    viewModel.triggerScenario(type = "FERMER_SORTILEGE")

    val onBDEnd = {
        onLuneDevieeBdEnd(navController, viewModel)
    }
    val bd = VideoBD(
        videoRes = idVideo,
        forceOrientation = 0,
        onEnd = onBDEnd
    )
    viewModel.lancerVideoBDPreloaded(navController, bd)
}

fun onLuneDevieeBdEnd(navController: QinqoNavController, viewModel: QinqoViewModel) {
    navController.allerA(Screen.accueil)
    changerEtatScenario("ket-lolo-deviee", true, viewModel)
    // Example: if chance_equilibree_sur_cristaux_astraux was set earlier, the Ket-Lolo message is
    // shown; otherwise the catastrophe warning is shown.
    val description = if (isEtatScenario("chance_equilibree_sur_cristaux_astraux", viewModel))
        "Ket-Lolo est en chemin et avec elle l'avenir de tout Qinqo..."
        else "La lune est déviée. Pourvu que ça n'engendre pas une catastrophe."
    viewModel.triggerScenario(
        type = "ALERTE",
        data = description
    )
}

/*
 * Plays the balanced-luck circle video through the preloaded comic-video path rather than as an
 * overlay, with two callbacks. The onFirstFrame callback triggers FERMER_SORTILEGE. The onEnd
 * callback sets a flag, moves to the astral circle location and shows an alert.
 */
package fr.talbetra.qinqo

import fr.talbetra.qinqo.data.model.VideoBD
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen

suspend fun cercleIncantationChanceEquilibreeReaction(viewModel: QinqoViewModel, navController: QinqoNavController) {
    viewModel.awaitVideoReadyFor(R.raw.video_cercle_invocation_chance_equilibree, 5000L)

    // Despite its name, this lambda is passed as onFirstFrame, so FERMER_SORTILEGE fires when the
    // video starts showing, not at its end.
    val onBDEnd = {
        viewModel.triggerScenario(
            type = "FERMER_SORTILEGE"
        )
    }

    val onBDEnded = {
        onChanceEquilibreeVideoEnd(viewModel, navController)
    }

    val bd = VideoBD(
        videoRes = R.raw.video_cercle_invocation_chance_equilibree,
        forceOrientation = 0,
        onEnd = onBDEnded,
        onFirstFrame = onBDEnd
    )
    viewModel.lancerVideoBDPreloaded(navController, bd)
}

/**
 * Sets the flag that onLuneDevieeBdEnd reads later to choose its hopeful message, so this must run
 * before the moon is deviated for that text to appear.
 */
fun onChanceEquilibreeVideoEnd(viewModel: QinqoViewModel, navController: QinqoNavController) {
    changerEtatScenario("chance_equilibree_sur_cristaux_astraux", true, viewModel)
    navController.allerA(Screen.lieu("Cercle d'incantation astral"))
    viewModel.triggerScenario(
        type = "ALERTE",
        data = "Parfait. J'aurais de la chance avec mes sortilèges sur les lunes. Je pense que je vais en avoir bien besoin !"
    )
}

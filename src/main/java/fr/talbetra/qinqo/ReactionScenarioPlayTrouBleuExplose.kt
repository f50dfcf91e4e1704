package fr.talbetra.qinqo

import fr.talbetra.qinqo.data.model.VideoBD
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import fr.talbetra.qinqo.ui.son.ambianceFinDomination

/**
 * Attend que la vidéo du trou noir soit préchargée (5 s au plus), ferme le sortilège
 * puis lance la vidéo. La suite de la fin est jouée quand la vidéo se termine.
 */
suspend fun ReactionScenario.playTrouBleuExplose(
    viewModel: QinqoViewModel,
    navController: QinqoNavController
) {
    // Waits until the black hole video is preloaded, giving up after at most 5,000 ms (5 s).
    viewModel.awaitVideoReadyFor(R.raw.video_trou_noir_furieux, 5_000L)

    // The spell is closed before the video is launched.
    viewModel.triggerScenario("FERMER_SORTILEGE")
    // The end callback captures this scenario so the follow-up can still check the four endings.
    viewModel.lancerVideoBDPreloaded(
        navController,
        VideoBD(
            R.raw.video_trou_noir_furieux,
            0,
            { afterTrouNoirVideo(viewModel, navController, this) }
        )
    )
}

private fun afterTrouNoirVideo(
    model: QinqoViewModel,
    controller: QinqoNavController,
    scenario: ReactionScenario
) {
    // The ambience list is swapped first so that changerMusique picks from the end ambiences.
    model.jukebox.remplacerMusiquesAmbiancesParIds(ambianceFinDomination)
    model.jukebox.changerMusique(model, true)

    controller.allerA(Screen.accueil)
    model.triggerScenario(
        "ALERTE_PAGE",
        "Seigneur, qu'est-ce-que j'ai fait ?!",
        "Pages 70 à 73 débloquées !"
    )
    model.ajouterSuccesByNom("FIN Monarchie éclairée", controller)

    // Kept last, after this ending's success has been added.
    scenario.verifier4FinsObtenues(model, controller)
}

/*
 * Closes the breach sequence. After the readiness wait and a short pause, it fires
 * FERMER_SORTILEGE and then hands a VideoBD to the preloaded player. The video's end callback sets
 * sortie_la_breche_effectuee, goes home, shows the page alert and grants an achievement.
 */
package fr.talbetra.qinqo

import fr.talbetra.qinqo.data.model.VideoBD
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen

import kotlinx.coroutines.delay

/**
 * Attend que la vidéo de la brèche soit prête, ferme le sortilège
 * puis lance la vidéo de sortie de la brèche.
 */
suspend fun ReactionScenario.jouerVideoSortieDeLaBreche(
    model: QinqoViewModel,
    controller: QinqoNavController,
) {
    model.awaitVideoReadyFor(R.raw.video_la_breche, 5000L)
    delay(1000)
    // This is fired only after both waits, just before the video is launched.
    model.triggerScenario("FERMER_SORTILEGE")

    val whiteOutBD = VideoBD(
        videoRes = R.raw.video_la_breche,
        forceOrientation = 0,
        onEnd = {
            changerEtatScenario("sortie_la_breche_effectuee", true, model)
            controller.allerA(Screen.accueil)
            model.triggerScenario(
                type = "ALERTE_PAGE",
                data = "Heureusement qu’il y a ces quanta d’énergie ici, sinon je n’aurais jamais eu la force d’accomplir ce sortilège.",
                data2 = "Pages 8 à 11 débloquées !"
            )
            model.ajouterSuccesByNom("Bonjour Qinqo", controller)
        }
    )
    // The resource awaited on the first line is the one played here, so the readiness wait comes
    // before this launch.
    model.lancerVideoBDPreloaded(
        navController = controller,
        video = whiteOutBD,
    )
}

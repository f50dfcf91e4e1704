/*
 * Plays the cable-car clip as an overlay. When it ends, the context switches to the observatory,
 * the app returns home and the cable-car achievement is granted. A stored boolean flag limits the
 * page alert to the first ride, while every other step repeats on each ride.
 */
package fr.talbetra.qinqo

import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen

import kotlinx.coroutines.delay

suspend fun ReactionScenario.jouerVideoTelepherique(
    model: QinqoViewModel,
    controller: QinqoNavController
) {
    val videoARegarder = R.raw.video_telepherique
    model.awaitVideoReadyFor(videoARegarder, 5000L)
    delay(200)
    val applicationContext = model.getApplication<android.app.Application>().applicationContext
    // In the end callback, dejaPasse != true treats both false and null (flag never stored) as a
    // first ride. On that ride the flag is stored and the alert is shown; on a later ride the read
    // gives true and the alert is skipped.
    model.lancerVideoSuperposition(
        context = applicationContext,
        resId = videoARegarder,
        forceOrientation = 0,
        onEnd = {
            // On change le contexte vers l'observatoire
            fr.talbetra.qinqo.changerContexte(ContexteQinqo.OBSERVATOIRE, model)
            // On retourne sur l'accueil
            controller.allerA(Screen.accueil)
            // Vérifier si on a déjà passé par là
            val dejaPasse = fr.talbetra.qinqo.getEtatScenarioBooleanNow("deja_passe_telepherique", model)
            if (dejaPasse != true) {
                // Premier passage : on sauvegarde le flag
                fr.talbetra.qinqo.changerEtatScenario("deja_passe_telepherique", true, model)
                // On déclenche l'alerte des pages
                model.triggerScenario(
                    type = "ALERTE_PAGE",
                    data = "On n’aurait jamais pu passer ce gouffre sans cet appareil. J’ai l’impression que tous les cols d’ici sont reliés par ces systèmes.",
                    data2 = "Pages 22 à 25 débloquées !"
                )
            }
            // Succès toujours accordé
            model.ajouterSuccesByNom("Le téléphérique bouge !", controller)
        }
    )
}

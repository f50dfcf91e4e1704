/*
 * Plays the Gargapenca departure clip as an overlay and then moves the story on once the clip
 * ends. At that point the flag gargapence_parti is set, the app returns to the home screen, an
 * alert announces the unlocked pages and the Gargapenca achievement is granted. None of these
 * steps run before the overlay calls its end callback.
 */
package fr.talbetra.qinqo

import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen

import kotlinx.coroutines.delay

suspend fun ReactionScenario.jouerVideoDepartGargapenca(
    model: QinqoViewModel,
    controller: QinqoNavController,
) {
    delay(2000)
    val starting = 0
    val cible = R.raw.video_gargapenca_part
    model.awaitVideoReadyFor(cible, 5000L)
    // The overlay gets the Application's context from the view model, not the context of a
    // particular screen.
    val applicationContext = model.getApplication<android.app.Application>().applicationContext
    model.lancerVideoSuperposition(
        context = applicationContext,
        resId = cible,
        forceOrientation = starting,
        onEnd = {
            // La vidéo est finie, on passe la phase suivante du scénario
            changerEtatScenario("gargapence_parti", true, model)
            controller.allerA(Screen.accueil)
            model.triggerScenario(
                type = "ALERTE_PAGE",
                data = "Ouf ! On a l'air d'être copains cette fois-ci... \nLes mines ne doivent plus être loin.",
                data2 = "Pages 42 à 49 débloquées !"
            )
            model.ajouterSuccesByNom("Gargapenca", controller)
        }
    )
}

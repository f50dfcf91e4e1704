/*
 * Plays the closing return clip as a preloaded comic video. When it ends, it sets the ending
 * music, goes home, shows a page alert built from the caller's texts and grants the named
 * achievement. Finally it asks the scenario to check whether four endings have been obtained.
 */
package fr.talbetra.qinqo

import fr.talbetra.qinqo.data.model.VideoBD
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import fr.talbetra.qinqo.ui.son.ambianceFinArmaggedon
import fr.talbetra.qinqo.ui.son.ambianceFinAssassinat
import fr.talbetra.qinqo.ui.son.ambianceFinEquilibreForces

import kotlin.jvm.internal.Ref

/**
 * finActive is a shared reference read inside the end callback, so the music follows the value it
 * holds when the video ends, not when this function is called.
 */
suspend fun ReactionScenario.retourUFin(
    model: QinqoViewModel,
    controller: QinqoNavController,
    finActive: Ref.ObjectRef<String?>,
    texteAlerte: String,
    pagesDebloquees: String,
    succesDebloque: String,
    scenario: ReactionScenario
) {
    model.awaitVideoReadyFor(R.raw.video_dalle_invocatoire_retour_u, 5000L)
    val conclusionBD = VideoBD(
        videoRes = R.raw.video_dalle_invocatoire_retour_u,
        onEnd = {
            // Musique de fin selon la fin obtenue
            when (finActive.element) {
                "ASSASSINAT" -> {
                    model.jukebox.remplacerMusiquesAmbiancesParIds(ambianceFinAssassinat)
                }
                "HOLOCAUSTE" -> {
                    model.jukebox.remplacerMusiquesAmbiancesParIds(ambianceFinArmaggedon)
                }
                else -> {
                    // Any other value, null included, falls back to the balance-of-forces
                    // ambience; changerMusique with force = true then applies the replaced list.
                    model.jukebox.remplacerMusiquesAmbiancesParIds(ambianceFinEquilibreForces)
                }
            }
            model.jukebox.changerMusique(model, force = true)
            controller.allerA(Screen.accueil)
            model.triggerScenario(
                type = "ALERTE_PAGE",
                data = texteAlerte,
                data2 = pagesDebloquees + " débloquées !"
            )
            model.ajouterSuccesByNom(succesDebloque, controller)
            scenario.verifier4FinsObtenues(model, controller)
        },
        forceOrientation = 0
    )
    model.lancerVideoBDPreloaded(
        navController = controller,
        video = conclusionBD
    )
}

/*
 * Handles Pis-Poche's end-of-route reply after cleaning it. A pottery-success tag, with or without
 * underscore, sends the victory system message, runs the found-vase reaction and stops. Failure
 * tags start a three-panel comic that preloads, then plays, a forest walk sound and, on end,
 * closes the comic and navigates to Pis-Poche's chat. The method does not return there, so the
 * text is still split into bubbles. Displayable segments are queued, stored in the session and in
 * the view model's conversation, then shown at once or signalled by the next-bubble icon.
 */
package fr.talbetra.qinqo.data

import fr.talbetra.qinqo.ReactionScenario
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.data.model.CaseBDSequence
import fr.talbetra.qinqo.data.model.SequenceBD
import fr.talbetra.qinqo.ui.interactivite.Screen

fun ChatSession.finParcoursReponse(texte: String) {
    val message = cleanMessage(texte)

    // Tag #SUCCES_POTERIE → Pis-Poche retrouve le vase grâce au dessin
    if (message.contains("SUCCES_POTERIE") || message.contains("SUCCESPOTERIE")) {
        envoiMessageSystem(messageSystemPisPocheVictoireParcourir)
        ReactionScenario().pisPocheTrouveDessinVase(viewModel, navController)
        return
    }

    // Tags d'échec → séquence BD de Pis-Poche en échec
    if (message.contains("#RESOLU") || message.contains("#PERDU") || message.contains("#INCOHERENT")) {
        viewModel.jouerSequenceBD(
            SequenceBD(
                nom = "pis_poche_echec",
                cases = listOf(
                    CaseBDSequence(R.drawable.pis_poche_echec_1) {
                        viewModel.jukebox.preloadBruits(R.raw.marche_foret)
                    },
                    CaseBDSequence(R.drawable.pis_poche_echec_2) {
                        viewModel.jukebox.jouerBruit(R.raw.marche_foret)
                    },
                    CaseBDSequence(R.drawable.pis_poche_echec_3)
                ),
                forceOrientation = 1,
                onEnd = {
                    viewModel.fermerSequenceBD(navController)
                    navController.allerA(Screen.personnage_chat("Pis-Poche, l'enfant"))
                }
            ),
            navController
        )
    }

    // Réponse normale
    val segments = decouperReponseCacheeEnBulles(message)
    // Segments holding only tags would give empty bubbles, so they are dropped; if none remain,
    // the icon is cleared.
    val segmentsAffichables = segments.filter { nettoyerTags(it).isNotBlank() }
    if (segmentsAffichables.isNotEmpty()) {
        segmentsAffichables.forEach { seg ->
            pendingResponses.add(seg)
            val msgAssistant = MessagePersonnage("assistant", seg)
            messages.add(msgAssistant)
            viewModel.ajouterMessageConversation(personnage, msgAssistant)
        }
        if (currentResponse.value.isBlank()) afficherMessageSuivant() else nextBubbleIcon.value = R.drawable.sys_bulle_suivante
    } else {
        nextBubbleIcon.value = null
    }
}

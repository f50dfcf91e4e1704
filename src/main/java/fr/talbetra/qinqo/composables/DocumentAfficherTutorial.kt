/*
 * Supplies a single tutorial step, identified as doc_symb_1, that prompts the player to tap the
 * symbols hidden in documents to collect them.
 */
package fr.talbetra.qinqo.composables

import fr.talbetra.qinqo.ui.interactivite.TutorialStep

object DocumentAfficherTutorial {
    /**
     * Builds a new one-step list on each call.
     */
    fun steps(): List<TutorialStep> = listOf(
        TutorialStep(
            id = "doc_symb_1",
            title = "Trouve les symboles cachés",
            message = "Les documents renferment des symboles.\nClique dessus pour les récolter."
        ),
    )
}

package fr.talbetra.qinqo.composables

import fr.talbetra.qinqo.ui.interactivite.TutorialStep

object DocumentAfficherTutorial {
    /**
     * Builds a new one-step list on each call; the step has isGyroReveal set.
     */
    fun steps(): List<TutorialStep> = listOf(
        TutorialStep(
            key = "doc_symb_1",
            title = "Trouve les symboles cachés",
            body = "Les documents renferment des symboles.\nClique dessus pour les récolter.",
            isGyroReveal = true
        ),
    )
}

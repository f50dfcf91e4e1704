package fr.talbetra.qinqo.composables

import fr.talbetra.qinqo.ui.interactivite.TutorialStep

/**
 * Tuto expliquant la frise des pages de la BD débloquées / verrouillées.
 */
object SuccesPagesTutorial {

    /**
     * Passed as the step's targetKey, so the frise and the step meet through this string.
     */
    const val ANCHOR_FRISE = "succes_pages_frise"

    fun steps(): List<TutorialStep> = listOf(
        TutorialStep(
            id = "succes_pages_frise_1",
            title = "Pages débloquées",
            message = "Au fur et à mesure de l’aventure, les succès te dévoileront de nouvelles parties de la BD. Cette frise te récapitule les sections bloquées et débloquées.",
            targetKey = ANCHOR_FRISE,
        ),
    )
}

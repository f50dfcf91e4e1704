/*
 * Supplies two tutorial steps that tell the player to aim wide when scanning, each with a fixed
 * id, title and text and a null fourth argument.
 */
package fr.talbetra.qinqo.composables

import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ui.interactivite.TutorialStep

object ExaminerCaseTutorial {

    /**
     * Returns a new list on every call, with the steps in the order listed here.
     */
    fun steps(): List<TutorialStep> {
        val tutoBienViserCase = R.drawable.tuto_bien_viser_case
        // Only the first step sets an illustration. The second step leaves it at its TutorialStep
        // default.
        return listOf(
            TutorialStep(
                "examiner_case_1",
                "Pas trop proche",
                "Si tu as du mal à scanner la case, dézoome. Prends la case entière pour mieux en capter le sens.",
                null,
                imageResId = tutoBienViserCase,
            ),
            TutorialStep(
                "examiner_case_2",
                "Idem pour le carnet",
                "Cette loi s’étend aux symboles de la BD et du Carnet. Les symboles se révèlent plus facilement quand on les observe dans leur contexte. Alors vise large !",
                null
            )
        )
    }
}

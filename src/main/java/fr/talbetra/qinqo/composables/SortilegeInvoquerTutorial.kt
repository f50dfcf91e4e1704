/*
 * Supplies the one-step tutorial for casting a spell, linked to the medallion button through a
 * shared target key.
 */
package fr.talbetra.qinqo.composables

import fr.talbetra.qinqo.ui.interactivite.TutorialStep

object SortilegeInvoquerTutorial {
    /**
     * Each step names its target through this key.
     */
    const val KEY_BOUTON = "invoquer_bouton"

    fun steps(): List<TutorialStep> = listOf(
        TutorialStep(
            id = "inv_1",
            title = "Invoque un sort",
            message = "Clique sur le médaillon et prononce les mots de la formule. Pour amplifier la puissance de ton invocation, essaie d'incarner chaque mot que tu prononces.",
            targetKey = KEY_BOUTON
        ),
    )
}

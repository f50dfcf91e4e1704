/*
 * Builds the tutorial steps for the character chat screen: each function returns a one-step list
 * whose last argument links the step to one of the two keys above.
 */
package fr.talbetra.qinqo.composables

import fr.talbetra.qinqo.ui.interactivite.TutorialStep

object PersonnageChatTutorial {
    // Clés des étapes du tutoriel
    const val KEY_PROCHAINE_BULLE  = "personnage_chat_prochaine_bulle"
    const val KEY_HISTORIQUE = "personnage_chat_historique"

    fun prochaineBulleSteps() = listOf(
        TutorialStep("personnage_chat_prochaine_bulle_1", "Prochaine bulle", "Poursuis le dialogue en appuyant ici.", KEY_PROCHAINE_BULLE),
    )

    fun historiqueSteps() = listOf(
        TutorialStep("personnage_chat_historique_1", "Historique de conversation", "Retrouve ici les anciennes paroles échangées, si ta mémoire te fait défaut.", KEY_HISTORIQUE)
    )
}

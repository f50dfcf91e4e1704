package fr.talbetra.qinqo.composables

import fr.talbetra.qinqo.ui.interactivite.TutorialStep

/**
 * Définition des étapes du tutoriel liées au bouton d'aide.
 */
object AideTutorial {

    /** Clé du bouton d'aide ciblé par les [TutorialStep] associés. */
    const val KEY_HELP = "btn_help"

    /**
     * Étape d'aide orientant le joueur vers la voyante ou la communauté Discord.
     */
    fun steps() = listOf(
        TutorialStep(
            id    = "help_hint_1",
            title = "Perdu dans Qinqo ?",
            message = "Consulte la voyante pour obtenir un indice ou la solution…\n" +
                    "ou rejoins la communauté Discord : d’autres explorateurs y partagent leurs visions et leurs découvertes.\n\n" +
                    "Va faire un tour chez la voyante !",
            targetKey   = KEY_HELP
        )
    )

    /**
     * Étape rappelant au joueur de passer chez la voyante avant de continuer.
     */
    fun voyanteObligatoireSteps() = listOf(
        TutorialStep(
            id    = "voyante_obligatoire_1",
            title = "La voyante",
            message = "La voyante fournit indices et solutions.\nVa y faire un tour avant de continuer ton aventure.",
            targetKey   = KEY_HELP
        )
    )
}

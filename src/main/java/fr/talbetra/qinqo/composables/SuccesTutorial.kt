package fr.talbetra.qinqo.composables

import fr.talbetra.qinqo.ui.interactivite.TutorialStep

/**
 * Tuto pointant le bouton des succès, avec une explication de la logique
 * générale "succès → BD débloquée".
 */
object SuccesTutorial {

    /**
     * Used as the single step's targetKey, so the targeted button is found by this string.
     */
    const val KEY_SUCCES = "btn_succes"

    fun steps(): List<TutorialStep> = listOf(
        TutorialStep(
            id = "succes_hint_1",
            title = "Succès débloqués",
            message = "Les succès te sont accessibles, va y faire un tour. Ils servent à savoir quelles pages de la BD ont été débloquées.",
            targetKey = KEY_SUCCES,
        ),
    )
}

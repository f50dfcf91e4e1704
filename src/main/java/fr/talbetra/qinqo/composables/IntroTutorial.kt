/*
 * Defines the introductory tutorial as an ordered list of six steps, each with an id, a French
 * title and message, and a target key.
 */
package fr.talbetra.qinqo.composables

import fr.talbetra.qinqo.ui.interactivite.TutorialStep

object IntroTutorial {
    /**
     * Each KEY_ constant is the targetKey of exactly one step below, and all five are used.
     */
    const val KEY_EXAMINER = "btn_examiner"
    const val KEY_NOTES_TAB = "tab_notes"
    const val KEY_MENU_BAR = "menu_bar"
    const val KEY_PARAMETRES = "btn_parametres"
    const val KEY_SORTILEGES = "btn_sortileges"
    /**
     * Builds a new list on every call, ordered intro_1 to intro_6. Only the first step has a null
     * targetKey. The sortileges step comes before the parametres step.
     */
    fun steps(): List<TutorialStep> = listOf(
        TutorialStep(id = "intro_1",
            title = "Bienvenue, voyageur !",
            message = "Entre dans l'aventure Qinqo. L’application sera ton guide à travers un monde d’énigmes et de secrets.",
            targetKey = null),
        TutorialStep(id = "intro_2",
            title = "Scanne les cases de la BD",
            message = "Scanne avec ton téléphone les cases de la BD pour intéragir avec des Personnages, des Documents et des Lieux interactifs.",
            targetKey = KEY_EXAMINER),
        TutorialStep(id = "intro_3",
            title = "Traque les Symboles",
            message = "Des Symboles se cachent dans le Carnet de l'Explorateur ou au détour d’une case. Mais rien ne les matérialise... À toi de les trouver par tes propres moyens en \"Examinant une case\" !",
            targetKey = KEY_NOTES_TAB),
        TutorialStep(id = "intro_4",
            title = "Tes découvertes",
            message = "Retrouve les éléments  découverts dans la barre de menus",
            targetKey = KEY_MENU_BAR),
        TutorialStep(id = "intro_5",
            title = "Lance des sortilèges",
            message = "Ici, ta voix devient une incantation : prononce les sortilèges, et laisse le monde de Qinqo se plier à ta volonté.",
            targetKey = KEY_SORTILEGES),
        TutorialStep(id = "intro_6",
            title = "La veille",
            message = "Pour éviter un affichage trop fréquent de l'écran de verrouillage du téléphone, cette application gère elle-même la veille. Évite d'utiliser le bouton ON/OFF du téléphone pour éteindre l'écran.",
            targetKey = KEY_PARAMETRES)
    )
}

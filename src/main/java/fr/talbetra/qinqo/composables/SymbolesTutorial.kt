package fr.talbetra.qinqo.composables

import fr.talbetra.qinqo.ui.interactivite.TutorialStep

/**
 * Etapes du tutoriel de l'ecran de saisie des symboles.
 */
object SymbolesTutorial {

    /**
     * Each step points at its screen element through one of these keys, so renaming a value
     * changes which anchor the step refers to.
     */
    const val KEY_GLYPHE = "symb_glyphe"
    const val KEY_SAISIE = "symb_saisie"
    const val KEY_COULEURS = "symb_couleurs"

    /**
     * Etapes du tutoriel. La derniere etape n'est ajoutee que si la Vision du Traducteur
     * n'est pas encore acquise.
     */
    fun steps(hasVisionTraducteur: Boolean): List<TutorialStep> = buildList {
        // The steps appear in the order of these add calls: glyph, then input, then colours.
        add(
                TutorialStep(
                        id = "symb_1",
                        title = "Le symbole",
                        message = "Un symbole étranger se révèle… découvre le mot qu’il renferme.",
                        targetKey = KEY_GLYPHE)
        )
        add(
                TutorialStep(
                        id = "symb_2",
                        title = "Tente quelque chose",
                        message = "Quand une intuition te traverse, inscris ici ton hypothèse.",
                        targetKey = KEY_SAISIE)
        )
        add(
                TutorialStep(
                        id = "symb_3",
                        title = "Marque tes doutes",
                        message = "Tu peux choisir une couleur pour montrer la force de ta conviction.",
                        targetKey = KEY_COULEURS)
        )
        // Players who already have the Vision get only three steps. The fourth has a null
        // targetKey because it names no element on the screen.
        if (!hasVisionTraducteur) {
            add(
                    TutorialStep(
                            id = "symb_4",
                            title = "La Vision du Traducteur",
                            message = "Quand enfin tu auras acquis la Vision du Traducteur, les fragments s'assembleront en un tout riche de sens.",
                            targetKey = null))
        }
    }
}

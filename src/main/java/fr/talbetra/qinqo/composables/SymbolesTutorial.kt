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
                        titre = "Le symbole",
                        description = "Un symbole étranger se révèle… découvre le mot qu’il renferme.",
                        anchorKey = KEY_GLYPHE)
        )
        add(
                TutorialStep(
                        id = "symb_2",
                        titre = "Tente quelque chose",
                        description = "Quand une intuition te traverse, inscris ici ton hypothèse.",
                        anchorKey = KEY_SAISIE)
        )
        add(
                TutorialStep(
                        id = "symb_3",
                        titre = "Marque tes doutes",
                        description = "Tu peux choisir une couleur pour montrer la force de ta conviction.",
                        anchorKey = KEY_COULEURS)
        )
        // Players who already have the Vision get only three steps. The fourth has a null
        // anchorKey because it names no element on the screen.
        if (!hasVisionTraducteur) {
            add(
                    TutorialStep(
                            id = "symb_4",
                            titre = "La Vision du Traducteur",
                            description = "Quand enfin tu auras acquis la Vision du Traducteur, les fragments s'assembleront en un tout riche de sens.",
                            anchorKey = null))
        }
    }
}

package fr.talbetra.qinqo.composables

import fr.talbetra.qinqo.data.model.Symbole

/**
 * Click on a symbol of the dictionary: a correct one only records its index;
 * otherwise its index, translation and colour are loaded into the edit state.
 */
internal class SymbolesDictionnaireAnswerClick(
    private val isCorrect: Boolean,
    private val index: Int,
    private val symbole: Symbole,
    private val selectedCorrectIndex: androidx.compose.runtime.MutableState<Int?>,
    private val selectedIndex: androidx.compose.runtime.MutableState<Int?>,
    private val userTranslation: androidx.compose.runtime.MutableState<String?>,
    private val selectedColor: androidx.compose.runtime.MutableState<Int?>,
) : () -> Unit {
    override fun invoke() {
        // A correct symbol only sets selectedCorrectIndex; selectedIndex, translation and colour
        // keep their previous values.
        if (isCorrect) {
            selectedCorrectIndex.value = index
        } else {
            // Index, translation and colour are set together so the edit state holds this symbol's
            // values.
            selectedIndex.value = index
            userTranslation.value = symbole.traductionJoueur
            selectedColor.value = symbole.couleur
        }
    }
}

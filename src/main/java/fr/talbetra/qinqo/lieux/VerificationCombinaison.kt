/*
 * Runs when triggerAnim is set and four ideograms have been entered: it turns each disk to the
 * angle of its ideogram and waits, then publishes the entered text and symbols, and runs the
 * success reaction if the entry equals bonneCombinaison. Each such check clears triggerAnim, so
 * the caller must set it again to check anew.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import fr.talbetra.qinqo.ReactionScenario
import fr.talbetra.qinqo.data.model.Symbole
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.coroutineScope

suspend fun verificationCombinaison(
    anglesDisque1: Map<Char, Float>,
    anglesDisque2: Map<Char, Float>,
    anglesDisque3: Map<Char, Float>,
    anglesDisque4: Map<Char, Float>,
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    bonneCombinaison: List<Char>,
    triggerAnim: MutableState<Boolean>,
    sequenceIdeogrammesEntree: MutableState<List<Char>>,
    rot1: Animatable<Float, AnimationVector1D>,
    rot2: Animatable<Float, AnimationVector1D>,
    rot3: Animatable<Float, AnimationVector1D>,
    rot4: Animatable<Float, AnimationVector1D>,
    texteTraduisiblePierres:MutableState<String>,
    highlightTraductionButton: MutableState<Boolean>
) {
    // Otherwise the function returns at once and leaves triggerAnim as it is.
    if (triggerAnim.value && sequenceIdeogrammesEntree.value.size == 4) {
        val sequence = sequenceIdeogrammesEntree.value

        // Entry i is looked up only in the map for disk i+1, and a character missing from that map
        // gives null.
        val angle1 = anglesDisque1[sequence[0]]
        val angle2 = anglesDisque2[sequence[1]]
        val angle3 = anglesDisque3[sequence[2]]
        val angle4 = anglesDisque4[sequence[3]]

        if (angle1 != null && angle2 != null && angle3 != null && angle4 != null) {
            // coroutineScope returns only after every coroutine started inside it has finished.
            coroutineScope {
                startRotations(rot1, angle1, rot2, angle2, rot3, angle3, rot4, angle4)
            }

            // The sequence is read again: it may have changed while the disks were turning.
            val symboles = sequenceIdeogrammesEntree.value.mapNotNull { Symbole.getSymboleByChar(it) }
            // mapNotNull drops characters that have no Symbole, so one unknown character leaves a
            // size of 3 and nothing is published.
            if (symboles.size == 4) {
                val texteVisuelComplet = sequenceIdeogrammesEntree.value.joinToString("")

                texteTraduisiblePierres.value = texteVisuelComplet
                viewModel.uiState.value = viewModel.uiState.value.copy(texteTraduisibleOverride = texteVisuelComplet)
                highlightTraductionButton.value = true

                viewModel.ajouterSymboles(symboles, navController, true)
            }

            // List equality compares elements in order, so the right ideograms in another order do
            // not match.
            if (sequenceIdeogrammesEntree.value == bonneCombinaison) {
                ReactionScenario().dallesRotativesSucces(viewModel, navController)
            }
            triggerAnim.value = false

        } else {
            // A missing angle skips both the rotation and the output, but the trigger is still
            // cleared.
            triggerAnim.value = false
        }
    }
}

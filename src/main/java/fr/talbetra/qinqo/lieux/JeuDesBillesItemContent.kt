/*
 * Draws each number of the list as a tappable pawn and runs the player's move for one round of the
 * marble game. All round state is held in the MutableState and SnapshotStateList objects passed to
 * the constructor, so writes here recompose whatever reads them. A tap plays a sound. Only when
 * the sound ends does the action record the player's pawn, pick the AI's move and set the phase to
 * REVELATION.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.data.QinquoisManager
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

internal class JeuDesBillesItemContent(
    private val items: List<Int>,
    private val pionsJoueur: SnapshotStateList<Int>,
    private val pionsIA: SnapshotStateList<Int>,
    private val viewModel: QinqoViewModel,
    private val phase: MutableState<PhaseTour>,
    private val coupJoueur: MutableState<Int?>,
    private val jetonBleuAppartientJoueur: MutableState<Boolean>,
    private val faceHaute: MutableState<Boolean>,
    private val coupIA: MutableState<Int?>,
    private val jetonChezJoueurAvant: MutableState<Boolean>,
    private val derniereFaceJoueur: MutableState<Boolean?>
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        // Index must lie within items, or this lookup throws.
        val nombre = items[index]
        // Masque le pion déjà joué par le joueur hors de la phase de sélection
        if (phase.value != PhaseTour.SELECTION && coupJoueur.value == nombre) return

        // Tapping works only during SELECTION and while both sides still have pawns; otherwise
        // clickable is disabled and no move is made.
        val tirAutorise = phase.value == PhaseTour.SELECTION
                && pionsJoueur.isNotEmpty() && pionsIA.isNotEmpty()
        // Remembered so each item keeps one interaction source across recompositions; with
        // indication null, a tap shows no visual feedback.
        val interactionSource = remember { MutableInteractionSource() }
        Box(
            modifier = Modifier
                .wrapContentSize()
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    enabled = tirAutorise,
                    onClick = {
                        viewModel.jukebox.jouerBruit(
                            R.raw.pion_avancer,
                            action = {
                                coupJoueur.value = nombre
                                // l'IA joue une fois le bruit terminé
                                if (!jetonBleuAppartientJoueur.value) {
                                    // l'IA choisit la face haute puis son coup
                                    faceHaute.value = choisirFaceIA(pionsIA.toList())
                                    // faceHaute is written first because this AI move is computed
                                    // from the new value; toList passes copies of the pawn lists.
                                    coupIA.value = jouerIA(pionsIA.toList(), faceHaute.value)
                                } else {
                                    // le joueur détient le jeton bleu : l'IA joue selon la face qu'elle attend du joueur
                                    val faceBluff = if (!jetonChezJoueurAvant.value) {
                                        // If the token was not already with the player, no earlier
                                        // face is used, and the AI predicts one from the player's
                                        // pawns.
                                        anticiperFaceJoueur(pionsJoueur.toList())
                                    } else {
                                        // dernière face du joueur si connue, sinon anticipation
                                        derniereFaceJoueur.value ?: anticiperFaceJoueur(pionsJoueur.toList())
                                    }
                                    // In this branch faceHaute keeps its old value, and only the
                                    // AI move follows the guessed face.
                                    coupIA.value = jouerIA(pionsIA.toList(), faceBluff)
                                }
                                phase.value = PhaseTour.REVELATION
                            }
                        )
                    },
                ),
            contentAlignment = Alignment.Center
        ) {
            // The decimal number is shown after conversion through QinquoisManager, at a height of
            // 64 dp.
            PionNumero(
                valeur = QinquoisManager.nombreDecimal2Qinqois(nombre),
                hauteurDp = 64.dp,
            )
        }
    }
}

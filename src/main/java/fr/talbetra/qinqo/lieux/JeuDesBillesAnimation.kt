package fr.talbetra.qinqo.lieux

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.delay
import kotlin.math.abs

/** Corps d'une passe d'animation de `JeuDesBilles`, lancée à chaque changement de `phase`. */
internal suspend fun jouerAnimationTour(
    mainSrcHeightPx: Float,
    anchorSrcY: Float,
    density: Density,
    mainHeightDp: Dp,
    handX: Animatable<Dp, AnimationVector1D>,
    handY: Animatable<Dp, AnimationVector1D>,
    viewModel: QinqoViewModel,
    pionsJoueur: SnapshotStateList<Int>,
    pionsIA: SnapshotStateList<Int>,
    phase: MutableState<PhaseTour>,
    etapeReso: MutableState<EtapeReso?>,
    coupJoueur: MutableState<Int?>,
    coupIA: MutableState<Int?>,
    faceHaute: MutableState<Boolean>,
    jetonBleuAppartientJoueur: MutableState<Boolean>,
    gagnantEstJoueur: MutableState<Boolean?>,
    centreAffiche: MutableState<Int>,
    gainsDuTour: MutableState<Int>,
    gainsPourJoueur: MutableState<Boolean?>,
    attendreValidation: MutableState<Boolean>,
    anchorSrcX: Float,
    centreGainsTourPx: MutableState<Offset>,
    sceneHeightDp: MutableState<Dp>,
    handVisible: MutableState<Boolean>,
    derniereFaceJoueur: MutableState<Boolean?>,
    scoreJoueur: MutableState<Int>,
    scoreIA: MutableState<Int>,
    billesCentrales: MutableState<Int>,
    jetonChezJoueurAvant: MutableState<Boolean>,
    navController: QinqoNavController,
    finDePartieDeclenchee: MutableState<Boolean>,
) {
    when (phase.value) {
        // Révélation des deux coups, puis passage à la résolution.
        PhaseTour.REVELATION -> {
            etapeReso.value = EtapeReso.SHOW
            delay(450)
            phase.value = PhaseTour.RESOLUTION
        }
        // Résolution : l'écart des coups désigne le gagnant ; à égalité, le détenteur du jeton bleu l'emporte.
        PhaseTour.RESOLUTION -> {
            // A missing move counts as 0.
            val litJ = coupJoueur.value ?: 0
            val litI = coupIA.value ?: 0
            val ecart = abs(litJ - litI)
            // Nonzero gap: when faceHaute is true the higher move wins, otherwise the lower one;
            // e.g. 5 against 2 with faceHaute false gives the win to the AI. On a tie, the holder
            // of the blue token wins.
            val gJoueur = if (ecart > 0) (litJ > litI) == faceHaute.value else jetonBleuAppartientJoueur.value
            gagnantEstJoueur.value = gJoueur
            // The stake is capped by the marbles left in the centre: a gap of 4 with 3 in the
            // centre gives a stake of 3.
            val enjeu = minOf(ecart, centreAffiche.value)
            if (enjeu > 0) {
                etapeReso.value = EtapeReso.TRANSFERT
                centreAffiche.value = (centreAffiche.value - enjeu).coerceAtLeast(0)
                gainsDuTour.value = enjeu
                gainsPourJoueur.value = gJoueur
                attendreValidation.value = true
                // Polls every 50 ms until the UI sets attendreValidation back to false.
                while (attendreValidation.value) delay(50)            // attend la validation du joueur
            }
            etapeReso.value = EtapeReso.MAIN
            if (enjeu > 0) {
                // La main entre hors champ (par le bas si le joueur gagne, par le haut sinon),
                // va chercher les gains au centre puis repart du même côté.
                val gagnant = gagnantEstJoueur.value == true
                // On the player's side the anchor is mirrored from the bottom of the source hand
                // image.
                val terminusY = if (gagnant) mainSrcHeightPx - anchorSrcY else anchorSrcY
                val terminusX = with(density) { anchorSrcX.toDp() }
                val terminusScanY = with(density) { terminusY.toDp() }
                val scanTour = centreGainsTourPx.value
                val scanGainsX = with(density) { scanTour.x.toDp() }
                val scanGainsY = with(density) { scanTour.y.toDp() }
                // Offsets are relative to the anchor, which the hand is positioned by.
                val scanX = scanGainsX - terminusX
                val scanBiaisY = scanGainsY - terminusScanY
                val maCacheeY = if (gagnant) sceneHeightDp.value + 12.dp else -mainHeightDp - 12.dp
                // Hidden during the snap so the jump to the off-screen start is never seen.
                handVisible.value = false
                handX.snapTo(scanX); handY.snapTo(maCacheeY)      // hors champ, à l'aplomb des gains
                handVisible.value = true
                // approche vers les gains (350 ms)
                handX.animateTo(scanX, tween(350))
                handY.animateTo(scanBiaisY, tween(350))
                viewModel.jukebox.jouerBruit(R.raw.whoosh)
                delay(450)
                gainsDuTour.value = 0                     // les gains du tour sont emportés
                handY.animateTo(maCacheeY, tween(300))           // retour hors champ
                handVisible.value = false
            }
            // Recorded before the token can change hands, so this is the face from the round the
            // player held it.
            if (jetonBleuAppartientJoueur.value) derniereFaceJoueur.value = faceHaute.value
            if (enjeu > 0) {                              // sans enjeu, rien n'est transféré
                if (gJoueur) {                               // transfert vers le score du joueur
                    scoreJoueur.value += enjeu
                    // The blue token goes to the winner only when marbles change hands; with no
                    // stake it stays put.
                    jetonBleuAppartientJoueur.value = true
                } else {
                    scoreIA.value += enjeu
                    jetonBleuAppartientJoueur.value = false
                }
                // The real count follows the displayed centre only once the transfer is done.
                billesCentrales.value = centreAffiche.value
            }
            etapeReso.value = EtapeReso.FINI
            delay(300)
            phase.value = PhaseTour.NETTOYAGE
        }
        // Nettoyage : on retire les pions joués et on décide la suite : fin de partie si le centre
        // ou une réserve est vide, sinon nouvelle sélection.
        PhaseTour.NETTOYAGE -> {
            // Removes a single pawn of the played value.
            coupJoueur.value?.let { pionsJoueur.remove(it) }
            coupIA.value?.let { pionsIA.remove(it) }
            coupJoueur.value = null
            coupIA.value = null
            gagnantEstJoueur.value = null
            gainsPourJoueur.value = null
            // Snapshot of the token holder at the start of the next round.
            jetonChezJoueurAvant.value = jetonBleuAppartientJoueur.value
            if (billesCentrales.value <= 0 || pionsJoueur.isEmpty() || pionsIA.isEmpty()) {
                declencherFinDePartie(viewModel, navController, finDePartieDeclenchee, scoreJoueur, scoreIA)
            } else phase.value = PhaseTour.SELECTION
            etapeReso.value = null
        }
        else -> {}
    }
}

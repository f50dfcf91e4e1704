package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.unit.dp
import fr.talbetra.qinqo.data.QinquoisManager
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

/** Zone centrale de confrontation des pions choisis et des gains du tour */
@Composable
private fun ZoneDuel(
    coupJoueur: Int?,
    coupIA: Int?,
    faceHaute: Boolean,
    phase: PhaseTour,
    gainsDuTour: Int,
    viewModel: QinqoViewModel,
    onMesureCentreGains: (Offset) -> Unit,
    gainsPourJoueur: Boolean? = null
) {
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The row is split into two equal halves: gains on the left, the chosen pawns on the
        // right.
        Box(modifier = Modifier
            .weight(1f)
            .fillMaxHeight()) {
            if (gainsDuTour > 0) {
                // Les gains se placent du côté du gagnant, au centre si aucun
                val alignementDestination = when (gainsPourJoueur) {
                    // Bottom and top match the column on the right, where the player's pawn is
                    // drawn below and the AI's pawn above.
                    true -> Alignment.BottomCenter
                    false -> Alignment.TopCenter
                    null -> Alignment.Center
                }
                // The centre is reported in root coordinates on every layout pass. With zero gains
                // nothing is measured, so the callback never fires.
                Box(modifier = Modifier
                    .align(alignementDestination)
                    .wrapContentSize()
                    .onGloballyPositioned { coords -> onMesureCentreGains(coords.boundsInRoot().center) }) {
                    TasDeBilles3Lignes(montant = gainsDuTour, dimPion = 18.dp, espace = 3.dp)
                }
            }
        }
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Pawns stay hidden during SELECTION, so a move that is already set is not shown
            // before the reveal.
            if (coupIA != null && phase != PhaseTour.SELECTION) {
                PionNumero(nombre = QinquoisManager.nombreDecimal2Qinqois(coupIA), dimPion = 45.dp)
                Spacer(Modifier.height(8.dp))
            }
            // The blue token appears only once both moves are known, between the two pawns.
            if (coupJoueur != null && coupIA != null && phase != PhaseTour.SELECTION) {
                JetonBleu(sommetFaceHaute = faceHaute, dimPion = 32.dp, viewModel = viewModel, false)
                Spacer(Modifier.height(8.dp))
            }
            if (coupJoueur != null && phase != PhaseTour.SELECTION) {
                PionNumero(
                    nombre = QinquoisManager.nombreDecimal2Qinqois(coupJoueur),
                    dimPion = 50.dp
                )
            }
        }
    }
}

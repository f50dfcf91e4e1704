package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.data.model.qinqoisFont
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

/**
 * Le pion numéroté.
 *
 * Composition en superposition (par-dessus) :
 *   1. le pion (anneaux)
 *   2. le numéro, centré dans une case de 64×70 décalée de (5 ; 6), exprimée
 *      dans une unité où la hauteur du pion vaut 102.
 */
@Composable
private fun PionNumero(valeur: String, hauteurDp: Dp) {
    // A 102dp-high pawn comes out 77dp wide, and the number cell is laid out on that same 102-unit
    // scale.
    val density = LocalDensity.current
    // Rapport largeur/hauteur du pion : 77/102
    val largeurDp = with(density) { (hauteurDp.toPx() * (77f / 102f)).toDp() }

    Box(
        modifier = Modifier.size(largeurDp, hauteurDp),
        contentAlignment = Alignment.TopStart,
    ) {
        // 1- Pion (anneaux)
        Image(
            painter = painterResource(R.drawable.lieu_jeu_billes_pion),
            contentDescription = null,
            modifier = Modifier.size(largeurDp, hauteurDp)
        )

        // 2- Numéro, placé dans la case intérieure mise à l'échelle de la hauteur du pion
        val unite = with(density) { hauteurDp.toPx() } / 102f
        // Offsets and cell size scale with the pawn height: a 51dp pawn gives an offset of (2.5dp
        // ; 3dp) and a 32×35dp cell.
        val decalageX = with(density) { (5f * unite).toDp() }
        val decalageY = with(density) { (6f * unite).toDp() }
        val largeurCase = with(density) { (64f * unite).toDp() }
        // The font size follows the cell height in dp, so a 102dp pawn gives a 70dp cell and
        // (70×2+10)/3.6 ≈ 41.7sp.
        val hauteurCase = with(density) { (70f * unite).toDp() }

        Box(
            modifier = Modifier
                .offset(decalageX, decalageY)
                .size(largeurCase, hauteurCase),
            contentAlignment = Alignment.Center,
        ) {
            // Taille de police dérivée de la hauteur de la case
            Text(
                text = valeur,
                fontSize = ((hauteurCase.value * 2f + 10f) / 3.6).sp,
                fontWeight = FontWeight.Bold,
                fontFamily = qinqoisFont
            )
        }
    }
}

@Composable
private fun JetonBleu(
    faceHaute: Boolean,
    taille: Dp,
    viewModel: QinqoViewModel,
    clickable: Boolean = false,
    onClick: (() -> Unit)? = null
) {
    val modifier1: Modifier
    if (clickable) {
        val source = remember { MutableInteractionSource() }
        // onClick is passed to jouerBruit as a callback instead of being called here, so it runs
        // only if the jukebox invokes it. With indication = null, no visual press feedback is
        // drawn.
        modifier1 = Modifier.clickable(
            interactionSource = source,
            indication = null,
            onClick = {
                viewModel.jukebox.jouerBruit(R.raw.pion_plastique) { onClick?.invoke() }
            }
        )
    } else {
        modifier1 = Modifier
    }

    // The click modifier comes after size, so the tappable area is exactly taille square.
    Box(
        modifier = Modifier
            .size(taille)
            .then(modifier1),
        contentAlignment = Alignment.Center,
    ) {
        Image(
            painter = painterResource(R.drawable.lieu_jeu_billes_jeton_bleu),
            contentDescription = null,
            modifier = Modifier.matchParentSize()
        )

        val s = if (faceHaute) ">" else "="

        // The symbol is half the token size, so 40dp gives 20sp.
        Text(
            text = s,
            fontSize = (taille.value * 0.5f).sp,
            fontWeight = FontWeight.Bold,
            fontFamily = qinqoisFont
        )
    }
}

// ── Composables ───────────────────────────────────────────────────────────────
@Composable
private fun ReserveBilles(nbBilles: Int, billeSize: Dp = 18.dp, espace: Dp = 3.dp) {
    TasDeBilles3Lignes(nbBilles, billeSize, espace)
}

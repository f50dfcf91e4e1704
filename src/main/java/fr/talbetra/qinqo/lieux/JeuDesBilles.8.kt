package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fr.talbetra.qinqo.R

// Pile of up to 25 marbles spread over 4 rows; reports the pile's center in root coordinates.
@Composable
private fun TasDeBilles3Lignes(
    nbBilles: Int,
    billeSize: Dp = 24.dp,
    espace: Dp = 4.dp,
    onMesureCentre: (Offset) -> Unit = {}
) {
    // Counts outside 0..25 are clamped, so a negative count draws nothing. For example, 10 marbles
    // give base 2 and remainder 2, so rows of 3, 3, 2, 2; 25 marbles give 7, 6, 6, 6.
    val n = nbBilles.coerceIn(0, 25)
    val base = n / 4
    val reste = n % 4
    // the first `reste` rows get one extra marble
    val lignes = List(4) { idx -> base + if (idx < reste) 1 else 0 }

    // Keyed on the callback so the same lambda is reused across recompositions and rebuilt only
    // when a different callback is passed.
    val onPos = remember(onMesureCentre) {
        { coords: LayoutCoordinates ->
            val r = coords.boundsInRoot()
            // The center is the midpoint of the pile's bounds in root pixels, reported whenever
            // its global position changes.
            onMesureCentre(r.center)
            Unit
        }
    }

    Column(
        modifier = Modifier
            .wrapContentSize()
            .onGloballyPositioned(onPos),
        verticalArrangement = Arrangement.Top, // l’espacement entre lignes est géré explicitement
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Rows with zero marbles emit nothing, not even their spacer; with fewer than 4 marbles
        // only the first n rows are drawn.
        lignes.forEachIndexed { idx, count ->
            if (count > 0) {
                Row(
                    modifier = Modifier.wrapContentSize(),
                    horizontalArrangement = Arrangement.spacedBy(espace),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    repeat(count) {
                        // requiredSize keeps each marble at billeSize even when the row gets
                        // tighter constraints.
                        Box(
                            modifier = Modifier.requiredSize(billeSize),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Image(
                                painter = painterResource(R.drawable.lieu_jeu_billes_bille),
                                contentDescription = null,
                                modifier = Modifier.matchParentSize(),
                                contentScale = ContentScale.FillBounds
                            )
                        }
                    }
                }
                // espace vertical entre lignes (sauf derrière la dernière)
                if (idx < lignes.lastIndex) Spacer(Modifier.height(espace))
            }
        }
    }
}

package fr.talbetra.qinqo.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fr.talbetra.qinqo.ui.theme.slateShadow
import kotlin.math.max

/**
 * Frise unique : toutes les zones débloquées, réparties en lignes selon la largeur disponible.
 */
@Composable
private fun FrisePagesDebloquees(
    zones: List<ZonePages>,
    modifier: Modifier = Modifier,
    largeurMinBloc: Dp = 78.dp,
    espaceVertical: Dp = 4.dp,
) {
    // With no zones, not even the shaded band is drawn.
    if (zones.isEmpty()) return
    val ombreBandeau = RoundedCornerShape(12.dp)
    BoxWithConstraints(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(2.dp)
                .shadow(elevation = 4.dp, shape = ombreBandeau, clip = false)
                .clip(ombreBandeau)
                .background(slateShadow)
                .padding(8.dp),
    ) {
        val maxParLigne =
            remember(zones, maxWidth, largeurMinBloc) {
                // Truncates the width ratio, with at least one block per row even when the width
                // is below largeurMinBloc. For example, 320dp / 78dp = 4.1 gives 4 per row.
                max(1, (maxWidth / largeurMinBloc).toInt())
            }
        val lignes =
            remember(zones, maxParLigne) {
                repartirZonesEnLignes(zones, maxParLigne)
        }
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(espaceVertical),
        ) {
            lignes.forEach { ligne ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(0.dp),
                ) {
                    ligne.forEach { z ->
                        BlocZonePages(
                            zone = z,
                            modifier = Modifier.weight(1f),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Découpe les zones dans l'ordre en lignes d'au plus [maxParLigne] éléments (la dernière peut être plus courte).
 */
private fun repartirZonesEnLignes(
    zones: List<ZonePages>,
    maxParLigne: Int,
): List<List<ZonePages>> {
    if (zones.isEmpty()) return emptyList()
    // Also covers zero or negative values, for which the loop below would never advance.
    if (maxParLigne <= 1) return zones.map { listOf(it) }
    val lignes = ArrayList<List<ZonePages>>()
    val n = zones.size
    var debut = 0
    while (debut < n) {
        // For example, 7 zones with 3 per row give [0,3), [3,6) and [6,7).
        val fin = debut + minOf(maxParLigne, n - debut)
        lignes.add(zones.subList(debut, fin))
        debut = fin
    }
    return lignes
}

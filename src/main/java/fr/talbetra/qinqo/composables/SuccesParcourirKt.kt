/*
 * Renders a compact rounded badge showing a zone's first and last page numbers, filled green when
 * the zone is unlocked and red when it is locked. The composable holds no state; it reads only the
 * debloquee, debut and fin fields of the ZonePages it receives.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private val COULEUR_ZONE_BLOQUEE = Color(0xFFB63A3A)
private val COULEUR_ZONE_DEBLOQUEE = Color(0xFF2E8B57)

/**
 * Encadré des pages de début / fin de la ZONE. Fond vert si débloquée, rouge si bloquée
 * ([ZonePages.debloquee]).
 */
@Composable
internal fun BlocZonePages(pages: ZonePages, modifier: Modifier = Modifier) {
    val couleur = if (pages.debloquee) COULEUR_ZONE_DEBLOQUEE else COULEUR_ZONE_BLOQUEE
    val white = Color.White
    val shape = RoundedCornerShape(8.dp)
    // Clip comes before background so the fill follows the rounded corners; the border reuses the
    // same shape, and padding comes last so it insets the text rather than the fill.
    Box(
        modifier = modifier
            .clip(shape)
            .background(couleur)
            .border(1.dp, Color.Black.copy(alpha = 0.35f), shape)
            .padding(horizontal = 8.dp, vertical = 5.dp),
    ) {
        // Full width with SpaceBetween pins the start page to the left edge and the end page to
        // the right.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // maxLines = 1 keeps each page number on a single line when the badge is narrow.
            Text(
                text = pages.debut.toString(),
                color = white,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
            Text(
                text = pages.fin.toString(),
                color = white,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
            )
        }
    }
}

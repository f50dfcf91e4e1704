package fr.talbetra.qinqo.composables

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.talbetra.qinqo.data.model.Succes
import fr.talbetra.qinqo.ui.theme.cornerRadiusBoutons

/**
 * Bounds are inclusive; the zones come out in ascending order, touching end to end and covering
 * the whole album.
 */
data class ZonePages(
    val debut: Int,
    val fin: Int,
    val debloquee: Boolean
)

private val regexPagesDebloquees = Regex(
    """Pages?\s+(\d+)\s+à\s+(\d+)""",
    RegexOption.IGNORE_CASE
)

// Draws two superimposed rounded borders, one per brush.
fun DrawScope.drawRainbowRoundRectBorders(brush: Brush, secondBrush: Brush) {
    drawRoundRect(
        brush = brush,
        cornerRadius = CornerRadius(cornerRadiusBoutons.toPx(), cornerRadiusBoutons.toPx()),
        style = Stroke(width = 1.5.dp.toPx())
    )

    drawRoundRect(
        brush = secondBrush,
        cornerRadius = CornerRadius(cornerRadiusBoutons.toPx(), cornerRadiusBoutons.toPx()),
        style = Stroke(width = 1.5.dp.toPx())
    )
}

// Outlines the text by drawing it in the stroke color at eight offsets behind the main text.
@Composable
private fun StrokeText(
    text: String,
    color: Color,
    stroke: Color,
    strokeWidthDp: Float = 1f,
    modifier: Modifier = Modifier
) {
    val offsets = listOf(
        0.dp to -strokeWidthDp.dp, 0.dp to strokeWidthDp.dp,
        -strokeWidthDp.dp to 0.dp, strokeWidthDp.dp to 0.dp,
        -strokeWidthDp.dp to -strokeWidthDp.dp, strokeWidthDp.dp to strokeWidthDp.dp,
        -strokeWidthDp.dp to strokeWidthDp.dp, strokeWidthDp.dp to -strokeWidthDp.dp
    )

    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
        offsets.forEach { (x, y) ->
            Text(text = text, modifier = Modifier.offset(x, y), color = stroke, fontSize = 15.sp)
        }
        // Drawn last so the main text sits above the eight outline copies.
        Text(text = text, color = color, fontSize = 15.sp)
    }
}

private fun String.firstNumberOrNull(): Int? {
    return Regex("""\d+""").find(this)?.value?.toIntOrNull()
}

private fun String.extractPageRangeOrNull(): IntRange? {
    val match = regexPagesDebloquees.find(this) ?: return null
    // A number too large for Int yields null, so the text counts as having no range.
    val debut = match.groupValues[1].toIntOrNull() ?: return null
    val fin = match.groupValues[2].toIntOrNull() ?: return null
    if (debut > fin) return null
    return debut..fin
}

private fun buildFriseZones(
    succesAvecPage: List<Succes>,
    pageDebutBd: Int = 1,
    pageFinBd: Int = 83
): List<ZonePages> {
    if (pageDebutBd > pageFinBd) return emptyList()

    val ranges = succesAvecPage.mapNotNull { succes ->
        succes.pageDebloquerTxt.extractPageRangeOrNull()
    }.mapNotNull { range ->
        val start = range.first.coerceAtLeast(pageDebutBd)
        val end = range.last.coerceAtMost(pageFinBd)
        if (start <= end) start..end else null
    }.sortedBy { it.first }

    val mergedRanges = mutableListOf<IntRange>()
    // Merging relies on the sort by start above; unsorted input would leave overlapping ranges
    // apart.
    ranges.forEach { range ->
        if (mergedRanges.isEmpty()) {
            mergedRanges += range
        } else {
            val last = mergedRanges.last()
            // Ranges that touch also merge, not only overlapping ones: 3..5 then 6..8 become 3..8,
            // so no empty locked zone sits between them.
            if (range.first <= last.last + 1) {
                // maxOf keeps a wider earlier range when a later one lies inside it: 3..10 then
                // 4..6 stays 3..10.
                mergedRanges[mergedRanges.lastIndex] =
                    last.first..maxOf(last.last, range.last)
            } else {
                mergedRanges += range
            }
        }
    }

    if (mergedRanges.isEmpty()) {
        return listOf(ZonePages(pageDebutBd, pageFinBd, false))
    }

    val zones = mutableListOf<ZonePages>()
    // The cursor is the first page not yet covered; any gap before a merged range becomes a locked
    // zone.
    var curseur = pageDebutBd

    mergedRanges.forEach { range ->
        if (curseur < range.first) {
            zones += ZonePages(curseur, range.first - 1, false)
        }
        zones += ZonePages(range.first, range.last, true)
        curseur = range.last + 1
    }

    // Pages after the last unlocked range form a trailing locked zone.
    if (curseur <= pageFinBd) {
        zones += ZonePages(curseur, pageFinBd, false)
    }

    return zones
}

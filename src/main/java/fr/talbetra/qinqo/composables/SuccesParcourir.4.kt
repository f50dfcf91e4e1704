package fr.talbetra.qinqo.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.talbetra.qinqo.data.model.Succes
import fr.talbetra.qinqo.ui.theme.GraphiteGray
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder
import fr.talbetra.qinqo.ui.theme.LowGray
import fr.talbetra.qinqo.ui.theme.MidGray
import fr.talbetra.qinqo.ui.theme.PhantomGray
import fr.talbetra.qinqo.ui.theme.SandBeige
import fr.talbetra.qinqo.ui.theme.SandGold

@Composable
fun SuccesItemRow(
    succes: Succes,
    selected: Boolean,
    onClick: () -> Unit
) {
    // The same shape is used for the shadow, the clip and the border, so all three share the same
    // corners.
    val shape = RoundedCornerShape(14.dp)

    // Fond
    val baseBrush = if (selected)
        Brush.verticalGradient(listOf(SandGold, SandBeige))
    else
        Brush.verticalGradient(listOf(LowGray, MidGray))

    // Reflets glass
    val glossTop = Brush.linearGradient(
        colors = listOf(Color.White.copy(alpha = 0.55f), Color.Transparent),
        start = Offset.Zero, end = Offset.Infinite
    )
    // An end of Offset.Infinite stretches the gradient to each rect it fills, so on a 1dp strip it
    // fades mostly from left to right.
    val glassBottom = Brush.linearGradient(
        colors = listOf(Color.Transparent, Color.Black.copy(alpha = 0.45f)),
        start = Offset.Zero, end = Offset.Infinite
    )

    // Order matters here. The shadow comes before the clip, with clip = false, so it stays outside
    // the rounded edge. The clip comes before the background so the gradient follows the corners.
    // The click area sits inside the clip, so its ripple is rounded. The inner padding comes last,
    // so the whole card, padding included, responds to taps.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp)
            // élévation douce + liseré haut
            .shadow(elevation = 4.dp, shape = shape, clip = false)
            .clip(shape)
            .background(baseBrush)
            .border(1.dp, LightWhiteBorder.copy(alpha = 0.35f), shape)
            .drawBehind {
                // filet intérieur haut (léger dégradé blanc)
                val h = 1.dp.toPx()
                // The top strip spans the full width and is 1dp tall at any density.
                drawRect(brush = glossTop, topLeft = Offset(0f, 0f), size = Size(size.width, h))
                // filet intérieur bas (léger dégradé sombre)
                drawRect(brush = glassBottom, topLeft = Offset(0f, size.height - h), size = Size(size.width, h))
            }
            .clickable { onClick() }
            .padding(horizontal = 10.dp, vertical = 6.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Both columns use weight 1f, so the name and the page text split the width left after
            // the 8dp spacer equally.
            Box(modifier = Modifier.weight(1f)) {
                StrokeText(succes.nom, Color.White, PhantomGray, 1f)
            }
            Spacer(modifier = Modifier.width(8.dp))
            Text(
                text = succes.pageDebloquerTxt,
                modifier = Modifier.weight(1f),
                color = GraphiteGray,
                fontSize = 12.sp,
                textAlign = TextAlign.End,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
        }
    }
}

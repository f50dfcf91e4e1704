/*
 * Draws a pill-shaped button showing an icon followed by a label, with an optional click handler,
 * plus a preview rendering it inside the app theme. The caller's modifier is extended with
 * clipping, background, border and shadow. The click modifier and inner padding are chained after
 * it, so the padding lies inside the clickable area.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder
import fr.talbetra.qinqo.ui.theme.QinqoTheme

@Composable
fun Bouton(
    text : String,
    icon : Painter,
    modifier: Modifier = Modifier,
    onClick: (() -> Unit)? = null,
    backgroundColor: Color = MaterialTheme.colorScheme.primary,
    contentColor: Color = MaterialTheme.colorScheme.onPrimary,
) {
    // RoundedCornerShape(50) means a 50 percent corner radius, so the ends stay fully round at any
    // height. Clip comes before background so the fill follows that shape.
    val shadowModifier = modifier

        .clip(shape = RoundedCornerShape(50))
        .background(color = backgroundColor)
        .border(width = 1.dp, color = LightWhiteBorder, shape = RoundedCornerShape(50))
        .shadow(4.dp, RoundedCornerShape(50))
    // With a null handler an empty Modifier is used, so the button receives no clicks and shows no
    // click feedback.
    val cliquable = if (onClick != null) {
        Modifier.clickable(onClick = onClick) // le clickable qui envoie un événement aux composables au-dessus de lui
    } else Modifier
    Row(
        modifier = shadowModifier.then(cliquable)
            .padding(horizontal = 26.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // contentDescription is null, so the text label alone describes the button. Icon and text
        // share contentColor.
        Icon(
            painter = icon,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = contentColor
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = text,
            fontSize = 16.sp,
            color = contentColor,
        )
    }
}

/**
 * Preview only. It passes an empty click handler so the clickable variant is drawn.
 */
@Preview
@Composable
fun BoutonPreview(){
    QinqoTheme (content = {
        Bouton(
            text = "Annuler",
            icon = painterResource(R.drawable.close),
            modifier = Modifier,
            backgroundColor = MaterialTheme.colorScheme.primary,
            onClick = {})
    })
}

package fr.talbetra.qinqo.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Header button: an icon above a small text label, on the secondary colour,
// clickable only while active and given an action.
@Composable
fun BoutonEntete(
    text: String,
    icon: Painter,
    onClick: (() -> Unit)? = null,
    actif: Boolean = true,
    tintIcon: Boolean = true,
    modifier: Modifier = Modifier
) {
    // The clickable modifier follows the padding, so the touch target is the inner content area,
    // not the 5/10 dp padded edge. Without an action, or while inactive, no click handling is
    // added at all.
    Column(
        modifier
            .background(MaterialTheme.colorScheme.secondary)
            .padding(horizontal = 5.dp, vertical = 10.dp)
            .then(
                if (actif && onClick != null)
                    Modifier.clickable(onClick = onClick)
                else
                    Modifier
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // An untinted icon keeps its own colours, so its inactive state is shown by 0.6 alpha
        // instead of a dimmer tint.
        Icon(
            painter = icon,
            contentDescription = null,
            modifier = Modifier
                .size(24.dp)
                .alpha(if (!tintIcon && !actif) 0.6f else 1f),
            tint = if (tintIcon) {
                if (actif) {
                    MaterialTheme.colorScheme.onSurface
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                }
            } else {
                // Unspecified draws the painter in its original colours.
                Color.Unspecified
            }
        )
        Spacer(Modifier.width(4.dp))
        Text(
            text,
            color = if (actif) {
                MaterialTheme.colorScheme.onSurface
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            },
            fontSize = 7.sp
        )
    }
}

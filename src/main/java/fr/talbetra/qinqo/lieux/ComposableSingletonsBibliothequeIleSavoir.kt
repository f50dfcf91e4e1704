/*
 * Holds a reusable composable that draws a next-section icon from a drawable resource, with a
 * description that accessibility services can announce.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import fr.talbetra.qinqo.R

/**
 * Color.Unspecified turns off tinting, so the drawable keeps its own colours instead of taking the
 * surrounding content colour.
 */
internal val iconeSectionSuivante: @Composable () -> Unit = {
    Icon(
        painter = painterResource(id = R.drawable.prochaine_section),
        contentDescription = "Section suivante",
        tint = Color.Unspecified
    )
}

/*
 * Shows one icon from a drawable, tinted by Icon with the current content color, with a
 * description for accessibility.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import fr.talbetra.qinqo.R

/**
 * Has no BoxScope receiver, so any composable can call it.
 */
val PierreTombaleLambda: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.lancer_sortilege),
        contentDescription = "Lancer un sortilège"
    )
}

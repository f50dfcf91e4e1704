package fr.talbetra.qinqo.lieux

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource

import fr.talbetra.qinqo.R

/**
 * With the default tint, this icon is recoloured with the current content colour.
 */
internal val iconeInvoquerSortilege: @Composable () -> Unit = {
    Icon(
        painterResource(id = R.drawable.lancer_sortilege),
        contentDescription = "Invoquer un sortilège"
    )
}

/**
 * Color.Unspecified keeps the drawable's own colours instead of tinting it with the current
 * content colour.
 */
internal val iconeTraduire: @Composable () -> Unit = {
    Icon(
        painterResource(id = R.drawable.sys_traduire),
        contentDescription = "Traduire",
        tint = Color.Unspecified
    )
}

internal val iconeDictionnaire: @Composable () -> Unit = {
    Icon(
        painterResource(id = R.drawable.sys_dictionnaire),
        contentDescription = "Traduire",
        tint = Color.Unspecified
    )
}

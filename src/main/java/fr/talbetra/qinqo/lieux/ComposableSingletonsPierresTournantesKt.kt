/*
 * Holds argument-free composable lambdas as fields of an object, so each is created once and the
 * same instance can be reused wherever an icon or label slot is needed.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import fr.talbetra.qinqo.R

/**
 * Lambdas composables partagées par l'écran des pierres tournantes :
 * l'icône du sortilège et les libellés des boutons de réglage.
 */
object ComposableSingletonsPierresTournantesKt {
    /**
     * Draws the lancer_sortilege drawable; its content description is the text accessibility
     * services read for the icon.
     */
    internal val iconeLancerSortilege: @Composable () -> Unit = {
        Icon(painter = painterResource(id = R.drawable.lancer_sortilege),
            contentDescription = "Lancer un sortilège")
    }

    /**
     * The RowScope receiver fits Row-based content slots; the four labels differ only in their
     * text.
     */
    internal val texteMoins10: @Composable RowScope.() -> Unit = {
        Text("-10")
    }

    internal val texteMoins1: @Composable RowScope.() -> Unit = {
        Text("-1")
    }

    internal val textePlus1: @Composable RowScope.() -> Unit = {
        Text("+1")
    }

    internal val textePlus10: @Composable RowScope.() -> Unit = {
        Text("+10")
    }
}

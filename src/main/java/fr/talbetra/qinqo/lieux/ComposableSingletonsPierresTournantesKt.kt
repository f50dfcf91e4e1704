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
    internal val `lambda$458296789`: @Composable () -> Unit = {
        Icon(painter = painterResource(id = R.drawable.lancer_sortilege),
            contentDescription = "Lancer un sortilège")
    }

    /**
     * Steps of 10 and 1 in each direction; these take RowScope because a Material button lays out
     * its content slot as a row.
     */
    internal val `lambda$_545186369`: @Composable RowScope.() -> Unit = {
        Text("-10")
    }

    internal val `lambda$_405695626`: @Composable RowScope.() -> Unit = {
        Text("-1")
    }

    internal val `lambda$_156417225`: @Composable RowScope.() -> Unit = {
        Text("+1")
    }

    internal val `lambda$92861176`: @Composable RowScope.() -> Unit = {
        Text("+10")
    }
}

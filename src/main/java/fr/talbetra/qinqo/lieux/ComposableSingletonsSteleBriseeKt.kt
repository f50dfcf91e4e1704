/*
 * Holds a single shared icon composable that shows the lancer_sortilege drawable with a content
 * description for screen readers.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import fr.talbetra.qinqo.R

object ComposableSingletonsSteleBriseeKt {
    internal val iconeLancerSortilege: @Composable () -> Unit = {
        Icon(painter = painterResource(id = R.drawable.lancer_sortilege),
            contentDescription = "Lancer un sortilège")
    }
}

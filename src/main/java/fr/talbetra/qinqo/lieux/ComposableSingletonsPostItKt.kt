/*
 * Stores one parameterless icon composable in an object, drawing the lancer_sortilege drawable
 * with its own accessibility description.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import fr.talbetra.qinqo.R

object ComposableSingletonsPostItKt {
    internal val iconeSortileges: @Composable () -> Unit = {
        Icon(painter = painterResource(id = R.drawable.lancer_sortilege),
            contentDescription = "Sortilèges")
    }
}

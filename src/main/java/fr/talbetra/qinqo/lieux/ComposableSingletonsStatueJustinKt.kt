/*
 * Keeps one icon lambda in an object so it is built once; it draws the lancer_sortilege drawable,
 * described for accessibility.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource

import fr.talbetra.qinqo.R

object ComposableSingletonsStatueJustinKt {
    internal val iconeLancerSortilege: @Composable () -> Unit = {
        Icon(painter = painterResource(id = R.drawable.lancer_sortilege),
            contentDescription = "Lancer un sortilège")
    }
}

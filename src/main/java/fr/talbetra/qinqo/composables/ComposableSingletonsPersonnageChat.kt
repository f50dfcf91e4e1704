/*
 * Holds one shared composable lambda that draws the label "Fermer" in black, usable in any slot
 * that takes RowScope content.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Being an object, it gives callers the same lambda instance on every recomposition.
 */
internal object ComposableSingletonsPersonnageChat {
    //region texteFermerNoir
    val texteFermerNoir: @Composable RowScope.() -> Unit = {
        Text(
            text = "Fermer",
            color = Color.Black
        )
    }
    //endregion
}

/*
 * Holds a single row-scoped lambda that shows one fixed label and is shared as one instance.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object ComposableSingletonsFinJeuKt {
  internal val texteMessageFauxQinqois: @Composable (RowScope.() -> Unit) = {
    Text("Message en faux-qinqois")
  }
}

/*
 * Holds an empty BoxScope lambda, one shared instance for slots that need no content.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

object `ComposableSingletons$LieuGestionnaireKt` {
  // Empty box content
  internal val contenuVide: @Composable (BoxScope.() -> Unit) = {}
}

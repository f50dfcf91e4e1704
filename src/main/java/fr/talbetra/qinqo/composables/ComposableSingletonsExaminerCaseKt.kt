/*
 * Holds one icon lambda and two row-scoped text lambdas, each created once and reused wherever it
 * is referenced.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import fr.talbetra.qinqo.R

object `ComposableSingletons$ExaminerCaseKt` {
  /**
   * Color.Unspecified leaves the drawable's own colors untouched.
   */
  internal val iconeVoirDictionnaire: @Composable () -> Unit = {
    Icon(
      painter = painterResource(R.drawable.sys_dictionnaire),
      contentDescription = "Voir dictionnaire",
      tint = Color.Unspecified
    )
  }
  /**
   * Both texts run in a RowScope, so they fit slots that lay their content out in a row.
   */
  internal val texteAutoriserCamera: @Composable (RowScope.() -> Unit) = {
    Text("Autoriser la caméra")
  }
  internal val texteOuvrirReglages: @Composable (RowScope.() -> Unit) = {
    Text("Ouvrir les réglages")
  }
}

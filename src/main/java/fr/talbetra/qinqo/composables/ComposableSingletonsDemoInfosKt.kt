/*
 * Holds fixed composable lambdas for row content: a back icon with its label and four single-label
 * texts. Each is created once in the object, so every use shares the same instance.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import fr.talbetra.qinqo.R

object ComposableSingletonsDemoInfosKt {
  /**
   * The icon tint and the text color both read onSurface from the current theme, and the 8 dp
   * spacer separates them along the row.
   */
  internal val iconeEtTexteRetour: @Composable (RowScope.() -> Unit) = {
    Icon(
      painter = painterResource(R.drawable.sys_retour),
      contentDescription = "Fermer",
      tint = MaterialTheme.colorScheme.onSurface
    )
    Spacer(Modifier.width(8.dp))
    Text("Retour", color = MaterialTheme.colorScheme.onSurface)
  }
  /**
   * The remaining texts set no color, so they take the surrounding content color.
   */
  internal val texteEnvoieToiLeLien: @Composable (RowScope.() -> Unit) = {
    Text("Envoie-toi le lien")
  }
  internal val texteAcheterBdComplete: @Composable (RowScope.() -> Unit) = {
    Text("Acheter la BD complète")
  }
  internal val texteCopierLien: @Composable (RowScope.() -> Unit) = {
    Text("Copier le lien")
  }
  internal val texteCommencerDemo: @Composable (RowScope.() -> Unit) = {
    Text("Commencer la démo")
  }
}

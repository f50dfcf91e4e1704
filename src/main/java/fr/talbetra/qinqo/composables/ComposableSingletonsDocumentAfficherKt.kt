/*
 * Holds two fixed icon lambdas with no receiver, usable as plain composable slots.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import fr.talbetra.qinqo.R

object ComposableSingletonsDocumentAfficherKt {
  /**
   * Color.Unspecified skips tinting, so the drawable shows its own colors.
   */
  internal val iconeDictionnaire: @Composable () -> Unit = {
    Icon(
      painter = painterResource(R.drawable.sys_dictionnaire),
      contentDescription = "Dictionnaire",
      tint = Color.Unspecified
    )
  }
  /**
   * No tint is given, so the icon takes the current content color.
   */
  internal val iconeVisionTraducteur: @Composable () -> Unit = {
    Icon(
      painter = painterResource(R.drawable.sys_traduire),
      contentDescription = "Vision du Traducteur"
    )
  }
}

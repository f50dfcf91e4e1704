package fr.talbetra.qinqo.composables

import androidx.compose.material3.TabPosition
import androidx.compose.runtime.Composable

/**
 * Singleton composables for ComposableSingletonsSuccesParcourirKt.
 */
internal object ComposableSingletonsSuccesParcourirKt {
  /**
   * Empty lambda taking the tab positions: the portrait tab row's indicator
   */
  public var indicateurVidePortrait: @Composable() ((tabPositions: List<TabPosition>) -> Unit) =
      { _: List<TabPosition> -> }

  /**
   * Empty composable: the portrait tab row's divider
   */
  public var separateurVidePortrait: @Composable() (() -> Unit) =
      @Composable {
      }

  /**
   * Empty lambda taking the tab positions: the landscape tab row's indicator
   */
  public var indicateurVidePaysage: @Composable() ((tabPositions: List<TabPosition>) -> Unit) =
      { _: List<TabPosition> -> }

  /**
   * Empty composable: the landscape tab row's divider
   */
  public var separateurVidePaysage: @Composable() (() -> Unit) =
      @Composable {
      }
}

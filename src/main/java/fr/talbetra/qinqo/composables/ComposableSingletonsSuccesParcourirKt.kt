package fr.talbetra.qinqo.composables

import androidx.compose.material3.TabPosition
import androidx.compose.runtime.Composable

/**
 * Singleton composables for ComposableSingletonsSuccesParcourirKt.
 */
internal object ComposableSingletonsSuccesParcourirKt {
  /**
   * Lambda #1: empty lambda taking the tab positions
   */
  public var `lambda-1`: @Composable() ((tabPositions: List<TabPosition>) -> Unit) =
      { _: List<TabPosition> -> }

  /**
   * Lambda #2: empty composable
   */
  public var `lambda-2`: @Composable() (() -> Unit) =
      @Composable {
      }

  /**
   * Lambda #3: empty lambda taking the tab positions
   */
  public var `lambda-3`: @Composable() ((tabPositions: List<TabPosition>) -> Unit) =
      { _: List<TabPosition> -> }

  /**
   * Lambda #4: empty composable
   */
  public var `lambda-4`: @Composable() (() -> Unit) =
      @Composable {
      }
}

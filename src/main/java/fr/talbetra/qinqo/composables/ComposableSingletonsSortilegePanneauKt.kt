package fr.talbetra.qinqo.composables

import androidx.compose.runtime.Composable
import fr.talbetra.qinqo.data.Reconnaissables

/**
 * Singleton composables for ComposableSingletonsSortilegePanneauKt.
 */
internal object ComposableSingletonsSortilegePanneauKt {
  /**
   * Shared lambda showing the table of all acquirable spells
   */
  public var apercuTableauSortileges: @Composable() (() -> Unit) =
      @Composable {
        // Reads Reconnaissables.sortileges at each composition, so the table reflects that list's
        // current contents.
        TableauSortilegesAcquis(Reconnaissables.sortileges, null)
      }
}

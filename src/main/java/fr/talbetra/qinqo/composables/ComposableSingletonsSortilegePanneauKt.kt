package fr.talbetra.qinqo.composables

import androidx.compose.runtime.Composable
import fr.talbetra.qinqo.data.Reconnaissables

/**
 * Singleton composables for ComposableSingletonsSortilegePanneauKt.
 */
internal object ComposableSingletonsSortilegePanneauKt {
  /**
   * Lambda #1 showing the table of all acquirable spells
   */
  public var `lambda-1`: @Composable() (() -> Unit) =
      @Composable {
        // Reads Reconnaissables.sortileges at each composition, so the table reflects that list's
        // current contents.
        TableauSortilegesAcquis(Reconnaissables.sortileges, null)
      }
}

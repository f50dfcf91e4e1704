/*
 * Draws one lazy-grid cell from its index. It picks the composable that matches the item's
 * variant. In each branch, the click is wrapped so that the viewModel's jukebox plays the
 * screen-change click sound. The caller's onItemClick(item) is passed to it as the action.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

internal class ItemGridItemContent(
    private val items: List<GridItemData>,
    private val viewModel: QinqoViewModel,
    private val onItemClick: (GridItemData) -> Unit
) {
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie within items, or else items[index] throws IndexOutOfBoundsException.
        when (val item = items[index]) {
            is GridItemData.PersonnageItem -> GridItemPersonnage(
                personnage = item.personnage,
                onItemClick = {
                    viewModel.jukebox.jouerBruit(
                        resId = R.raw.clic_changement_ecran,
                        action = { onItemClick(item) },
                    )
                }
            )
            is GridItemData.LieuItem -> GridItemLieu(
                lieu = item.lieu,
                onItemClick = {
                    viewModel.jukebox.jouerBruit(
                        resId = R.raw.clic_changement_ecran,
                        action = { onItemClick(item) },
                    )
                }
            )
            is GridItemData.DocumentItem -> GridItemDocument(
                document = item.document,
                onItemClick = {
                    viewModel.jukebox.jouerBruit(
                        resId = R.raw.clic_changement_ecran,
                        action = { onItemClick(item) },
                    )
                }
            )
            is GridItemData.ClasseurItem -> GridItemClasseur(
                classeur = item.classeur,
                onItemClick = {
                    viewModel.jukebox.jouerBruit(
                        resId = R.raw.clic_changement_ecran,
                        action = { onItemClick(item) },
                    )
                }
            )
        }
    }
}

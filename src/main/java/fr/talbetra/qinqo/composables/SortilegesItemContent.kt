/*
 * Turns an index into one sortilege row, marks it selected by name and passes its click to the
 * view model.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.data.model.Sortilege
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

/**
 * Row content of `items()` in the `TableauSortilegesAcquis` lazy list: a click
 * plays a sound, then shows the sortilege.
 */
internal class SortilegesItemContent(
    private val items: List<Sortilege>,
    private val selected: Sortilege?,
    private val viewModel: QinqoViewModel?,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val sort = items[index]
        // Matches on nom only: a null selection marks no row, and all sortileges sharing a nom are
        // marked.
        val isSelected = selected?.nom == sort.nom

        // With no view model or no jukebox, the click does nothing, because the sortilege is shown
        // only from the sound's action.
        SortilegeItemRow(
            sort, isSelected, onClick = {
                viewModel?.let { vm ->
                    vm.jukebox?.jouerBruit(
                        R.raw.clic,
                        action = {
                            vm.afficherSortilege(sort)
                        }
                    )
                }
            }
        )
    }
}

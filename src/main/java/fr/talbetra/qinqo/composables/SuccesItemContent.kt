/*
 * Turns an index into one succes row, marked selected when its nom equals the selected succes's
 * nom, and hands its clicks to the caller's onClick.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import fr.talbetra.qinqo.data.model.Succes

/**
 * Row content of `items()` in the `TableauSuccesAcquis` lazy list.
 */
internal class SuccesItemContent(
    private val items: List<Succes>,
    private val selected: Succes?,
    private val onClick: (Succes) -> Unit,
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val qcm = items[index]
        val isSelected = selected?.nom == qcm.nom

        SuccesItemRow(
            succes = qcm,
            selected = isSelected,
            onClick = { onClick(qcm) }
        )
    }
}

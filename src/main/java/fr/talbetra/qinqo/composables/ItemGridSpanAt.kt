/*
 * Turns a span function that takes LazyGridItemSpanScope as its receiver into a plain (scope,
 * index) function over a fixed list of items.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

private class ItemGridSpanAt(
    private val span: LazyGridItemSpanScope.(GridItemData) -> GridItemSpan,
    private val items: List<GridItemData>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan {
        // Looks up the item by its index, then calls span with the given scope as the receiver.
        return scope.span(items[index])
    }
}

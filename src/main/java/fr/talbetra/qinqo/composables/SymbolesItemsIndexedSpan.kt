package fr.talbetra.qinqo.composables

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

import fr.talbetra.qinqo.data.model.Symbole

// `span` of `itemsIndexed()` in the `DictionnaireSymboles` lazy grid, applied to
// the index and the symbole at that index.
internal class SymbolesItemsIndexedSpan(
    private val span: LazyGridItemSpanScope.(Int, Symbole) -> GridItemSpan,
    private val items: List<Symbole>,
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * The grid's span scope is forwarded unchanged, so span can still read maxLineSpan alongside
     * the item.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span.invoke(scope, index, items[index])
}

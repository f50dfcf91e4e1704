package fr.talbetra.qinqo.composables

import fr.talbetra.qinqo.data.model.Symbole

/**
 * Default `contentType` of `itemsIndexed()` in the `DictionnaireSymboles` lazy
 * grid: the item is looked up, and the type is always null.
 */
internal class SymbolesItemsIndexedContentType(
    private val items: List<Symbole>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The result is discarded, but an out-of-range index still throws here.
        items[index]
        return null
    }
}

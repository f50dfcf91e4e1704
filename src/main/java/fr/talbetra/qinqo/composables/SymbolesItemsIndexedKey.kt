package fr.talbetra.qinqo.composables

import fr.talbetra.qinqo.data.model.Symbole

/**
 * `key` of `itemsIndexed()` in the `DictionnaireSymboles` lazy grid, applied to
 * the index and the symbole at that index.
 */
internal class SymbolesItemsIndexedKey(
    private val key: (Int, Symbole) -> Any,
    private val items: List<Symbole>,
) : (Int) -> Any {
    /**
     * The key gets both index and item; an out-of-range index throws before key runs.
     */
    override fun invoke(index: Int): Any = key.invoke(index, items[index])
}

package fr.talbetra.qinqo.composables

import fr.talbetra.qinqo.data.model.Sortilege

/**
 * `key` of `items()` in the `TableauSortilegesAcquis` lazy list, applied to the
 * sortilege at the given index.
 */
internal class SortilegesItemsKey(
    private val key: (Sortilege) -> Any,
    private val items: List<Sortilege>,
) : (Int) -> Any {
    /**
     * An index outside items throws, and Compose requires keys unique across the list.
     */
    override fun invoke(index: Int): Any = key.invoke(items[index])
}

package fr.talbetra.qinqo.composables

import fr.talbetra.qinqo.data.model.Sortilege

/**
 * `contentType` of `items()` in the `TableauSortilegesAcquis` lazy list, applied
 * to the sortilege at the given index.
 */
internal class SortilegesItemsContentType(
    private val contentType: (Sortilege) -> Any?,
    private val items: List<Sortilege>,
) : (Int) -> Any? {
    /**
     * The element is read first, so an out-of-range index throws before contentType runs.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}

/*
 * Turns a per-item key function into an index-based key lookup over items.
 */
package fr.talbetra.qinqo.composables

private class ItemGridKeyAt(
    private val key: (GridItemData) -> Any,
    private val items: List<GridItemData>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

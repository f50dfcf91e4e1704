/*
 * Turns a per-item content-type function into an index-based lookup over a fixed list of items.
 */
package fr.talbetra.qinqo.composables

internal class ItemGridContentTypeAt(
    private val contentType: (GridItemData) -> Any?,
    private val items: List<GridItemData>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

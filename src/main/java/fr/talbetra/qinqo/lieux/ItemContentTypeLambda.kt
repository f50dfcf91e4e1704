/*
 * Turns a per-item content-type function into an index lookup over a fixed list.
 */
package fr.talbetra.qinqo.lieux

private class ItemContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/*
 * Turns a per-item key function into an index lookup over a list.
 */
package fr.talbetra.qinqo.lieux

private class ItemKeyLambda(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}

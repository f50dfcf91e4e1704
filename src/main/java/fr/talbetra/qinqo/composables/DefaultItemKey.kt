/*
 * Key function object that ignores its argument and always returns null.
 */
package fr.talbetra.qinqo.composables

object DefaultItemKey : (Any?) -> Nothing? {
    override fun invoke(it: Any?) = null
}

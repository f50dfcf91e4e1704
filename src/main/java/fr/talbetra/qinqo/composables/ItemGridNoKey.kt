/*
 * This key function ignores its argument and always returns null.
 */
package fr.talbetra.qinqo.composables

internal object ItemGridNoKey : (Any) -> Nothing? {
    override fun invoke(data: Any): Nothing? = null
}

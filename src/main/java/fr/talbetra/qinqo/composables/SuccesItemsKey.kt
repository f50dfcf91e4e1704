package fr.talbetra.qinqo.composables

import fr.talbetra.qinqo.data.model.Succes

/**
 * `key` of `items()` in the `TableauSuccesAcquis` lazy list, applied to the
 * succes at the given index.
 */
internal class SuccesItemsKey(
    private val key: (Succes) -> Any,
    private val items: List<Succes>,
) : (Int) -> Any? {
    /**
     * Out-of-range index throws; keys must be unique within the list.
     */
    override fun invoke(index: Int): Any? = key.invoke(items[index])
}

package fr.talbetra.qinqo.composables

import fr.talbetra.qinqo.data.model.Succes

/**
 * `contentType` of `items()` in the `TableauSuccesAcquis` lazy list, applied to
 * the succes at the given index.
 */
internal class SuccesItemsContentType(
    private val contentType: (Succes) -> Any?,
    private val items: List<Succes>,
) : (Int) -> Any? {
    /**
     * The element is read first, so an out-of-range index throws.
     */
    override fun invoke(index: Int): Any? = contentType.invoke(items[index])
}

package fr.talbetra.qinqo.composables

/**
 * Default `contentType` of `items()` in the `TableauSortilegesAcquis` lazy list:
 * always null.
 */
internal object SortilegesItemsNullKey : (Any?) -> Any? {
    /**
     * Ignores its argument, so every row shares a single content type.
     */
    override fun invoke(item: Any?): Any? = null
}

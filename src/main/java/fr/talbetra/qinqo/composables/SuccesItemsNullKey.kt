package fr.talbetra.qinqo.composables

/**
 * Default `contentType` of `items()` in the `TableauSuccesAcquis` lazy list:
 * always null.
 */
internal object SuccesItemsNullKey : (Any?) -> Any? {
    /**
     * Ignores its argument, so every row shares a single content type.
     */
    override fun invoke(item: Any?): Any? = null
}

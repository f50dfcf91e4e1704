package fr.talbetra.qinqo.lieux

/*
Ce fichier définit [NoItemKey], la fonction par défaut des éléments de LazyList qui renvoie toujours null.
 */

private object NoItemKey : (Any?) -> Any? {
    /**
     * Returns null for every item, whatever its data, so no item ever gets a key of its own.
     */
    override fun invoke(itemData: Any?): Any? = null
}

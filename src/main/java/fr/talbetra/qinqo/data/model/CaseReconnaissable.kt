package fr.talbetra.qinqo.data.model

import fr.talbetra.qinqo.ContexteQinqo

/**
 * Holds the identification phrases with the recognised items (clefs); dimension (the context)
 * defaults to null.
 */
class CaseReconnaissable(
    val phrases: List<String>,
    val clefs: List<ItemReconnaissable>,
    val dimension: ContexteQinqo? = null
)

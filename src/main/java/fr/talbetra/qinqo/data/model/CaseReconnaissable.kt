package fr.talbetra.qinqo.data.model

import fr.talbetra.qinqo.ContexteQinqo

/**
 * Holds identification tags with the recognised items; contexte defaults to null.
 */
class CaseReconnaissable(
    val tagsIdentification: List<String>,
    val reconnus: List<ItemReconnaissable>,
    val contexte: ContexteQinqo? = null
)

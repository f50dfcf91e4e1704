package fr.talbetra.qinqo.composables

/**
 * Holds plain data; equals and copy cover all five fields.
 */
internal data class FinJeu(
    val keyFlag: String,
    val nom: String,
    val iconeObtendue: Int,
    val imageFond: Int,
    val description: String
)

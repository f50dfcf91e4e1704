/*
 * Pairs Qinqo text with its interactive translation; both fields are required.
 */
package fr.talbetra.qinqo.data.model

data class ExpressionTraduite(
    val texteQinqois: String,
    val traductionInteractive: String
)

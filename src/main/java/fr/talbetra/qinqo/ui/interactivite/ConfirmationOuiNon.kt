/*
 * Carries a yes/no prompt as a scenario event, where onOui is required but onNon may be null.
 */
package fr.talbetra.qinqo.ui.interactivite

data class ConfirmationOuiNon(
    val message: String,
    val onOui: () -> Unit,
    val onNon: (() -> Unit)? = null,
    val texteOui: String = "Oui",
    val texteNon: String = "Non"
) : ScenarioEvent()

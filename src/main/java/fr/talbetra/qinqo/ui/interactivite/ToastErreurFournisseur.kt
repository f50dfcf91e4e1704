/*
 * Shows the fixed key-provider server error as a TOAST scenario, not an ALERTE.
 */
package fr.talbetra.qinqo.ui.interactivite

private const val MSG_ERREUR_FOURNISSEUR_CLE = "Erreur serveur fournisseur de clé"

internal class ToastErreurFournisseur(private val viewModel: QinqoViewModel) {
    operator fun invoke() {
        viewModel.triggerScenario("TOAST", MSG_ERREUR_FOURNISSEUR_CLE)
    }
}

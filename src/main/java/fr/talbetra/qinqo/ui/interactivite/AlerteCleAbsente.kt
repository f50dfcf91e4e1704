/*
 * Raises an ALERTE scenario telling the user the server returned no valid key.
 */
package fr.talbetra.qinqo.ui.interactivite

internal class AlerteCleAbsente(private val viewModel: QinqoViewModel) {
    operator fun invoke() {
        viewModel.triggerScenario("ALERTE", "Le serveur n'a pas renvoyé de clé valide.")
    }
}

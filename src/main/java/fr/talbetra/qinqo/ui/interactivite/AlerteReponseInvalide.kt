/*
 * Raises an ALERTE scenario saying the server response was invalid and the conversation cannot
 * start.
 */
package fr.talbetra.qinqo.ui.interactivite

internal class AlerteReponseInvalide(private val viewModel: QinqoViewModel) {
    operator fun invoke() {
        viewModel.triggerScenario(
            "ALERTE",
            "Le serveur a renvoyé une réponse invalide. Impossible d'initialiser la conversation."
        )
    }
}

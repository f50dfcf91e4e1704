/*
 * Turns a session error code and its JSON payload into one ALERTE scenario on the view model,
 * choosing the text from the code.
 */
package fr.talbetra.qinqo.ui.interactivite

import org.json.JSONObject

internal class AlerteErreurSession(
    private val json: JSONObject,
    private val viewModel: QinqoViewModel,
    private val error: String
) {
    operator fun invoke() {
        val message = json.optString("message", "")
        val texte = when {
            // For quota_depasse, a non-blank server message wins and returns early, skipping the
            // shared trigger below. For example, error "quota_depasse" with message "x" shows "x".
            // A blank message falls through to the built-in quota text.
            error == "quota_depasse" && message.isNotBlank() -> {
                viewModel.triggerScenario("ALERTE", message)
                return
            }
            error == "quota_depasse" -> "Tu as dépassé le crédit autorisé pour cette version de Qinqo. Les fonctions IA sont temporairement désactivées. En cas de souci, contacte l’auteur."
            error.contains("proxy", ignoreCase = true) -> "Ton IP semble passer par un VPN, un proxy ou un service hébergé anonyme. Déconnecte-toi du VPN pour cette première connexion, puis redémarre Qinqo."
            else -> "Impossible d'initialiser la conversation : $error"
        }
        viewModel.triggerScenario("ALERTE", texte)
    }
}

/*
 * Posts contact details as a URL-encoded form to the given endpoint and reports the outcome
 * through toast scenarios. A 200 reply, any other status and an exception each show a different
 * toast. Every path, including the early return, ends by hiding the debug contact dialog and
 * disconnecting.
 */
package fr.talbetra.qinqo.ui.interactivite

import android.net.Uri
import android.util.Log
import java.net.HttpURLConnection
import java.net.URL

internal suspend fun QinqoViewModel.envoyerCoordonneesDebugEnvoi(
    endpoint: String,
    source: String,
    texteLibre: String,
    idUtilisateur: Int,
    isBetaTesteurAccepteNomCredit: Boolean
) {
    var connection: HttpURLConnection? = null
    try {
        // Uri.encode percent-encodes the free text and the source, so an & or = typed by the user
        // cannot split the form. The flag is sent as 1 or 0.
        val body = "source=" + Uri.encode(source) +
            "&coordonnees=" + Uri.encode(texteLibre) +
            "&id_utilisateur=" + idUtilisateur +
            "&is_beta_testeur_accepte_nom_credit=" + if (isBetaTesteurAccepteNomCredit) "1" else "0"

        val conn = (URL(endpoint).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
            connectTimeout = 7000
            readTimeout = 7000
        }
        connection = conn

        conn.outputStream.bufferedWriter(Charsets.UTF_8).use { it.write(body) }

        val code = conn.responseCode
        // Only 200 counts as success. A 201 or a 500, for example, shows the failure toast with
        // that code and the reply is never read.
        if (code != HttpURLConnection.HTTP_OK) {
            triggerScenario("TOAST", "Envoi impossible (code ${conn.responseCode})")
            return
        }

        triggerScenario("TOAST", "Merci ! Coordonnées envoyées")

        // The server reply is only logged; a failure to read it is not an error.
        val responseText = try {
            conn.inputStream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()
        } catch (_: Exception) {
            ""
        }
        Log.d("QinqoVM", "POST coordonnées OK  Réponse serveur: $responseText")
    } catch (e: Exception) {
        Log.e("QinqoVM", "POST coordonnées debug", e)
        triggerScenario("TOAST", "Erreur réseau ❌")
    } finally {
        // This runs on every exit, so the dialog closes whatever the outcome.
        hideDebugContactDialog()
        connection?.disconnect()
    }
}

/*
 * Asks the dedication endpoint for the image tied to a pseudo and turns the JSON reply into one
 * dedicaceUi state. A missing record, or an available entry with no filename, gives Error. An
 * unavailable entry gives Preparing. Otherwise ImageReady carries the filename, an optional
 * timestamp and the popup flag. Any network or parsing exception also ends in Error.
 */
package fr.talbetra.qinqo.ui.interactivite

import fr.talbetra.qinqo.data.QinqoConfig
import android.net.Uri
import android.util.Log
import java.net.HttpURLConnection
import java.net.URL
import org.json.JSONObject

internal suspend fun QinqoViewModel.fetchAndShowDedicaceBody(
    pseudo: String,
    openPopup: Boolean
) {
    try {
        val encoded = Uri.encode(pseudo)
        val url = QinqoConfig.url(QinqoConfig.ENDPOINT_DEDICACE + "?id_bd=1&getImageDedicace=$encoded")

        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 7000
            readTimeout = 7000
        }

        val body = conn.inputStream.bufferedReader().use { it.readText() }
        val json = JSONObject(body)

        val isDisponible = json.optBoolean("is_disponible", false)
        val filename = json.optString("fichier_image", "")
        val existe = json.optBoolean("existe", true)

        // For example, existe=true with is_disponible=true and a blank fichier_image gives Error.
        // With is_disponible=false, the blank name passes this check and Preparing follows.
        if (!existe || (filename.isBlank() && isDisponible)) {
            _dedicaceUi.value = QinqoViewModel.DedicaceUiState.Error(
                "Aucune dédicace associée à ce pseudo"
            )
            return
        }

        if (!isDisponible) {
            _dedicaceUi.value = QinqoViewModel.DedicaceUiState.Preparing
            return
        }

        // A missing, zero or negative date becomes null.
        val timestamp = json.optLong("date", -1L).takeIf { it > 0 }

        _dedicaceUi.value = QinqoViewModel.DedicaceUiState.ImageReady(
            pseudo,
            filename,
            timestamp,
            openPopup
        )
    } catch (e: Exception) {
        Log.e("Dedicace", "fetch error", e)
        _dedicaceUi.value = QinqoViewModel.DedicaceUiState.Error("Erreur réseau")
    }
}

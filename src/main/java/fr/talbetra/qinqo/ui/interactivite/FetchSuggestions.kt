/*
 * Fetches suggestions for a query from the dedication endpoint and passes them as a list to
 * onResult. Short queries and any failure give an empty list instead.
 */
package fr.talbetra.qinqo.ui.interactivite

import fr.talbetra.qinqo.data.QinqoConfig
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.json.JSONArray

internal suspend fun fetchSuggestionsBody(
    q: String,
    onResult: (List<String>) -> Unit
) {
    // A query under three characters, such as "ab", skips the network entirely.
    if (q.length < 3) {
        onResult(emptyList())
        return
    }
    try {
        val encoded = URLEncoder.encode(q, "UTF-8")
        val url = QinqoConfig.url(QinqoConfig.ENDPOINT_DEDICACE + "?getSuggestion=$encoded&id_bd=1")
        val conn = (URL(url).openConnection() as HttpURLConnection).apply {
            connectTimeout = 5000
            readTimeout = 5000
        }
        val body = conn.inputStream.bufferedReader().use { it.readText() }
        // The reply must be a JSON array. Any other shape throws and falls into the empty-list
        // catch.
        val arr = JSONArray(body)
        val list = mutableListOf<String>()
        for (i in 0 until arr.length()) {
            arr.optString(i, null)?.let { list.add(it) }
        }
        onResult(list)
    } catch (_: Exception) {
        onResult(emptyList())
    }
}

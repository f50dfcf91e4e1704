package fr.talbetra.qinqo.ui.interactivite

import android.content.Context
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import kotlin.math.abs
import kotlin.math.min

/**
 * One mutex serializes every read and write of the queue within this process.
 */
object StatsQueue {
    internal val KEY = stringPreferencesKey("queue")
    private val mutex = Mutex()

    suspend fun enqueue(ctx: Context, e: StatEvent) {
        mutex.withLock {
            ctx.statsDataStore.edit { prefs ->
                var arr = JSONArray(prefs[KEY] ?: "[]")

                // Empêche la file de grossir à l'infini
                val max = 5000
                // Trim only past 5000 and keep the newest 5000, so up to 5001 are stored. For
                // example, 5003 entries give start 3.
                if (arr.length() > max) {
                    val newArr = JSONArray()
                    val start = (arr.length() - max).coerceAtLeast(0)
                    for (i in start until arr.length()) newArr.put(arr.get(i))
                    arr = newArr
                }

                val obj = e.toJson()

                // Anti-doublon simple (idUser + type + message) sur une fenêtre de 60s
                val pid = obj.optString("id_utilisateur")
                val cls = obj.optString("classe_message")
                val msg = obj.optString("contenu_message")
                val keyNew = "$pid|$cls|$msg"
                val now = System.currentTimeMillis()

                var duplicate = false
                // Only the last 100 entries are checked, within 60 s on either side of now.
                for (i in (arr.length() - 100).coerceAtLeast(0) until arr.length()) {
                    val o = arr.optJSONObject(i) ?: continue
                    val pid2 = o.optString("id_utilisateur")
                    val cls2 = o.optString("classe_message")
                    val msg2 = o.optString("contenu_message")
                    val date2 = o.optLong("date", 0L)
                    if ("$pid2|$cls2|$msg2" == keyNew && abs(now - date2) < 60_000) {
                        duplicate = true
                        break
                    }
                }
                // A duplicate writes nothing, so any trim above is not saved either.
                if (!duplicate) {
                    arr.put(obj)
                    prefs[KEY] = arr.toString()
                }
            }
        }
    }

    @Throws(JSONException::class)
    suspend fun peekBatch(ctx: Context, size: Int): List<JSONObject> = mutex.withLock {
        // Reads without removing anything. getJSONObject throws if an element is not an object.
        val raw = ctx.statsDataStore.data.map { it[KEY] ?: "[]" }.first()
        val arr = JSONArray(raw)
        val count = min(size, arr.length())
        buildList(count) {
            for (i in 0 until count) add(arr.getJSONObject(i))
        }
    }

    suspend fun pop(ctx: Context, count: Int) = mutex.withLock {
        ctx.statsDataStore.edit { prefs ->
            val arr = JSONArray(prefs[KEY] ?: "[]")
            val newArr = JSONArray()
            // on garde les éléments restants (index >= count)
            for (i in count until arr.length()) newArr.put(arr.get(i))
            prefs[KEY] = newArr.toString()
        }
    }
}

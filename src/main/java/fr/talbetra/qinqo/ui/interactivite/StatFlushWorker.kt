/*
 * Sends queued statistics events from StatsQueue to an HTTP endpoint in batches, as a WorkManager
 * job. The public companion functions build a one-time request that needs a connected network and
 * uses linear two-minute backoff, pass the endpoint and batch size as input data, and enqueue it
 * under a single unique name. doWork holds a mutex shared by every worker in the process, peeks a
 * batch, posts it and pops those events only after a 2xx reply. A failed post leaves the queue
 * unchanged and returns retry.
 */
package fr.talbetra.qinqo.ui.interactivite

import android.content.Context
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlin.text.Charsets
import kotlinx.coroutines.delay
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONArray
import org.json.JSONObject

/**
 * Worker qui lit un lot d’évènements dans la file et les envoie via HTTP POST.
 * - Retente en cas d’échec en différant le travail via WorkManager.
 * - Nettoie la file uniquement après réception d’un code de succès.
 */
class StatFlushWorker(appContext: Context, params: WorkerParameters) : CoroutineWorker(appContext, params) {

    override suspend fun doWork(): Result {
        // The mutex lives in the companion, so two runs in the same process, such as one replaced
        // by enqueueNow while still posting, cannot peek and send the same head of the queue at
        // once.
        return flushMutex.withLock {
            // A missing endpoint ends with failure, not retry, because rerunning with the same
            // input data cannot succeed.
            val endpoint = inputData.getString(KEY_ENDPOINT) ?: return@withLock Result.failure()
            // If the key is absent the batch size falls back to 50.
            val batchSize = inputData.getInt(KEY_BATCH_SIZE, 50)

            // The loop exits only when the queue is empty or when a post fails.
            while (true) {
                val events = StatsQueue.peekBatch(applicationContext, batchSize)
                if (events.isEmpty()) {
                    break
                }

                val payload = JSONObject().apply {
                    val array = JSONArray()
                    events.forEach { array.put(it) }
                    put("events", array)
                }

                val posted = postJson(endpoint, payload)
                if (!posted) {
                    // The unsent batch stays queued and is sent again on the next attempt. With
                    // linear backoff the waits are 2, then 4, then 6 minutes.
                    return@withLock Result.retry()
                }

                // Pops the count actually sent, not batchSize: with 12 queued events and a batch
                // size of 50, exactly 12 are removed.
                StatsQueue.pop(applicationContext, events.size)
                delay(200)
            }

            Result.success()
        }
    }

    /**
     * Effectue un POST HTTP avec la charge utile JSON.
     *
     * @param endpoint URL cible
     * @param json charge utile
     * @return vrai si la réponse HTTP est comprise entre 200 et 299
     */
    private fun postJson(endpoint: String, json: JSONObject): Boolean {
        var connection: HttpURLConnection? = null
        return try {
            val url = URL(endpoint)
            connection = url.openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
            // Both timeouts are in milliseconds: 8 s to connect and 10 s to read.
            connection.connectTimeout = 8000
            connection.readTimeout = 10000

            connection.outputStream.bufferedWriter(Charsets.UTF_8).use { writer ->
                writer.write(json.toString())
            }

            // Reading the status sends the request. A network error here throws and is handled by
            // the outer catch as a failed post.
            val status = connection.responseCode
            // Un échec de lecture du corps de réponse n'empêche pas l'évaluation du code HTTP
            val responseBody = try {
                (if (status in 200..299) connection.inputStream else connection.errorStream)
                    ?.bufferedReader(Charsets.UTF_8)
                    ?.use { it.readText() }
                    .orEmpty()
            } catch (e: Exception) {
                ""
            }
            Log.d(
                "StatFlushWorker",
                "POST stats code=$status body=$responseBody payloadSize=${json.toString().length}"
            )
            // Only 2xx counts as sent, so 3xx, 4xx and 5xx codes all lead to a retry.
            status in 200..299
        } catch (e: Exception) {
            Log.e("StatFlushWorker", "POST stats impossible", e)
            false
        } finally {
            // Runs on success and on exception, so the connection is released on every path.
            connection?.disconnect()
        }
    }

    companion object {
        private const val KEY_ENDPOINT = "endpoint"
        private const val KEY_BATCH_SIZE = "batchSize"
        private const val UNIQUE_FLUSH_WORK = "qinqo_stats_flush"
        private val flushMutex = Mutex()

        /**
         * Programme un envoi immédiat si le réseau est disponible.
         */
        fun enqueueNow(context: Context, endpoint: String, batchSize: Int = 50) {
            // REPLACE cancels any pending or running work under the shared name and starts a new
            // run without delay.
            enqueue(
                context = context,
                endpoint = endpoint,
                batchSize = batchSize,
                initialDelayMinutes = 0,
                uniqueName = UNIQUE_FLUSH_WORK,
                policy = ExistingWorkPolicy.REPLACE
            )
        }

        /**
         * Programme un envoi différé de 2 minutes.
         */
        fun enqueueDelayed(context: Context, endpoint: String, batchSize: Int = 50) {
            // KEEP ignores this call while work under the name is pending or running, so repeated
            // calls do not keep pushing the two-minute delay back.
            enqueue(
                context = context,
                endpoint = endpoint,
                batchSize = batchSize,
                initialDelayMinutes = 2,
                uniqueName = UNIQUE_FLUSH_WORK,
                policy = ExistingWorkPolicy.KEEP
            )
        }

        // Équivalent à enqueueDelayed
        fun enqueue(context: Context, endpoint: String, batchSize: Int = 50) {
            enqueueDelayed(context, endpoint, batchSize)
        }

        private fun enqueue(
            context: Context,
            endpoint: String,
            batchSize: Int,
            initialDelayMinutes: Long,
            uniqueName: String,
            policy: ExistingWorkPolicy
        ) {
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()

            val builder = OneTimeWorkRequestBuilder<StatFlushWorker>()
                .setInputData(
                    Data.Builder()
                        .putString(KEY_ENDPOINT, endpoint)
                        .putInt(KEY_BATCH_SIZE, batchSize)
                        .build()
                )
                .setConstraints(constraints)
                .setBackoffCriteria(BackoffPolicy.LINEAR, 2, TimeUnit.MINUTES)

            // A delay of zero sets no initial delay, so the request can run as soon as the network
            // constraint is met.
            if (initialDelayMinutes > 0) {
                builder.setInitialDelay(initialDelayMinutes, TimeUnit.MINUTES)
            }

            val request = builder.build()

            WorkManager.getInstance(context)
                .enqueueUniqueWork(
                    uniqueName,
                    policy,
                    request
                )
        }
    }
}

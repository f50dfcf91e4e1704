/*
 * Records statistics events: log, logDedup and logCritical check that init has run with a
 * non-blank endpoint and that logging is enabled, then build a StatEvent on an IO coroutine, hand
 * it to StatsQueue and schedule StatFlushWorker. Until init runs, every logging call and flushNow
 * returns without effect. The enabled flag, importance threshold and store-all flag can change at
 * runtime.
 */
package fr.talbetra.qinqo.ui.interactivite

import android.app.Application
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object StatLogger {

    /**
     * The SupervisorJob keeps one failing launch from cancelling the scope, so later calls can
     * still launch.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private lateinit var app: Application
    private var endpoint: String = ""
    private var userIdProvider: (suspend () -> Int)? = null

    private val _minImportance = MutableStateFlow(0) // 0 = tout enregistrer
    val minImportance: StateFlow<Int>
        get() = _minImportance

    private val _storeAllThenFilter = MutableStateFlow(false)

    private val _enabled = MutableStateFlow(true)

    /**
     * Maps each dedupe key to the time in milliseconds of its last accepted call; entries are
     * never removed.
     */
    private val lastLogByKey = ConcurrentHashMap<String, Long>()

    /**
     * Initialise le logger.
     *
     * @param app Application
     * @param endpointUrl URL du endpoint stats
     * @param minImportance Importance minimale à conserver. Défaut 0.
     * @param storeAllThenFilter Si true : on enregistre tout en local, quelle que soit minImportance.
     * @param enabled Si false : statistiques désactivées (aucun enregistrement)
     */
    fun init(
        app: Application,
        endpointUrl: String,
        minImportance: Int = 0,
        storeAllThenFilter: Boolean = false,
        enabled: Boolean = true,
        userIdProvider: (suspend () -> Int)? = null
    ) {
        this.app = app
        this.endpoint = endpointUrl
        _minImportance.value = minImportance
        _storeAllThenFilter.value = storeAllThenFilter
        _enabled.value = enabled
        this.userIdProvider = userIdProvider
    }

    fun updateMinImportance(n: Int) { _minImportance.value = n }

    fun setEnabled(enabled: Boolean) { _enabled.value = enabled }

    fun log(
        classeMessage: String,
        contenuMessage: String,
        importance: Int = 0
    ) {
        if (!::app.isInitialized || endpoint.isBlank()) return
        if (!_enabled.value) return // ✅ respect du ON/OFF

        scope.launch {
            // With no provider, events carry user id 0.
            val userId = userIdProvider?.invoke() ?: 0
            // The threshold is read when the coroutine runs, not when log is called. With
            // storeAllThenFilter false and minImportance 3, importance 2 is dropped and 3 is kept;
            // with it true, every event is kept.
            val shouldStore = _storeAllThenFilter.value || importance >= _minImportance.value
            if (!shouldStore) return@launch

            val event = StatEvent(
                userId = userId,
                classeMessage = classeMessage.take(60),
                contenuMessage = contenuMessage.take(10_000),
                niveauImportance = importance
            )
            StatsQueue.enqueue(app, event)
            StatFlushWorker.enqueueDelayed(app, endpoint)
        }
    }

    /**
     * Unlike the log methods, this ignores the enabled flag.
     */
    fun flushNow(batchSize: Int = 50) {
        if (!::app.isInitialized || endpoint.isBlank()) return
        StatFlushWorker.enqueueNow(app, endpoint, batchSize)
    }

    /**
     * Version "anti-spam" : empêche d'enregistrer plusieurs fois le même événement en peu de temps.
     *
     * Exemple d'usage :
     *  StatLogger.logDedup("STT","ERREUR: ...",5,"erreur-stt-$type")
     *
     * Par défaut, on évite deux logs avec la même clé pendant 5 secondes.
     */
    fun logDedup(
        classeMessage: String,
        contenuMessage: String,
        importance: Int = 0,
        dedupeKey: String = "$classeMessage:${contenuMessage.trim().lowercase()}",
        windowMs: Long = 5_000
    ) {
        val now = System.currentTimeMillis()
        val last = lastLogByKey[dedupeKey]
        // With the 5000 ms window, a call at t=1000 passes and stores 1000, one at t=5999 is
        // skipped, and one at t=6000 passes. A skipped call does not refresh the stored time.
        if (last != null && now - last < windowMs) {
            return
        }
        // The key is stamped even when log then returns early because logging is disabled or init
        // has not run.
        lastLogByKey[dedupeKey] = now
        log(classeMessage, contenuMessage, importance)
    }

    /**
     * Unlike log, this bypasses the importance threshold and asks for an immediate flush instead
     * of a delayed one.
     */
    fun logCritical(classeMessage: String, contenuMessage: String, importance: Int = 5) {
        if (!::app.isInitialized || endpoint.isBlank()) return
        if (!_enabled.value) return
        scope.launch {
            val userId = userIdProvider?.invoke() ?: 0
            val event = StatEvent(
                userId = userId,
                classeMessage = classeMessage.take(60),
                contenuMessage = contenuMessage.take(10_000),
                niveauImportance = importance
            )
            StatsQueue.enqueue(app, event)
            StatFlushWorker.enqueueNow(app, endpoint, batchSize = 50)
        }
    }


}

/*
 * Holds process-wide string key-value pairs in a thread-safe singleton map.
 */
package fr.talbetra.qinqo

import java.util.concurrent.ConcurrentHashMap

/**
 * Cache runtime du scénario.
 */
internal object ScenarioStateRuntimeCache {
    val values: ConcurrentHashMap<String, String> = ConcurrentHashMap()
}

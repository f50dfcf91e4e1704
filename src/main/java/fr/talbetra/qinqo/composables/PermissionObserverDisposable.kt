/*
 * Removes its lifecycle observer from the owner when the Compose effect is disposed. Adding the
 * observer is left to the code that creates this result.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

// === EFFECT et OBSERVER LIFECYCLE ===
class PermissionObserverDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver
) : DisposableEffectResult {
    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

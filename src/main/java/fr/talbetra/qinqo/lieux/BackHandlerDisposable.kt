/*
 * Disposing passes null to the optional registration callback; without a callback, dispose does
 * nothing.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.runtime.DisposableEffectResult

class BackHandlerDisposable(private val registerBackHandler: ((Function0<Unit>?) -> Unit)?) : DisposableEffectResult {
  override fun dispose() {
    registerBackHandler?.invoke(null)
  }
}

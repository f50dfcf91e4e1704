/*
 * On disposal, clears any registered back handler by passing null to the optional registrar.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.runtime.DisposableEffectResult

private class PierreTombaleOnDispose(
    private val registerBackHandler: (((() -> Unit)?) -> Unit)?
) : DisposableEffectResult {
    override fun dispose() { registerBackHandler?.invoke(null) }
}

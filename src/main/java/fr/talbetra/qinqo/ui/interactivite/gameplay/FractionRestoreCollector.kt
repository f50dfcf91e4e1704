/*
 * Restores the scroll position to a saved fraction of the scroll range once a real page height has
 * been measured. It runs directly in the collecting coroutine. The restore flag is raised, the
 * scroll applied and the pending fraction cleared. After 500 ms the flag is lowered, the current
 * anchor is recaptured, and the consumer callback is invoked.
 */
package fr.talbetra.qinqo.ui.interactivite.gameplay

import android.util.Log
import android.webkit.WebView
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

class FractionRestoreCollector(
    private val hauteurMinWebPx: Int,
    private val fraction: Float,
    private val scrollState: ScrollState,
    private val onInitialFractionConsumed: (() -> Unit)?,
    private val contentHeightPx: MutableState<Int>,
    private val isRestoringScroll: MutableState<Boolean>,
    private val pendingFraction: MutableState<Float?>,
    private val docId: String,
    private val viewModel: QinqoViewModel,
    private val density: Density,
    private val webRef: MutableState<WebView?>
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        if (value <= 1) return
        if (contentHeightPx.value > hauteurMinWebPx) {
            val f = fraction.coerceIn(0f, 1f)
            // Example: fraction 0.25 with a range of 2000 gives 500. Fractions outside 0..1 are
            // clamped first.
            val target = (f * value).toInt().coerceIn(0, value)

            Log.d("DocScroll", "restore fraction=$fraction target=$target max=$value")

            isRestoringScroll.value = true
            scrollState.scrollTo(target)

            pendingFraction.value = null

            // le drapeau de restauration reste levé encore 500 ms
            delay(500)
            isRestoringScroll.value = false

            Log.d("DocScroll", "restore fraction done -> capture anchor now")

            captureCurrentAnchor(
                docId,
                viewModel,
                scrollState,
                density,
                webRef.value,
                "after-fraction-restore"
            )

            // This is invoked last, after the anchor capture, and only when a restore actually
            // ran.
            onInitialFractionConsumed?.invoke()
        }
    }
}

/*
 * Restores the scroll position to a saved anchor once the document's scroll range is known. For
 * each emitted maximum scroll value, once a real height has been measured, it asks page JavaScript
 * to map the anchor id and its viewport offset to a CSS scroll target. The target is scaled to
 * pixels, clamped and applied in the view model's scope while isRestoringScroll is raised.
 * Afterwards the pending restore targets are cleared and the current anchor is captured again.
 */
package fr.talbetra.qinqo.ui.interactivite.gameplay

import android.util.Log
import android.webkit.WebView
import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.Density
import androidx.lifecycle.viewModelScope
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import org.json.JSONObject

class ContentHeightCollector(
    private val hauteurMinWebPx: Int,
    private val anchor: Pair<String?, Float>,
    private val density: Density,
    private val web: WebView,
    private val contentHeightPx: MutableState<Int>,
    private val viewModel: QinqoViewModel?,
    private val scrollState: ScrollState,
    private val isRestoringScroll: MutableState<Boolean>,
    private val pendingFraction: MutableState<Float?>,
    private val pendingAnchor: MutableState<Pair<String?, Float>?>,
    private val docId: String,
    private val webRef: MutableState<WebView?>
): FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // A range of 1 or less is ignored, so restoration waits for a real scroll range.
        if (value <= 1) return
        // The bridge never reports less than the floor, so exceeding it means the page has
        // actually been measured.
        if (contentHeightPx.value > hauteurMinWebPx) {
            val (anchorId, viewportY) = anchor
            val deltaPx = 100f
            // A fixed 100 device-pixel delta is converted to CSS pixels for the script, e.g. 40 at
            // density 2.5.
            val deltaCss = deltaPx / density.density

            // l'identifiant est échappé pour former un littéral JS valide
            val js = "window.qinqoGetScrollForAnchorAtViewportY && " +
                    "window.qinqoGetScrollForAnchorAtViewportY(${JSONObject.quote(anchorId)}, $viewportY, $deltaCss);"

            // If the function is missing, the && expression yields a non-numeric result, parsing
            // fails, and the callback returns without scrolling.
            web.evaluateJavascript(js) { result ->
                val targetCssScroll = result
                    ?.removeSurrounding("\"")
                    ?.toFloatOrNull() ?: return@evaluateJavascript

                // Example: 300.4 CSS at density 2.5 gives 751 px, truncated and then clamped to
                // 0..value.
                val targetScrollPx = (targetCssScroll * density.density)
                    .toInt()
                    .coerceIn(0, value)

                // With a null view model nothing is scrolled and the pending targets stay set.
                viewModel?.viewModelScope?.launch {
                    isRestoringScroll.value = true
                    try {
                        try {
                            scrollState.scrollTo(targetScrollPx)

                            Log.d("DocScroll",
                                "restore anchor=$anchorId delta=$deltaCss targetCss=$targetCssScroll targetPx=$targetScrollPx max=$value"
                            )
                        } finally {
                            // These are cleared even if scrollTo throws.
                            pendingFraction.value = null
                            pendingAnchor.value = null
                        }

                        // le drapeau de restauration reste levé encore 500 ms
                        delay(500)
                    } finally {
                        // The flag is lowered even on cancellation during the delay. In that case
                        // the capture below is not reached.
                        isRestoringScroll.value = false
                    }

                    captureCurrentAnchor(
                        docId,
                        viewModel,
                        scrollState,
                        density,
                        webRef.value,
                        "after-anchor-restore"
                    )
                }
            }
        }
    }
}

/*
 * Turns a height reported from JavaScript, in CSS pixels, into device pixels and applies it on the
 * UI thread to both the WebView layout and the shared Compose state.
 */
package fr.talbetra.qinqo.composables

import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.compose.runtime.MutableState
import kotlin.math.roundToInt

/**
 * Pont JS→Android pour remonter la hauteur réelle de la page HTML.
 */
class CreditsHeightBridge(
    private val density: Float,
    private val webView: WebView,
    private val contentHeightPx: MutableState<Int>
) {
    @JavascriptInterface
    fun onHeightChanged(cssPxString: String) {
        // Input that does not parse as a float is dropped with no update.
        val cssPx = cssPxString.toFloatOrNull() ?: return
        // For example, 1200.4 CSS px at density 2.5 gives 3001 px.
        val px = (cssPx * density).roundToInt()
        webView.post {
            webView.layoutParams = webView.layoutParams?.apply { height = px } ?: webView.layoutParams
            contentHeightPx.value = px
        }
    }
}

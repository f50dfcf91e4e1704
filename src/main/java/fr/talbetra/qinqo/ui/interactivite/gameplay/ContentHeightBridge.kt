/*
 * Receives the page's content height in CSS pixels from JavaScript, converts it to device pixels
 * with a floor of hauteurMinWebPx, and publishes it to shared Compose state.
 */
package fr.talbetra.qinqo.ui.interactivite.gameplay

import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.compose.runtime.MutableState
import kotlin.math.roundToInt

class ContentHeightBridge(
    private val density: Float,
    private val hauteurMinWebPx: Int,
    private val webView: WebView,
    private val contentHeightPx: MutableState<Int>
) {
    @JavascriptInterface
    fun onHeightChanged(cssPxString: String) {
        val cssPx = cssPxString.toFloatOrNull() ?: return
        // Example: "412.5" at density 2 gives 825 px. Unparsable input is ignored.
        val newHeightPx = (cssPx * density).roundToInt().coerceAtLeast(hauteurMinWebPx)

        // JavaScript interface calls arrive off the main thread, so the state write is posted to
        // the view. Equal values are skipped.
        webView.post {
            if (contentHeightPx.value != newHeightPx) {
                contentHeightPx.value = newHeightPx
                Log.d("DocScroll", "Hauteur HTML mesurée : $newHeightPx px")
            }
        }
    }
}

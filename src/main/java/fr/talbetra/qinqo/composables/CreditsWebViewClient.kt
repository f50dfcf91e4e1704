/*
 * After each page finishes loading, injects a script that sends the document height to the bridge
 * registered as AndroidHeight and blocks text selection and the touch callout.
 */
package fr.talbetra.qinqo.composables

import android.webkit.WebView
import android.webkit.WebViewClient

class CreditsWebViewClient(private val webView: WebView) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        // The height is the largest of the body and root scroll and offset heights. It is sent at
        // once, after 0, 200 and 800 ms, on load, and on each resize where ResizeObserver exists.
        // Any selection is cleared on every selectionchange.
        val js = """
            (function(){
              function report(){
                var h = Math.max(
                  document.body.scrollHeight, document.documentElement.scrollHeight,
                  document.body.offsetHeight, document.documentElement.offsetHeight
                );
                if (window.AndroidHeight && window.AndroidHeight.onHeightChanged) {
                  window.AndroidHeight.onHeightChanged(String(h));
                }
              }
              window.addEventListener('load', report);
              try { new ResizeObserver(report).observe(document.documentElement); } catch(e){}
              setTimeout(report,0); setTimeout(report,200); setTimeout(report,800); report();

              var css='*{-webkit-user-select:none;user-select:none;-webkit-touch-callout:none}';
              var s=document.createElement('style'); s.type='text/css'; s.appendChild(document.createTextNode(css));
              document.head.appendChild(s);
              document.addEventListener('selectionchange', function(){
                var sel = window.getSelection && window.getSelection();
                if (sel && sel.removeAllRanges) sel.removeAllRanges();
              }, {passive:true});
            })();
        """.trimIndent()
        // The null callback discards the script's return value.
        webView.evaluateJavascript(js, null)
    }
}

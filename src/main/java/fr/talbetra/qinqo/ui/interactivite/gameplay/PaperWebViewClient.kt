/*
 * Sets up a loaded document once the page has finished. It keeps the Compose height state up to
 * date from both native WebView measurements and page-side reports. It injects scripts that block
 * text selection and turn taps on `[data-qinqois]` and `[data-sortilege]` elements into calls on
 * `AndroidQinqo`. It also marks enchantments already known from a JSON list. `webRef` decides
 * which WebView may still write the height, and `contentHeightPx` only ever grows from the native
 * measurements.
 */
package fr.talbetra.qinqo.ui.interactivite.gameplay

import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.runtime.MutableState

import kotlin.math.roundToInt

/**
 * `knownSortilegesJson` is placed verbatim into page script as a `Set` constructor argument, so it
 * must be a JavaScript array literal such as ["a","b"]; `hauteurMinWebPx` is the smallest height
 * ever reported natively.
 */
internal class PaperWebViewClient(
    private val webView: WebView,
    private val knownSortilegesJson: String,
    private val hauteurMinWebPx: Int,
    private val webRef: MutableState<WebView?>,
    private val contentHeightPx: MutableState<Int>
) : WebViewClient() {
    /**
     * The order here matters: native measurements are scheduled first, then the scripts are
     * injected in turn. The sortilege marking runs before the enchantment click handler, so the
     * known-name set already exists when clicks start.
     */
    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)

        // Mesures natives différées, tant que cette WebView reste la référence courante
        view?.let { targetWebView ->
            listOf(200L, 800L, 1800L).forEach { delay ->
                targetWebView.postDelayed({
                    // A delayed task skips its write if this WebView has since been replaced in
                    // `webRef`, so an old page cannot change the current height.
                    if (webRef.value === targetWebView) {
                        // `contentHeight` is in CSS pixels and `scale` converts it to screen
                        // pixels: 1 000 × 2.5 gives 2 500; with a 600 px minimum the result stays
                        // 2 500, and 200 × 2.5 = 500 is raised to 600.
                        val real = kotlin.math.max(
                            (targetWebView.contentHeight * targetWebView.scale).roundToInt(),
                            hauteurMinWebPx
                        )

                        // The height only increases, so a later, smaller measurement never shrinks
                        // the area.
                        if (real > contentHeightPx.value) {
                            contentHeightPx.value = real
                            Log.d("DocScroll", "Mesure WebView native : $real px")
                        }
                    }
                }, delay)
            }
        }

        // Computes the page height as the largest of the body and root scroll and offset heights
        // and every visible element's bottom plus scroll offset, adds the body's bottom margin and
        // rounds up to at least 1. It sends the result as a string to
        // `AndroidHeight.onHeightChanged`, if that object is present. It reports on load, on
        // resize and on DOM changes, at fixed delays up to 5 s, once fonts are ready and
        // immediately.
        webView.evaluateJavascript(
            """
                (function(){
                  function realContentHeight(){
                      var body = document.body;
                      var root = document.documentElement;
                      if (!body || !root) return 1;
                    
                      var h = Math.max(
                        body.scrollHeight || 0,
                        root.scrollHeight || 0,
                        body.offsetHeight || 0,
                        root.offsetHeight || 0
                      );
                    
                      var nodes = body.querySelectorAll('*');
                      for (var i = 0; i < nodes.length; i++) {
                        var r = nodes[i].getBoundingClientRect();
                        if (r.height > 0) h = Math.max(h, r.bottom + window.scrollY);
                      }
                    
                      var margin = parseFloat(getComputedStyle(body).marginBottom) || 0;
                      return Math.max(1, Math.ceil(h + margin));
                    }

                  function report(){
                    var h = realContentHeight();

                    if (window.AndroidHeight && window.AndroidHeight.onHeightChanged) {
                      window.AndroidHeight.onHeightChanged(String(h));
                    }
                  }

                  window.addEventListener('load', report);

                  try {
                    new ResizeObserver(report).observe(document.body);
                  } catch(e) {}

                  try {
                    new MutationObserver(report).observe(document.body, {
                      childList: true,
                      subtree: true,
                      attributes: true,
                      characterData: true
                    });
                  } catch(e) {}

                  setTimeout(report, 0);
                    setTimeout(report, 100);
                    setTimeout(report, 300);
                    setTimeout(report, 800);
                    setTimeout(report, 1500);
                    setTimeout(report, 3000);
                    setTimeout(report, 5000);
                    
                    if (document.fonts && document.fonts.ready) {
                      document.fonts.ready.then(report);
                    }
                    
                    report();
                })();
            """.trimIndent(),
            null
        )
        // Adds a style that turns off selection and the touch callout everywhere, sets the same on
        // the root element, and empties any selection that still appears on each
        // `selectionchange`.
        webView.evaluateJavascript(
            """
        (function(){
          var css = '*{-webkit-user-select:none;user-select:none;-webkit-touch-callout:none}';
          var s = document.createElement('style');
          s.type='text/css'; s.appendChild(document.createTextNode(css));
          document.head.appendChild(s);
          // double sécurité : forcer sur le root
          document.documentElement.style.webkitUserSelect='none';
          document.documentElement.style.userSelect='none';
          document.documentElement.style.webkitTouchCallout='none';
          // si quelque chose essaie d'appeler getSelection(), on vide
          document.addEventListener('selectionchange', function(){
            var sel = window.getSelection && window.getSelection();
            if (sel && sel.removeAllRanges) sel.removeAllRanges();
          }, {passive:true});
        })();
        """.trimIndent(), null
        )

        // Installs once per page, guarded by a window flag. It uses a capture-phase click listener
        // that finds the nearest `[data-qinqois]` ancestor, trims its token and normalizes line
        // breaks, while inner spaces are left for the Kotlin side to strip. It greys the element
        // for 450 ms with a style added once by id, then calls `onPickupExpression`.
        // `stopPropagation` does not stop other capture listeners on `document` itself, so the
        // enchantment handler still runs for an element inside both.
        webView.evaluateJavascript(
            """
                (function(){
                  if (window.__qinqoisExpressionClickInstalled__) return;
                  window.__qinqoisExpressionClickInstalled__ = true;

                  function normalizeToken(text){
                    return String(text || '')
                      .replace(/\r\n/g, '\n')
                      .replace(/\r/g, '\n')
                      .trim();
                  }

                  function installQinqoTapStyle() {
                  if (document.getElementById('qinqo-tap-style')) return;

                  var s = document.createElement('style');
                  s.id = 'qinqo-tap-style';
                  s.type = 'text/css';
                  s.appendChild(document.createTextNode(
                    'html, body, [data-qinqois], [data-qinqois] * {' +
                      '-webkit-tap-highlight-color: rgba(0,0,0,0) !important;' +
                      'tap-highlight-color: rgba(0,0,0,0) !important;' +
                      'outline: none !important;' +
                      'box-shadow: none !important;' +
                    '}' +

                    '[data-qinqois], [data-qinqois] * {' +
                      'background: transparent !important;' +
                      'background-color: transparent !important;' +
                    '}' +

                    '.qinqo-tapped, .qinqo-tapped * {' +
                      'color: rgba(80,80,80,0.65) !important;' +
                      '-webkit-text-fill-color: rgba(80,80,80,0.65) !important;' +
                      'background: transparent !important;' +
                      'background-color: transparent !important;' +
                      'outline: none !important;' +
                      'box-shadow: none !important;' +
                      'border-color: transparent !important;' +
                    '}' +

                    '.qinqo-tapped::selection, .qinqo-tapped *::selection {' +
                      'background: transparent !important;' +
                    '}'
                  ));
                  document.head.appendChild(s);
                }
                    
                    function markPicked(host) {
                      try {
                        installQinqoTapStyle();
                    
                        host.classList.add('qinqo-tapped');
                    
                        setTimeout(function() {
                          host.classList.remove('qinqo-tapped');
                        }, 450);
                      } catch(e) {}
                    }

                  document.addEventListener('click', function(event) {
                    var host = event.target && event.target.closest
                      ? event.target.closest('[data-qinqois]')
                      : null;

                    if (!host) return;

                    var token = normalizeToken(host.getAttribute('data-qinqois'));
                    if (!token) return;

                    markPicked(host);

                    if (window.AndroidQinqo && AndroidQinqo.onPickupExpression) {
                      AndroidQinqo.onPickupExpression(token);
                    }

                    event.preventDefault();
                    event.stopPropagation();
                  }, true);
                })();
            """.trimIndent(),
            null
        )


        // Rebuilds the known-name set from the JSON each time the page finishes loading. It then
        // sets or clears the `sortilege-connu` class and attribute on every `[data-sortilege]`
        // element by trimmed name. The refresh function is exposed on `window` so later code can
        // re-apply the marks after the set changes.
        val script = """
(function(){
  window.__qinqoKnownSortileges = new Set($knownSortilegesJson);

  function normalizeName(s) {
    return String(s || '').trim();
  }

  function refreshKnownSortileges() {
    document.querySelectorAll('[data-sortilege]').forEach(function(el) {
      var nom = normalizeName(el.getAttribute('data-sortilege'));
      if (!nom) return;

      if (window.__qinqoKnownSortileges.has(nom)) {
        el.classList.add('sortilege-connu');
        el.setAttribute('data-sortilege-connu', 'true');
      } else {
        el.classList.remove('sortilege-connu');
        el.removeAttribute('data-sortilege-connu');
      }
    });
  }

  refreshKnownSortileges();

  window.__qinqoRefreshKnownSortileges = refreshKnownSortileges;
})();
    """.trimIndent()

        // Must run before the click handler below, which only falls back to an empty set if this
        // one is missing.
        webView.evaluateJavascript(script, null)


        // Installs once per page. A click inside a `[data-sortilege]` element adds its trimmed
        // name to the known set and marks only that element, not others with the same name. It
        // then calls `onEnchantementClick`, and any script error is swallowed. It does not call
        // `preventDefault`, so the click's default action still happens.
        webView.evaluateJavascript(
            """
        (function(){
          if (window.__qinqoEnchantementsInstalled__) return;
          window.__qinqoEnchantementsInstalled__ = true;

          function findEnchantementTarget(el) {
            if (!el || !el.closest) return null;
            return el.closest('[data-sortilege]');
          }

          document.addEventListener('click', function(e) {
            var target = findEnchantementTarget(e.target);
            if (!target) return;

            var nom = String(target.getAttribute('data-sortilege') || '').trim();
            if (!nom) return;

            try {
              if (!window.__qinqoKnownSortileges) {
                window.__qinqoKnownSortileges = new Set();
              }

              window.__qinqoKnownSortileges.add(nom);
              target.classList.add('sortilege-connu');
              target.setAttribute('data-sortilege-connu', 'true');

              if (window.AndroidQinqo && AndroidQinqo.onEnchantementClick) {
                AndroidQinqo.onEnchantementClick(String(nom));
              }
            } catch(err) {}
          }, true);
        })();
        """.trimIndent(),
            null
        )
    }
}

/*
 * Shows an HTML document on a repeating paper background, and offers a paper-styled note editor
 * built on the same scrolling container. The viewer adds a font-scale CSS variable and an
 * anchoring script to the HTML, then loads it into a WebView. The page reports its own height, the
 * WebView takes that height, and the outer Compose ScrollState does all the scrolling. On each
 * load it restores the reading position, first from a saved text-block anchor and otherwise from a
 * fraction of the scroll range. While the user scrolls, it saves the pixel position and the
 * current anchor to the view model; isRestoringScroll and pendingAnchor hold those saves back
 * while a restore is pending.
 */
package fr.talbetra.qinqo.ui.interactivite.gameplay

import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.focusTarget
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reading position comes in two forms. An anchor id plus a CSS-pixel offset survives reflow after
 * rotation or font changes; a fraction of maxValue is used when no anchor is given or found. An
 * anchor, when provided, takes priority, and a fraction of 0 or below means no fractional restore.
 */
@Composable
fun PaperHtmlViewer(
    html: String,
    baseUrl: String,
    @DrawableRes paperRes: Int,
    modifier: Modifier = Modifier,
    viewModel: QinqoViewModel? = null,
    navController: QinqoNavController? = null,
    docId: String? = null,
    onPickupChar: ((Char) -> Unit)? = null,
    onPickupGesture: ((String) -> Unit)? = null,
    scrollState: ScrollState,
    initialTargetFraction: Float = 0f,
    initialAnchorId: String? = null,
    initialAnchorDeltaCss: Float = 0f,
    orientationKey: Int = 0,
    onInitialFractionConsumed: (() -> Unit)? = null,
    fontScale: Float = 1f,
    knownSortilegeNames: List<String> = emptyList()
) {
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current

    val screenWidthDp = configuration.screenWidthDp
    val screenHeightDp = configuration.screenHeightDp

    val screenHeightPx = with(density) { screenHeightDp.dp.roundToPx() }
        .coerceAtLeast(1)

    // Placeholder height used until the page reports its own: the smaller of the screen height and
    // 320 dp, e.g. 880 px at density 2.75 on a 2000 px screen.
    val initialHeightPx = minOf(
        screenHeightPx,
        with(density) { 320.dp.roundToPx() }
    )

    // Device-pixel height of the page, written from the JavaScript height bridge; both restore
    // effects are keyed on it, so they retry whenever it changes.
    var contentHeightPx by remember { mutableStateOf(1) }
    // Held as state so that assigning it in the AndroidView factory relaunches the load effect,
    // which is keyed on it; the first run of that effect sees null and loads nothing.
    var webRef by remember { mutableStateOf<WebView?>(null) }
    var isRestoringScroll by remember { mutableStateOf(false) }
    // Stays false until the loaded page has reported its height, which keeps the fractional
    // restore from using the placeholder height.
    var heightReported by remember { mutableStateOf(false) }

    // Keyed on the document, so a new html or baseUrl starts with nothing pending until the load
    // effect fills it in.
    var pendingAnchor by remember(html, baseUrl) {
        mutableStateOf<Pair<String, Float>?>(null)
    }

    var pendingFraction by remember(html, baseUrl) {
        mutableStateOf<Float?>(null)
    }

    var lastPickupMs by remember { mutableStateOf(0L) }

    // Runs for each new document, WebView, font scale or screen size: it re-arms the pending
    // restore from the initial parameters, drops back to the placeholder height and reloads the
    // page.
    LaunchedEffect(html, baseUrl, webRef, fontScale, screenWidthDp, screenHeightDp) {
        pendingAnchor = initialAnchorId?.let { anchorId ->
            anchorId to initialAnchorDeltaCss
        }

        // Only one restore path is armed at a time; when an anchor is given, the fraction stays
        // null until the anchor lookup reports that the element is missing.
        pendingFraction = when {
            pendingAnchor != null -> null
            initialTargetFraction > 0f -> initialTargetFraction
            else -> null
        }

        // Forgetting the old height stops the previous layout's maxValue from being used to
        // restore the new page.
        contentHeightPx = initialHeightPx
        heightReported = false

        // The font-scale style goes in first; the anchoring script is then added before the
        // closing body tag.
        val scaledHtml = injectQinqoFontScale(html, fontScale)

        webRef?.loadDataWithBaseURL(
            baseUrl,
            injectQinqoAnchors(scaledHtml),
            "text/html",
            "utf-8",
            null
        )
    }

    /*
     * Restauration par ancre DOM.
     * Relancée quand contentHeightPx ou l'ancre en attente change.
     */
    LaunchedEffect(contentHeightPx, pendingAnchor) {
        // Nothing to do without a pending anchor or a WebView; the effect restarts when either of
        // its keys changes.
        val anchor = pendingAnchor ?: return@LaunchedEffect
        val web = webRef ?: return@LaunchedEffect

        // Each new positive maxValue triggers one lookup; once the anchor is cleared, the key
        // change cancels this collector.
        snapshotFlow { scrollState.maxValue }.collect {
            // Zero means the content does not yet overflow the viewport, so no position can be
            // reached yet.
            if (it <= 0) {
                Log.d("DocScroll", "pendingAnchor waiting maxValue=$it anchor=$anchor content=$contentHeightPx")
                return@collect
            }

            Log.d(
                "DocScroll",
                "pendingAnchor tentative anchor=$anchor max=$it content=$contentHeightPx"
            )

            // Prefers the viewport-relative lookup, which also receives captureCurrentAnchor's 100 px probe in CSS px, and
            // falls back to the plain lookup. If neither function exists, 'NO_FUNCTION' comes
            // back, does not parse as a number, and leaves the anchor pending.
            web.evaluateJavascript(
                """
                    window.qinqoGetScrollForAnchorAtViewportY
                        ? window.qinqoGetScrollForAnchorAtViewportY(
                            ${JSONObject.quote(anchor.first)},
                            ${anchor.second},
                            ${100f / density.density}
                        )
                        : (
                            window.qinqoGetScrollForAnchor
                                ? window.qinqoGetScrollForAnchor(
                                    ${JSONObject.quote(anchor.first)},
                                    ${anchor.second}
                                )
                                : 'NO_FUNCTION'
                        );
                """.trimIndent()
            ) { raw ->
                val value = raw
                    .removeSurrounding("\"")
                    .replace("\\\"", "\"")

                Log.d(
                    "DocScroll",
                    "anchor scroll result anchor=$anchor raw=$raw cleaned=$value"
                )

                // The lookup functions return String(number), so evaluateJavascript yields a
                // quoted JSON string such as "412.5", which the cleaning above reduces to 412.5.
                val target = value.toDoubleOrNull()

                if (target != null && target.isFinite() && target >= 0) {
                    // CSS px back to device px, truncated to whole pixels and clamped to the current maxValue, because the
                    // page may still be shorter than the saved position.
                    val scrollTarget = (target * density.density).toInt().coerceAtMost(it)
                    // While this is set, onScroll neither saves positions nor captures anchors.
                    isRestoringScroll = true
                    // Clearing both pending values ends this restore and also keeps the fractional
                    // effect from running afterwards.
                    pendingAnchor = null
                    pendingFraction = null

                    // Saves the restored position with the current range, so it is recorded even
                    // though onScroll skips it.
                    if (docId != null && viewModel != null && it > 0) {
                        viewModel.rememberRuntimeScrollForDoc(docId, scrollTarget, it)
                    }
                    android.util.Log.d(
                        "DocScroll",
                        "restore anchor possible anchor=$anchor target=$target scrollTarget=$scrollTarget content=$contentHeightPx max=$it scrollState.value=${scrollState.value}"
                    )
                    // Le rappel JS n'est pas suspendu : on applique le delta directement.
                    scrollState.dispatchRawDelta((scrollTarget - scrollState.value).toFloat())
                    isRestoringScroll = false
                } else {
                    // A non-number result leaves the anchor pending, so 'NO_FUNCTION' is retried
                    // at the next maxValue change.
                    Log.d("DocScroll", "haut scroll == IMPOSSIBLE en portrait")
                    isRestoringScroll = false
                    // A JavaScript null comes back as the text null when no element carries the
                    // anchor id. The anchor is then dropped, and the fraction path is armed
                    // instead if an initial fraction was given.
                    if (value == "null") {
                        pendingAnchor = null
                        pendingFraction = if (initialTargetFraction > 0f) initialTargetFraction else null
                    }
                }
            }
        }
    }

    /*
     * Fallback proportionnel.
     * Ignoré tant qu'une ancre DOM est en attente.
     */
    LaunchedEffect(contentHeightPx, pendingFraction, pendingAnchor) {
        // The anchor path has priority; this effect is relaunched when pendingAnchor becomes null.
        if (pendingAnchor != null) return@LaunchedEffect

        val fraction = pendingFraction ?: return@LaunchedEffect

        // Reports 0 until the page height is known, so the fraction is applied to the real range
        // and not to the placeholder's.
        snapshotFlow { if (heightReported) scrollState.maxValue else 0 }.collect {
            if (it <= 0) return@collect

            isRestoringScroll = true

            // Example: fraction 0.25 with maxValue 3200 gives 800; the cap keeps fractions above 1
            // inside the range.
            val scrollTarget = (fraction * it)
                .toInt()
                .coerceAtMost(it)

            if (docId != null && viewModel != null) {
                viewModel.rememberRuntimeScrollForDoc(docId, scrollTarget, it)
            }
            scrollState.scrollTo(scrollTarget)

            pendingFraction = null
            // Tells the caller that the initial fraction has been applied.
            onInitialFractionConsumed?.invoke()

            isRestoringScroll = false
        }
    }

    /*
     * Petit marqueur technique : journalise le changement d'orientation.
     */
    LaunchedEffect(orientationKey) {
        Log.d(
            "DocScroll",
            "orientation changed orientationKey=$orientationKey anchor=$initialAnchorId fraction=$initialTargetFraction"
        )
    }


    // Serialized into a JavaScript array literal, and recomputed only when the list changes.
    val knownSortilegesJson = remember(knownSortilegeNames) {
        JSONArray(knownSortilegeNames).toString()
    }
    // The WebViewClient is created once in the factory, so it reads the list through this state to
    // get the latest value at every page finish.
    val knownSortilegesJsonState = rememberUpdatedState(knownSortilegesJson)

    PaperScrollContainer(
        imageRes = paperRes,
        modifier = modifier,
        contentPadding = PaddingValues(0.dp),
        scrollState = scrollState,
        onScroll = { value, max ->
            if (docId == "Mot de Félicien") {
                android.util.Log.d(
                    "DocScroll",
                    "Mot de Félicien : pos=$value max=$max hauteur=$contentHeightPx"
                )
            }
            if (!isRestoringScroll && pendingAnchor == null && docId != null && viewModel != null && max > 0) {
                viewModel.rememberRuntimeScrollForDoc(docId, value, max)

                // Runs an asynchronous JavaScript lookup on each recorded scroll change.
                captureCurrentAnchor(
                    docId = docId,
                    viewModel = viewModel,
                    scrollState = scrollState,
                    density = density,
                    webRef = webRef,
                    reason = "on-scroll"
                )
            }
        }
    ) {
        AndroidView(
            factory = { ctx ->
                val displayDensity = ctx.resources.displayMetrics.density

                WebView(ctx).apply {
                    // Triggers the load effect, which is keyed on webRef.
                    webRef = this
                    // Transparent, so the paper drawn by the container shows through the page.
                    setBackgroundColor(0)
                    // The WebView is given its full content height, so the outer verticalScroll
                    // scrolls the document, not the WebView.
                    isVerticalScrollBarEnabled = false
                    overScrollMode = View.OVER_SCROLL_NEVER

                    settings.javaScriptEnabled = true
                    settings.loadsImagesAutomatically = true
                    settings.domStorageEnabled = false
                    settings.builtInZoomControls = false
                    settings.displayZoomControls = false
                    isLongClickable = false

                    isLongClickable = false

                    isHapticFeedbackEnabled = false
                    // Returning true consumes long presses; together with the cleared context
                    // menu, a long press brings up no selection or menu.
                    setOnLongClickListener { true }

                    setOnCreateContextMenuListener { menu, _, _ ->
                        menu?.clear()
                    }

                    // Lets the parent scroll container keep intercepting drags; returning false
                    // leaves the WebView its normal touch handling.
                    setOnTouchListener { v, _ ->
                        v.parent?.requestDisallowInterceptTouchEvent(false)
                        false
                    }

                    addJavascriptInterface(
                        object {
                            @JavascriptInterface
                            fun onHeight(heightCss: Float) {
                                // Converts CSS pixels to device pixels, e.g. 1500 CSS px at
                                // density 2.75 gives 4125 px. Bridge methods are called off the
                                // main thread, so the state update is posted to the view's thread.
                                val heightPx = (heightCss * displayDensity).toInt()
                                post {
                                    contentHeightPx = heightPx
                                    heightReported = true
                                }
                            }
                        },
                        "AndroidHeight"
                    )

                    addJavascriptInterface(
                        object {
                            @JavascriptInterface
                            fun pickupChar(value: String?) {
                                // Only the first character is passed on, and null or empty input
                                // is ignored. Unlike onHeight, these callbacks run directly on the
                                // bridge thread.
                                val char = value?.firstOrNull() ?: return
                                lastPickupMs = System.currentTimeMillis()
                                onPickupChar?.invoke(char)
                            }

                            @JavascriptInterface
                            fun pickupGesture(value: String?) {
                                if (value.isNullOrBlank()) return
                                lastPickupMs = System.currentTimeMillis()
                                onPickupGesture?.invoke(value)
                            }
                        },
                        "AndroidQinqo"
                    )

                    webViewClient = object : WebViewClient() {
                        override fun onPageFinished(view: WebView?, url: String?) {
                            super.onPageFinished(view, url)
                            // After each load, publishes the known names to the page and reports
                            // the document's scroll height once. That report is what sets
                            // contentHeightPx and heightReported.
                            view?.evaluateJavascript(
                                "window.qinqoKnownSortileges = ${knownSortilegesJsonState.value}; AndroidHeight.onHeight(document.documentElement.scrollHeight);",
                                null
                            )
                        }
                    }
                }
            },
            update = { web ->
                webRef = web
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(
                    with(density) {
                        // Never shorter than the placeholder height, even for a page reported
                        // shorter than that.
                        contentHeightPx
                            .coerceAtLeast(initialHeightPx)
                            .toDp()
                    }
                )
        )
    }
}

/**
 * Defines the CSS variable --qinqo-font-scale; the page's own styles decide what it changes. The
 * scale is clamped, so 3.0 becomes 2.5 and 0.2 becomes 0.5.
 */
private fun injectQinqoFontScale(html: String, fontScale: Float): String {
    val safeScale = fontScale.coerceIn(0.5f, 2.5f)

    val css = """
        <style>
          :root {
            --qinqo-font-scale: $safeScale;
          }
        </style>
    """.trimIndent()

    // replace inserts the style before every closing head tag, in any letter case; when there is
    // none, the style is prepended to the document.
    return if (html.contains("</head>", ignoreCase = true)) {
        html.replace("</head>", "$css</head>", ignoreCase = true)
    } else {
        css + html
    }
}

/**
 * The script tags each p, heading, li and blockquote that has non-empty text as qinqo-anchor-N. It
 * counts only non-empty blocks in document order and keeps existing tags, so ids stay the same
 * across reloads of the same content. Every lookup re-runs the tagging first. qinqoGetTopAnchor
 * returns the first tagged block whose bottom lies at least 4 CSS px below the probe line, with
 * deltaCss as its top minus that line. The restore functions invert this: top minus delta minus
 * yCss, floored at 0.
 */
private fun injectQinqoAnchors(html: String): String {
    val script = """
        <script>
        (function() {
          function installQinqoAnchors() {
            var selector = 'p, h1, h2, h3, h4, h5, h6, li, blockquote';
            var nodes = Array.prototype.slice.call(document.querySelectorAll(selector));

            var index = 0;
            nodes.forEach(function(el) {
              var text = (el.innerText || el.textContent || '').trim();
              if (!text) return;

              if (!el.dataset.qinqoAnchor) {
                var id = 'qinqo-anchor-' + index;
                el.dataset.qinqoAnchor = id;
                el.setAttribute('data-qinqo-anchor', id);
              }

              index++;
            });
          }

          function setCurrentAnchor(anchorId) {
              // Debug visuel désactivé.
            }
          
          window.qinqoGetAnchorAtViewportY = function(yCss) {
            installQinqoAnchors();

            var nodes = Array.prototype.slice.call(
              document.querySelectorAll('[data-qinqo-anchor]')
            );

            var best = null;

            for (var i = 0; i < nodes.length; i++) {
              var el = nodes[i];
              var rect = el.getBoundingClientRect();

              if (rect.bottom >= yCss) {
                best = {
                  anchorId: el.getAttribute('data-qinqo-anchor'),
                  deltaCss: rect.top - yCss,
                  top: rect.top,
                  bottom: rect.bottom,
                  yCss: yCss
                };
                break;
              }
            }

            if (best) {
              setCurrentAnchor(best.anchorId);
            } else {
              setCurrentAnchor('no-anchor y=' + yCss);
            }

            return best ? JSON.stringify(best) : null;
          };

          window.qinqoGetTopAnchor = function(scrollCss) {
  installQinqoAnchors();

  var nodes = Array.prototype.slice.call(
    document.querySelectorAll('[data-qinqo-anchor]')
  );

  var best = null;

  for (var i = 0; i < nodes.length; i++) {
    var el = nodes[i];
    var rect = el.getBoundingClientRect();

    var top = rect.top + window.scrollY;
    var bottom = rect.bottom + window.scrollY;

    if (bottom >= scrollCss + 4) {
      best = {
        anchorId: el.getAttribute('data-qinqo-anchor'),
        deltaCss: top - scrollCss,
        top: top,
        bottom: bottom,
        scrollCss: scrollCss
      };
      break;
    }
  }

  if (best) {
    setCurrentAnchor(best.anchorId);
  } else {
    setCurrentAnchor('no-anchor scroll=' + scrollCss);
  }

  return best ? JSON.stringify(best) : null;
};
window.qinqoGetScrollForAnchorAtViewportY = function(anchorId, deltaCss, yCss) {
  installQinqoAnchors();

  var el = document.querySelector('[data-qinqo-anchor="' + anchorId + '"]');
  if (!el) return null;

  var rect = el.getBoundingClientRect();

  // rect.top est la position actuelle de l'ancre dans le document WebView.
  // On veut qu'elle revienne à yCss + deltaCss dans le viewport Compose.
  var currentTopCss = rect.top;
  var targetScrollCss = currentTopCss - deltaCss - yCss;

  if (targetScrollCss < 0) targetScrollCss = 0;

  setCurrentAnchor(anchorId);

  return String(targetScrollCss);
};

          window.qinqoGetScrollForAnchor = function(anchorId, deltaCss) {
  installQinqoAnchors();

  var el = document.querySelector('[data-qinqo-anchor="' + anchorId + '"]');
  if (!el) return null;

  var rect = el.getBoundingClientRect();
  var top = rect.top + window.scrollY;

  var targetCss = top - deltaCss;

  if (targetCss < 0) targetCss = 0;

  setCurrentAnchor(anchorId);

  return String(targetCss);
};

          installQinqoAnchors();
        })();
        </script>
    """.trimIndent()

    // Inserted before every closing body tag, so the blocks already exist when the script tags
    // them; when there is none, the script is appended at the end.
    return if (html.contains("</body>", ignoreCase = true)) {
        html.replace("</body>", "$script</body>", ignoreCase = true)
    } else {
        html + script
    }
}

internal fun captureCurrentAnchor(
    docId: String?,
    viewModel: QinqoViewModel?,
    scrollState: ScrollState,
    density: Density,
    webRef: WebView?,
    reason: String
) {
    val web = webRef

    if (web == null) {
        android.util.Log.d("DocScroll", "captureCurrentAnchor($reason): webRef null")
        return
    }

    if (docId == null || viewModel == null) {
        return
    }

    if (scrollState.maxValue <= 0) {
        android.util.Log.d("DocScroll", "captureCurrentAnchor($reason): max <= 0")
        return
    }

    // Example at density 2: a scroll of 800 px puts the probe at 450 CSS px, and a block whose top
    // is at 440 gets deltaCss -10. On restore, yCss is 50 and the target is 440 + 10 - 50 = 400
    // CSS px, which is 800 px again.
    val docY = scrollState.value + 100f
    val scrollCss = docY / density.density

    web.evaluateJavascript(
        "window.qinqoGetTopAnchor ? window.qinqoGetTopAnchor($scrollCss) : 'NO_FUNCTION';"
    ) { raw ->
        if (raw == null) return@evaluateJavascript

        // The JSON.stringify result arrives as a JSON-quoted string; stripping the outer quotes
        // and unescaping the inner ones yields an object literal for JSONObject.
        val cleaned = raw
            .removeSurrounding("\"")
            .replace("\\\"", "\"")

        // NO_FUNCTION means the script is not installed yet; null means no block reaches below the
        // probe line.
        if (cleaned == "NO_FUNCTION" || cleaned == "null" || cleaned.isBlank()) {
            android.util.Log.d("DocScroll", "captureCurrentAnchor($reason): unusable raw=$cleaned")
            return@evaluateJavascript
        }

        try {
            val json = JSONObject(cleaned)

            // optString yields an empty id when the field is missing, which the blank check below
            // drops; a missing deltaCss counts as 0.
            val anchorId = json.optString("anchorId")
            val deltaCss = json.optDouble("deltaCss", 0.0).toFloat()

            if (anchorId.isNotBlank()) {
                viewModel.rememberRuntimeAnchorForDoc(docId, anchorId, deltaCss)
            }
        } catch (e: Exception) {
            // Malformed results are logged and ignored, leaving the previously saved anchor in
            // place.
            android.util.Log.e(
                "DocScroll",
                "captureCurrentAnchor($reason) parse error raw=$cleaned",
                e
            )
        }
    }
}

/**
 * Editable note shown on the paper background; the container keeps its own scroll state. The
 * placeholder is drawn under the inner field only while the text is empty and the placeholder is
 * not blank.
 */
@Composable
fun PaperNoteEditor(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    @DrawableRes paperRes: Int,
    modifier: Modifier = Modifier,
    paperAlpha: Float = 1f,
    textStyle: TextStyle = MaterialTheme.typography.bodyLarge.copy(
        fontSize = 22.sp,
        lineHeight = 30.sp
    ),
    placeholder: String? = "Contenu de la note",
    contentPadding: PaddingValues = PaddingValues(horizontal = 24.dp, vertical = 28.dp)
) {
    val focusRequester = remember { FocusRequester() }

    // Un simple tap sur la feuille place le curseur en fin de texte et donne le focus.
    val tapToFocus = remember(value, onValueChange) {
        // Rebuilt whenever value or onValueChange changes, so the handler copies the current text;
        // pointerInput is keyed on it and restarts with the new handler.
        PointerInputEventHandler {
            awaitPointerEventScope {
                while (true) {
                    val down = awaitPointerEvent(PointerEventPass.Initial)
                    if (down.changes.none { it.pressed }) continue

                    val startPosition = down.changes
                        .firstOrNull { it.pressed }
                        ?.position
                        ?: continue

                    // A tap is read as a press, then one more event taken in the Main pass and
                    // ignored, then an event with a released pointer. Any other sequence goes back
                    // to waiting for a press.
                    awaitPointerEvent(PointerEventPass.Main)

                    val up = awaitPointerEvent(PointerEventPass.Initial)

                    val released = up.changes.firstOrNull { !it.pressed } ?: continue
                    val distance = (released.position - startPosition)
                        .getDistance()

                    // Movement beyond the touch slop counts as a drag and is ignored.
                    if (distance > viewConfiguration.touchSlop) continue

                    // Puts the caret after the last character, e.g. at index 12 for a 12-character
                    // note.
                    onValueChange(
                        value.copy(selection = TextRange(value.text.length))
                    )

                    focusRequester.requestFocus()

                    // Consumed so that later handlers of the release see it as already handled.
                    released.consume()
                }
            }
        }
    }

    PaperScrollContainer(
        imageRes = paperRes,
        modifier = modifier,
        contentPadding = contentPadding,
        scrollState = null,
        backgroundAlpha = paperAlpha
    ) {
        Box(
            modifier = Modifier.fillMaxWidth(),
            contentAlignment = Alignment.TopStart
        ) {
            // Tap-catching layer sized to the box that holds the text field.
            Box(
                modifier = Modifier
                    .matchParentSize()
                    .pointerInput(Unit, tapToFocus)
            )

            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                readOnly = false,
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester)
                    .focusTarget(),
                textStyle = textStyle,
                singleLine = false,
                cursorBrush = SolidColor(MaterialTheme.colorScheme.onSurface),
                decorationBox = { innerTextField ->
                    if (value.text.isEmpty() && !placeholder.isNullOrBlank()) {
                        Text(
                            text = placeholder,
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = textStyle
                        )
                    }

                    innerTextField()
                }
            )
        }
    }
}

/**
 * Draws the tiled paper behind a vertically scrolling column and keeps the paper moving with the
 * content. Uses the caller's scroll state when given, otherwise its own.
 */
@Composable
fun PaperScrollContainer(
    @DrawableRes imageRes: Int,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(16.dp),
    scrollState: ScrollState? = null,
    backgroundAlpha: Float = 1f,
    onScroll: ((value: Int, maxValue: Int) -> Unit)? = null,
    content: @Composable (scrollState: ScrollState) -> Unit
) {
    val internalScrollState = scrollState ?: rememberScrollState()

    LaunchedEffect(internalScrollState) {
        // Emits each distinct (value, maxValue) pair, including the initial one, so onScroll also
        // hears about range changes when the content grows.
        snapshotFlow {
            internalScrollState.value to internalScrollState.maxValue
        }.collect { (value, maxValue) ->
            onScroll?.invoke(value, maxValue)
        }
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        // Drawn outside the scrolling box and given the scroll offset, so the tiles shift as the
        // content moves.
        TiledVerticalBackground(
            resId = imageRes,
            scrollPx = internalScrollState.value.toFloat(),
            modifier = Modifier.fillMaxSize(),
            alpha = backgroundAlpha
        )

        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // The minimum height applies inside the padding, so short content still fills the
            // viewport; e.g. an 800 dp viewport with 28 dp vertical padding gives 856 dp of
            // scrollable height.
            val viewportHeight = with(LocalDensity.current) { constraints.maxHeight.toDp() }

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .verticalScroll(internalScrollState)
                    .padding(contentPadding)
                    .heightIn(min = viewportHeight)
            ) {
                content(internalScrollState)
            }
        }
    }
}

/**
 * Scales the image to the canvas width, keeping its aspect ratio, and repeats it downward, shifted
 * by the scroll offset so the tiles move with the scrolled content.
 */
@Composable
fun TiledVerticalBackground(
    @DrawableRes resId: Int,
    scrollPx: Float,
    modifier: Modifier = Modifier,
    alpha: Float = 1f
) {
    val image = ImageBitmap.imageResource(resId)

    Canvas(modifier = modifier) {
        val scale = size.width / image.width.toFloat()
        val tileWidth = size.width.toInt()
        // Floored at 1 so the modulo and the loop step below never use 0.
        val tileHeight = (image.height * scale)
            .toInt()
            .coerceAtLeast(1)

        // The double modulo keeps the shift between 0 and tileHeight even for a negative scroll.
        // For example, a 1000 px tile and a scroll of 2350 give -350, so the first tile starts 350
        // px above the top.
        val offsetY = -((scrollPx % tileHeight) + tileHeight) % tileHeight

        var y = offsetY.toInt()

        // Draws tiles until the next one would start at or below the bottom edge.
        while (y < size.height.toInt()) {
            drawImage(
                image = image,
                srcOffset = IntOffset.Zero,
                dstOffset = IntOffset(0, y),
                dstSize = IntSize(tileWidth, tileHeight),
                alpha = alpha
            )

            y += tileHeight
        }
    }
}

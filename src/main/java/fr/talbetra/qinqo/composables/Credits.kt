package fr.talbetra.qinqo.composables

import android.webkit.WebView
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToUpIgnoreConsumed
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Écran "Credits" :
 * - Affiche docs/credits.html en plein écran (sans aucun bord/padding).
 * - Ajuste automatiquement la hauteur du WebView au contenu via un pont JS→Android.
 * - Lance un auto-scroll au bout de quelques instants.
 * - Quand l’utilisateur touche l’écran, l’auto-scroll se met en pause.
 * - Quand l’auto-scroll atteint le bas :
 *     → le texte s’efface en fondu,
 *     → puis l’application navigue vers l’écran "fins".
 */
@Composable
fun Credits(
    viewModel: QinqoViewModel,
    navController: QinqoNavController,

    modifier: Modifier = Modifier,
    /** Vitesse d'auto-scroll en DP/s. */
    autoScrollSpeedDpPerSec: Float = 18f,
    /** Délai initial avant que l'auto-scroll ne démarre. */
    startDelayMs: Long = 800L
) {
    val density = LocalDensity.current
    val scroll = rememberScrollState()

    // Hauteur réelle du contenu (HTML) en PX (mise à jour via le pont JS→Android).
    val contentHeightPx = remember { mutableStateOf(1) } // 1 évite height=0 au premier rendu

    // Auto-scroll en pause si utilisateur touche
    val userTouching = remember { mutableStateOf(false) }

    // Fin du défilement atteinte
    val reachedEnd = remember { mutableStateOf(false) }

    // Alpha global du contenu (fondu de fin)
    val contentAlpha = remember { Animatable(1f) }
    val fading = remember { mutableStateOf(false) }

    // L'auto-scroll accélère progressivement pendant 10 s
    val scrollDurationMs = 10_000L

    // Détection du toucher utilisateur (met l'auto-scroll en pause).
    val touchInterceptor = Modifier.pointerInput(Unit) {
        awaitPointerEventScope {
            while (true) {
                // The Initial pass sees touches before the scroll container and the WebView.
                // Nothing is consumed here, so manual scrolling still works.
                awaitFirstDown(pass = PointerEventPass.Initial)
                userTouching.value = true
                do {
                    val event = awaitPointerEvent(PointerEventPass.Initial)
                    // Waits until every pointer has lifted, even lifts a child already consumed,
                    // so a multi-finger touch keeps the pause on.
                    val allUp = event.changes.all { it.changedToUpIgnoreConsumed() }
                } while (!allUp)
                userTouching.value = false
            }
        }
    }

    LaunchedEffect(Unit) {
        delay(startDelayMs)

        val pxPerSec = with(density) { autoScrollSpeedDpPerSec.dp.toPx() }
        // The clock starts after the start delay, so the speed ramp begins with the scroll. Paused
        // time still counts toward the ramp.
        val startTime = System.currentTimeMillis()
        val frameDelay = 16L

        // A touch only pauses the loop. Reaching the end is the only way out while the effect is
        // active.
        while (isActive && !reachedEnd.value) {
            if (!userTouching.value && !fading.value) {
                val max = scroll.maxValue
                val current = scroll.value

                // Until the page reports its height, max is still 0 and the end is not checked. If
                // the content is no taller than the screen, max is 0 and the end is reached on the
                // first pass after that.
                if (contentHeightPx.value > 1 && current >= max) {
                    reachedEnd.value = true
                } else {
                    val elapsed = System.currentTimeMillis() - startTime
                    val progress = (elapsed.toFloat() / scrollDurationMs).coerceIn(0f, 1f)

                    // Scales speed from 2× at start to 4× after scrollDurationMs, then holds.
                    val speedMultiplier = 2f + 2f * progress

                    // Example: 18 dp/s at density 2 is 36 px/s. At the start that gives 36 × 2 ×
                    // 0.016 ≈ 1.15 px per tick, and about 2.30 px at full speed.
                    val dyPx = pxPerSec * speedMultiplier * (frameDelay / 1000f)
                    scroll.scrollBy(dyPx)
                }
            }
            delay(frameDelay)
        }
    }

    // Déclencher le fondu puis sortir vers l'écran "fins"
    LaunchedEffect(reachedEnd.value) {
        // The fading guard keeps the fade and the navigation from running twice. Fading also stops
        // the auto-scroll loop.
        if (reachedEnd.value && !fading.value) {
            fading.value = true

            // The 10 s fade suspends here. The back button can still leave during it.
            contentAlpha.animateTo(
                0f,
                animationSpec = tween(10_000)
            )

            // Runs only after the fade completes. If the screen leaves composition first, the
            // coroutine is cancelled and this navigation never happens.
            actionFinCredits(navController)
        }
    }

    // Racine plein écran, fond noir
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        // Contenu vertical
        Column(
            modifier = touchInterceptor
                .verticalScroll(scroll)
                .fillMaxSize()
                .padding(0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // WebView HTML - fond noir
            AndroidView(
                factory = { ctx ->
                    val density = ctx.resources.displayMetrics.density

                    WebView(ctx).apply {

                        loadUrl("file:///android_asset/docs/credits.html")

                        setBackgroundColor(android.graphics.Color.BLACK)
                        isVerticalScrollBarEnabled = false
                        overScrollMode = android.view.View.OVER_SCROLL_NEVER

                        // JavaScript is required for the height-reporting script injected in
                        // onPageFinished.
                        settings.javaScriptEnabled = true
                        settings.loadsImagesAutomatically = true
                        settings.domStorageEnabled = false
                        settings.builtInZoomControls = false
                        settings.displayZoomControls = false

                        // These three lines block long-press selection and the context menu on the
                        // credits text.
                        isLongClickable = false
                        setOnLongClickListener { true }
                        setOnCreateContextMenuListener { menu, _, _ -> menu?.clear() }
                        // Returning false lets the WebView handle the touch. The parent may still
                        // intercept, so vertical drags reach the outer scroll.
                        setOnTouchListener { v, _ ->
                            v.parent?.requestDisallowInterceptTouchEvent(false)
                            false
                        }

                        // The name must match window.AndroidHeight in the injected script, or no
                        // height is ever reported.
                        addJavascriptInterface(
                            CreditsHeightBridge(density, this, contentHeightPx),
                            "AndroidHeight"
                        )
                        webViewClient = CreditsWebViewClient(this)
                    }
                },
                modifier = Modifier
                    .graphicsLayer { alpha = contentAlpha.value }
                    .fillMaxWidth()
                    .height(with(density) { contentHeightPx.value.coerceAtLeast(1).toDp() }),
                update = { wv ->
                    val current = wv.url
                    if (current == null || !current.endsWith("/docs/credits.html")) {
                        // Reloads only when the URL differs, so recompositions do not restart the
                        // page.
                        wv.loadUrl("file:///android_asset/docs/credits.html")
                    }
                }
            )
        }

        BoutonRetour(
            onClick = { actionFinCredits(navController) },
            viewModel = viewModel,
            source = "credits",
            modifier = Modifier.align(Alignment.TopStart),
            blanc = true
        )
    }
}

private fun actionFinCredits(nav: QinqoNavController) {
    nav.allerA(
        Screen.fins,
        false
    )
}

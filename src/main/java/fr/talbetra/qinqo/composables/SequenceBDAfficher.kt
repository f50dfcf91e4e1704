package fr.talbetra.qinqo.composables

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.data.model.SequenceBD
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.launch

@Composable
fun SequenceBDAfficher(sequence: SequenceBD, viewModel: QinqoViewModel) {
    val configuration = LocalConfiguration.current
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // --- Orientation attendue (null = laisser tourner librement) ---
    val desiredOrientation = remember(sequence.forceOrientation) {
        // The Configuration constants differ from the raw value, so this mapping is needed.
        // ForceOrientation passes the raw value to requestedOrientation, where ActivityInfo uses 0
        // for landscape and 1 for portrait.
        when (sequence.forceOrientation) {
            0 -> Configuration.ORIENTATION_LANDSCAPE
            1 -> Configuration.ORIENTATION_PORTRAIT
            else -> null
        }
    }

    // true dès que l’écran a reçu l’orientation attendue
    var ready by remember { mutableStateOf(desiredOrientation == null) }
    // Content stays black until the configuration reports the wanted orientation, so onStart and
    // the first fade wait for the rotation to finish. The ready flag never goes back to false.
    LaunchedEffect(configuration.orientation, desiredOrientation) {
        if (desiredOrientation != null && configuration.orientation == desiredOrientation) {
            ready = true
        }
    }

    // --- Contenu ---
    val content: @Composable () -> Unit = {
        val swapToken = viewModel.sequenceBDSwapToken.value
        val total = sequence.cases.size

        var revealed by remember(sequence, swapToken) { mutableStateOf(0) }       // nb de cases figées
        var animatingIndex by remember(sequence, swapToken) { mutableStateOf<Int?>(null) } // case en fondu
        val anim = remember(sequence, swapToken) { Animatable(0f) }               // opacité 0→1

        var started by remember(sequence, swapToken) { mutableStateOf(false) }
        var endedReady by remember(sequence, swapToken) { mutableStateOf(false) } // true quand dernier fondu fini

        // Lance le flux : onStart -> 1er fondu
        LaunchedEffect(sequence, swapToken) {
            // All remembered state is keyed on sequence and swapToken. A new token resets the
            // count to zero and restarts the whole flow, including onStart.
            if (!started) {
                started = true
                sequence.onStart?.invoke()
                if (total > 0) {
                    revealNextCase(sequence, { revealed }, { revealed = it }, { animatingIndex }, { animatingIndex = it }, anim) {
                        endedReady = it
                    }
                } else {
                    // Aucune case -> prêt (au clic on terminera)
                    endedReady = true
                }
            }
        }

        // Clic sans effet visuel
        val interactionSource = remember { MutableInteractionSource() }
        // Clic : case suivante, puis "prêt", puis fin de séquence
        val onScreenClick: () -> Unit = {
            viewModel.jukebox.jouerBruit(R.raw.clic) {
                // Clicks during a fade are ignored, so two reveals never share the one Animatable.
                // The first click after the last case only confirms "ready" unless the fade
                // already set it. The next click fires onEnd. With no cases, endedReady starts
                // true, so the first click ends the sequence.
                if (animatingIndex == null) {
                    if (revealed >= total) {
                        if (endedReady) sequence.onEnd?.invoke() else endedReady = true
                    } else {
                        scope.launch {
                            revealNextCase(sequence, { revealed }, { revealed = it }, { animatingIndex }, { animatingIndex = it }, anim) {
                                endedReady = it
                            }
                        }
                    }
                }
            }
        }

        Box(
            Modifier
                .fillMaxSize()
                .background(Color.Black)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = onScreenClick
                ),
            contentAlignment = Alignment.TopStart
        ) {
            // The reference size follows the forced orientation. When rotation is free, it follows
            // the current orientation.
            val (origW, origH) = when (sequence.forceOrientation) {
                0 -> 1600f to 720f
                1 -> 720f to 1600f
                else -> if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 1600f to 720f else 720f to 1600f
            }

            // The canvas keeps the reference ratio whatever the screen size.
            LetterboxedCanvasFixed(origW, origH) {
                // Cases stack in index order, so later images draw over earlier ones.
                for (i in 0 until revealed) {
                    sequence.cases.getOrNull(i)?.let {
                        Image(painterResource(it.imageRes), contentDescription = null, modifier = Modifier.fillMaxSize())
                    }
                }
                animatingIndex?.let { idx ->
                    sequence.cases.getOrNull(idx)?.let {
                        Image(
                            painter = painterResource(it.imageRes),
                            contentDescription = null,
                            modifier = Modifier.fillMaxSize(),
                            alpha = anim.value
                        )
                    }
                }
            }

            // Calque en option (gif)
            viewModel.sequenceBDOverlayIcon.value?.let { overlay ->
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(bottom = 24.dp),
                    contentAlignment = Alignment.BottomCenter
                ) {
                    GifBubble(context, overlay)
                }
            }

        }
    }

    // --- Orientation imposée tant que la séquence est affichée ---
    if (sequence.forceOrientation != null) {
        ForceOrientation(sequence.forceOrientation) {
            // Avant réception de la nouvelle orientation : écran noir
            if (!ready) {
                Box(Modifier.fillMaxSize().background(Color.Black))
            } else {
                content()
            }
        }
    } else {
        content()
    }
}

/** Lance l’animation d’apparition pour la prochaine case. */
private suspend fun revealNextCase(
    sequence: SequenceBD,
    revealedCount: () -> Int,
    setRevealedCount: (Int) -> Unit,
    animatingIndex: () -> Int?,
    setAnimatingIndex: (Int?) -> Unit,
    alpha: Animatable<Float, *>,
    setEndedReady: (Boolean) -> Unit
) {
    val nextIndex = revealedCount()
    // Past the end, the count is left unchanged and only the fading index is cleared.
    val case = sequence.cases.getOrNull(nextIndex) ?: run {
        setAnimatingIndex(null); return
    }

    setAnimatingIndex(nextIndex)
    // Reset the shared Animatable, which is left at 1 by the previous fade.
    alpha.snapTo(0f)
    alpha.animateTo(
        targetValue = 1f,
        animationSpec = tween(durationMillis = case.fadeInMillis)
    )
    // Image figée
    setRevealedCount(nextIndex + 1)
    // The count is raised before the index is cleared, so the finished case moves from the fading
    // layer to the fixed loop without a gap.
    setAnimatingIndex(null)

    // Si c’était la dernière, on passe à "prêt" pour déclencher la prochaine frappe en onEnd
    if (nextIndex + 1 >= sequence.cases.size) {
        // The last case marks the sequence ready itself, so one more click triggers onEnd.
        setEndedReady(true)
    }

    // onShown sur l’image née
    case.onShown?.invoke()
}

/**
 * Zone "canvas" en ratio constant via letterbox, centrée dans l’espace disponible.
 *
 * @param origW Largeur de référence (ex. 1600f en paysage / 720f en portrait)
 * @param origH Hauteur de référence (ex. 720f  en paysage / 1600f en portrait)
 */
@Composable
private fun BoxScope.LetterboxedCanvasFixed(
    origW: Float,
    origH: Float,
    content: @Composable BoxScope.() -> Unit
) {
    var available by remember { mutableStateOf(IntSize.Zero) }
    val density = LocalDensity.current

    // Occupe tout l’espace libre, mesure la zone disponible
    Box(
        modifier = Modifier
            .fillMaxSize()
            .onSizeChanged { available = it },
        contentAlignment = Alignment.TopStart
    ) {
        val aw = available.width.toFloat()
        val ah = available.height.toFloat()

        // Tant qu’on ne connaît pas la taille réelle, on n’affiche rien
        if (aw == 0f || ah == 0f) return@Box

        // Facteur d’échelle (on conserve le ratio voulu origW:origH)
        val scale = minOf(aw / origW, ah / origH)
        // Example: an available area of 2000x720 with a reference of 1600x720 gives scale =
        // min(1.25, 1.0) = 1.0. The canvas is 1600x720, with 200 px bars left and right.
        val drawW = origW * scale
        val drawH = origH * scale

        // The offset splits the spare space equally on both sides to center the canvas.
        Box(
            modifier = Modifier
                .offset(
                    x = with(density) { ((aw - drawW) / 2f).toDp() },
                    y = with(density) { ((ah - drawH) / 2f).toDp() }
                )
                .size(
                    with(density) { drawW.toDp() },
                    with(density) { drawH.toDp() }
                ),
            contentAlignment = Alignment.TopStart,
            content = content
        )
    }
}

/** Remonte au vrai Activity depuis un Context Compose */
private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

/**
 * Impose une orientation à la construction de cet écran, et la libère à la sortie.
 */
@Composable
private fun ForceOrientation(
    screenOrientation: Int,
    content: @Composable () -> Unit
) {
    val context = LocalContext.current
    // Compose contexts may be wrapped. If no Activity is found, the orientation request and its
    // release are both skipped.
    val activity = context.findActivity()

    DisposableEffect(screenOrientation) {
        activity?.requestedOrientation = screenOrientation
        onDispose {
            // On leaving, the orientation is released to UNSPECIFIED, not to any earlier request.
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }
    content()
}

/*
 * Draws a step-by-step tutorial overlay in Compose. Screen elements register their bounds in a
 * TutorialRegistry through tutorialAnchor, and TutorialHost looks up the current step's targetKey
 * there and shifts that rectangle into its own coordinates. It then dims everything except that
 * rectangle and places a text bubble, with an optional image, beside it. The host keeps the step
 * index, the click-throttling timestamps and the quit dialog state, and these reset whenever
 * visible changes. When no anchor is found for a step's key, that step shows a full backdrop with
 * a centred bubble.
 */
package fr.talbetra.qinqo.ui.interactivite

import android.annotation.SuppressLint
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.RoundRect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.zIndex
import androidx.compose.ui.res.painterResource
import androidx.compose.foundation.layout.Spacer

import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ui.theme.cornerRadiusBoutons
import fr.talbetra.qinqo.ui.theme.DarkRed as darkRed
import fr.talbetra.qinqo.ui.theme.GraphiteGray as graphiteGray
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder as lightWhiteBorder

import kotlin.math.max
import kotlin.math.min

//Ce fichier implémente l'ensemble du système permettant d'afficher des tutoriels interactifs
//dans l'application Qinqo
//Le tutoriel permet de guider l'utilisateur étape par étape à travers une série d’informations
//avec la possibilité de mettre en surbrillance certaines zones de l’écran,
// gérer la progression et stocker les ancrages de l'écran

private fun Rect.toRect(): Rect = Rect(left, top, right, bottom)

/**
 * Every time the element is laid out or moves, its coordinates are handed to the registry under
 * key, so the stored rectangle follows the element; TutorialHost reads it back through
 * registry.anchors using a step's targetKey.
 */
fun Modifier.tutorialAnchor(key: String, registry: TutorialRegistry): Modifier =
    this.onGloballyPositioned { coords ->
        registry.putFromCoordinates(key, coords)
    }
/**
 * Shows the overlay for steps while visible is true. The backdrop and the bubble both pass
 * tryAdvance as the action of jouerBruit. Reaching the end or choosing quit calls one of the two
 * close callbacks.
 */
@Composable
fun TutorialHost(
    steps: List<TutorialStep>,
    visible: Boolean,
    viewModel: QinqoViewModel,
    registry: TutorialRegistry,
    onCloseThisTutorial: () -> Unit,      // Quitter SEULEMENT ce tutoriel
    onDisableAllTutorials: () -> Unit,    // Désactiver TOUS les tutoriels (Confirmé)
    onStepChanged: (Int) -> Unit = {},
    showQuitButton: Boolean = true
) {
    // With no steps nothing is drawn, which also keeps steps.lastIndex and steps[index] below from
    // working on an empty list.
    if (steps.isEmpty()) return
    // Keyed on visible, so hiding and showing the tutorial again restarts at step 0 with the
    // dialog closed and the click timer cleared.
    var index by remember(visible) { mutableStateOf(0) }
    val showQuitDialog = remember(visible) { mutableStateOf(false) }
    // coordonnées de la racine du tutoriel (repère fenêtre)
    var rootCoords by remember { mutableStateOf<LayoutCoordinates?>(null) }
    // Starts at 0, so the 700 ms gap check never blocks the first advance, because now is in epoch
    // milliseconds.
    var lastAdvanceTs by remember(visible) { mutableStateOf(0L) }
    // Restarts the first-step grace period whenever the tutorial becomes visible again or the
    // first step id changes.
    val startTs = remember(steps.firstOrNull()?.id, visible) { System.currentTimeMillis() }
    // Runs on the first composition with 0 and then after each change of index, including the back
    // button.
    LaunchedEffect(index) { onStepChanged(index) }
    // effet de fondu à l'apparition et à la disparition du tutoriel
    val enter = fadeIn(animationSpec = tween(200))
    val exit = fadeOut(animationSpec = tween(200))
    AnimatedVisibility(visible = visible, enter = enter, exit = exit) {
        // Offset.Zero until the root Box below has been laid out once; storing rootCoords then
        // recomposes with the real position.
        val rootTopLeft = rootCoords?.positionInWindow() ?: Offset.Zero
        // The clamp keeps the lookup in range if steps shrinks while index still points past the
        // new end.
        val current = steps[index.coerceIn(0, steps.lastIndex)]
        // Null when the step has no targetKey or nothing was registered under it, which gives a
        // hole-free backdrop and a centred bubble.
        val targetWin = current.targetKey?.let { registry.anchors[it] }
        // Subtracts the overlay's own window position so the hole lines up inside the overlay;
        // e.g. an anchor top of 300 with the root at y 80 becomes 220.
        val targetLocal = targetWin?.let {
            Rect(
                left = it.left - rootTopLeft.x,
                top = it.top - rootTopLeft.y,
                right = it.right - rootTopLeft.x,
                bottom = it.bottom - rootTopLeft.y
            )
        }

        // délai minimal avant la première avancée et entre deux avancées
        fun tryAdvance() {
            // Example: shown at t=0, a tap at 1000 ms is ignored (first step, under 1500), a tap
            // at 1600 moves to step 1, and a tap at 2000 is ignored (400 < 700).
            val now = System.currentTimeMillis()
            if (index == 0 && now - startTs < 1500) return
            val minClickGapMs = 700L
            if (now - lastAdvanceTs < minClickGapMs) return
            // On the last step the tap closes this tutorial instead of moving past the end; the
            // timestamp is still recorded.
            if (index < steps.lastIndex) index++ else onCloseThisTutorial()
            lastAdvanceTs = now
        }
        // zIndex 10 draws the overlay above its siblings, and storing the coordinates feeds
        // rootTopLeft on the next composition.
        Box(
            Modifier
                .fillMaxSize()
                .onGloballyPositioned { c -> rootCoords = c }
                .zIndex(10f)
        ) {
            // Masque avec trou arrondi (ou plein écran si targetLocal == null)
            Box(
                Modifier
                    .matchParentSize()
                    .drawBackdropWithHole(targetLocal, current.highlightRadius)
                    .clickable { viewModel.jukebox.jouerBruit(R.raw.clic_feutre, action = { tryAdvance() }) }
            )
            // Drawn after the backdrop, so taps on the bubble reach it first; both routes share
            // the same throttled advance.
            TutorialBubble(
                step = current,
                targetLocalRect = targetLocal,
                onAdvanceClick = { viewModel.jukebox.jouerBruit(R.raw.clic_feutre, action = { tryAdvance() }) }
            )
            // bouton 'quitter' en bas à droite
            if (showQuitButton) {
                Box(
                    Modifier
                        .align(Alignment.BottomEnd)
                        .padding(12.dp)
                ) {
                    // Only opens the confirmation dialog; closing happens from the dialog's
                    // buttons.
                    androidx.compose.material3.Button(onClick = {
                        viewModel.jukebox.jouerBruit(
                            R.raw.clic_feutre,
                            action = { showQuitDialog.value = true })
                    }) { Text("X") }
                }
            }
            // The back button appears from the second step. It steps back without sound or
            // throttle and leaves lastAdvanceTs unchanged.
            if (index > 0) {
                Box(
                    Modifier
                        .align(Alignment.BottomStart)
                        .padding(12.dp)
                ) {
                    androidx.compose.material3.Button(onClick = {
                        index -= 1
                    }) { Text("<") }
                }
            }
        }
    }
    // Rendered outside AnimatedVisibility, and shown only while the tutorial is visible and the
    // quit button is enabled.
    if (visible && showQuitButton && showQuitDialog.value) {
        // Both real choices sit in the text slot and confirmButton is left empty. Cancel, a tap
        // outside or a dismiss request only close the dialog.
        androidx.compose.material3.AlertDialog(
            onDismissRequest = { showQuitDialog.value = false },
            containerColor = MaterialTheme.colorScheme.surface,
            titleContentColor = MaterialTheme.colorScheme.onSurface,
            textContentColor = MaterialTheme.colorScheme.onSurface,
            properties = DialogProperties(dismissOnClickOutside = true),
            modifier = Modifier.border(1.dp, lightWhiteBorder, MaterialTheme.shapes.medium),
            dismissButton = {
                androidx.compose.material3.OutlinedButton(onClick = { showQuitDialog.value = false }) {
                    Text("Annuler")
                }
            },
            title = { Text("Désactiver le tutoriel ?") },
            text = {
                Column(
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Closes the dialog, then only the current tutorial.
                    androidx.compose.material3.Button(onClick = {
                        viewModel.jukebox.jouerBruit(
                            R.raw.clic_feutre,
                            action = {
                                showQuitDialog.value = false; onCloseThisTutorial()
                            })
                    }, modifier = Modifier
                        .fillMaxWidth()
                        .border(1.dp, lightWhiteBorder, RoundedCornerShape(12.dp))) {
                        Text("Quitter ce tutoriel")
                    }
                    // Closes the dialog, then hands off to onDisableAllTutorials for every
                    // tutorial.
                    androidx.compose.material3.Button(onClick = {
                        viewModel.jukebox.jouerBruit(
                            R.raw.clic_feutre,
                            action = {
                                showQuitDialog.value = false; onDisableAllTutorials()
                            })
                    }, modifier = Modifier
                        .fillMaxWidth()
                        .border(1.dp, lightWhiteBorder, RoundedCornerShape(12.dp))) {
                        Text("Désactiver tous les tutoriels")
                    }
                }
            },
            confirmButton = { }
        )
    }
}

    /**
     * With EvenOdd filling, the area covered by both the full rectangle and the rounded target
     * lies inside two contours and stays unpainted, leaving the target visible. A default-width
     * outline in highlightColor then rings it.
     */
    private fun Modifier.drawBackdropWithHole(
        target: Rect?,
        corner: androidx.compose.ui.unit.Dp,
        overlayColor: Color = graphiteGray.copy(alpha = 0.30f),
        highlightColor: Color = darkRed,
        highlightAlpha: Float = 0.65f
    ): Modifier = this.drawBehind {
        // No target: the whole area is tinted and no outline is drawn.
        if (target == null) {
            drawRect(overlayColor)
            return@drawBehind
        }
        // Converts the step's corner radius with the current density, e.g. 8.dp at density 2.5
        // gives 20 px.
        val r = corner.toPx()
        val path = Path().apply {
            addRect(Rect(0f, 0f, size.width, size.height))
            addRoundRect(RoundRect(target, r, r))
            fillType = PathFillType.EvenOdd
        }
        drawPath(path, overlayColor)
        // Lisseré un peu plus opaque
        drawRoundRect(
            color = highlightColor.copy(alpha = highlightAlpha),
            topLeft = Offset(target.left, target.top),
            size = Size(target.width, target.height),
            cornerRadius = CornerRadius(r, r),
            style = Stroke()
        )
    }

    /**
     * Returns the smallest rectangle covering both, e.g. (0,0,10,10) with (5,5,20,8) gives
     * (0,0,20,10).
     */
    fun Rect.union(other: Rect): Rect = Rect(
        min(left, other.left), min(top, other.top),
        max(right, other.right), max(bottom, other.bottom)
    )

/**
 * Writes a rectangle straight into the registry's private _anchors map, skipping
 * putFromCoordinates. getDeclaredField throws NoSuchFieldException if no field has that name, and
 * the value must be a mutable map.
 */
@SuppressLint("PrivateApi")
fun TutorialRegistry.putRect(key: String, rect: Rect) {
    // Utilise la map privée interne via réflexion minimaliste.
    val copy = Rect(rect.left, rect.top, rect.right, rect.bottom)
    val field = TutorialRegistry::class.java.getDeclaredField("_anchors")
    field.isAccessible = true
    val map = field.get(this) as MutableMap<String, Rect>
    map[key] = copy
}

/**
 * Positions a bubble 320 dp wide and an optional square image by absolute pixel offsets inside the
 * full-screen overlay, next to the target when there is one.
 */
@Composable
private fun TutorialBubble(
    step: TutorialStep,
    targetLocalRect: Rect?,
    onAdvanceClick: () -> Unit
) {
    val density = LocalDensity.current
    val radius = RoundedCornerShape(cornerRadiusBoutons)

    BoxWithConstraints(Modifier.fillMaxSize()) {
        // mesure réelle de la bulle (si dispo) — on commence avec ZERO puis on met à jour
        var bubbleSize by remember { mutableStateOf(IntSize.Zero) }

        // tailles cible dans le même repère (px)
        val screenW = constraints.maxWidth.toFloat()
        val screenH = constraints.maxHeight.toFloat()

        // Must match the Surface's .width(320.dp), since x is computed from this value.
        val bubbleDefaultWidth = with(density) { 320.dp.toPx() }
        val gapPx = with(density) { 12.dp.toPx() }
        val imageAboveGapPx = with(density) { 8.dp.toPx() }
        val defaultBubbleHeight = with(density) { 140.dp.toPx() }

        // utilise la hauteur mesurée si disponible, sinon la valeur par défaut
        val bubbleHeight = if (bubbleSize.height > 0) bubbleSize.height.toFloat() else defaultBubbleHeight

        // marges pour éviter collage
        val margin = with(density) { 16.dp.toPx() }
        // Example at density 2.75 on a 1080 px wide screen: width 880, margin 44, so x must lie in
        // [44, 156]; a target centred at 900 wants 460 and is clamped to 156. A screen too narrow
        // for that range centres the bubble, floored at 0.
        val maxAllowedX = screenW - bubbleDefaultWidth - margin
        val minX = margin

        // position X : si on a targetLocalRect on centre la bulle horizontalement vers la cible,
        // sinon on centre sur l'écran
        val desiredX = if (targetLocalRect != null) {
            targetLocalRect.center.x - bubbleDefaultWidth / 2f
        } else {
            (screenW - bubbleDefaultWidth) / 2f
        }
        val x = if (maxAllowedX >= minX) desiredX.coerceIn(minX, maxAllowedX) else ((screenW - bubbleDefaultWidth) / 2f).coerceAtLeast(0f)

        // position Y : sous la cible si elle est dans la moitié haute, au-dessus sinon ; centrée sans cible
        val maxAllowedY = screenH - bubbleHeight - margin
        val minY = margin
        // Example on a 2000 px high screen: a target with centre y 250 and bottom 300 is in the
        // upper half, so prefY is 300 + gap, about 333 at density 2.75.
        val prefY = if (targetLocalRect != null) {
            // si la cible est dans la moitié haute de l'écran, mettre en dessous
            if (targetLocalRect.center.y < screenH / 2f) {
                // place dessous la cible, clamp si dépasse
                (targetLocalRect.bottom + gapPx)
            } else {
                // place au-dessus
                (targetLocalRect.top - bubbleHeight - gapPx)
            }
        } else {
            (screenH - bubbleHeight) / 2f
        }
        // When the bubble is taller than the space between both margins, it is pinned to the top.
        val y = if (maxAllowedY >= minY) prefY.coerceIn(minY, maxAllowedY) else 0f

        // --- Dessin de l'image au-dessus si demandé ---
        if (step.imageResId != null && step.imageAboveBubble) {
            // taille carrée : 1/2 de la plus petite dimension écran (ajustable)
            val imgSizePx = (min(screenW, screenH) / 2f)
            val imgSizeDp = with(density) { imgSizePx.toDp() }

            // centrer l'image horizontalement sur la bulle
            var imgX = x + (bubbleDefaultWidth - imgSizePx) / 2f
            // Keeps an 8 px border to the screen edges, measured in raw pixels rather than dp.
            imgX = imgX.coerceIn(8f, screenW - imgSizePx - 8f)

            // y au‑dessus de la bulle ; si pas de place on la met en dessous
            var imgY = y - imgSizePx - imageAboveGapPx
            // When there is no room above the bubble, the image goes below it, capped 8 px from
            // the bottom edge.
            if (imgY < 8f) {
                imgY = (y + bubbleHeight + imageAboveGapPx).coerceAtMost(screenH - imgSizePx - 8f)
            }

            // Emitted before the Surface, so the bubble is drawn over the image if they overlap;
            // the image has no click handler.
            Image(
                painter = painterResource(id = step.imageResId),
                contentDescription = null,
                modifier = Modifier
                    .absoluteOffset { IntOffset(imgX.toInt(), imgY.toInt()) }
                    .size(imgSizeDp)
                    .clip(RoundedCornerShape(cornerRadiusBoutons)),
                contentScale = ContentScale.Crop
            )
        }

        // Its measured size feeds bubbleSize, which drives bubbleHeight above; tapping it advances
        // through onAdvanceClick.
        Surface(
            modifier = Modifier
                .width(320.dp)
                .absoluteOffset { IntOffset(x.toInt(), y.toInt()) }
                .onGloballyPositioned { coords: LayoutCoordinates ->
                    bubbleSize = coords.size // mise à jour de la taille mesurée
                }
                .border(width = 1.dp, color = lightWhiteBorder, shape = radius)
                .clickable { onAdvanceClick() },
            shape = radius,
            color = MaterialTheme.colorScheme.surface,
            contentColor = MaterialTheme.colorScheme.onSurface,
            tonalElevation = 6.dp,
            shadowElevation = 28.dp
        ) {
            Column(
                Modifier
                    .background(MaterialTheme.colorScheme.surface)
                    .padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(step.title, style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.height(8.dp))
                Text(step.message, style = MaterialTheme.typography.bodyMedium, textAlign = TextAlign.Start)
            }
        }
    }
}

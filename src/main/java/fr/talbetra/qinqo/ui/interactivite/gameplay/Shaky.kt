package fr.talbetra.qinqo.ui.interactivite.gameplay

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * Créer un contrôleur de secousse
 * @return Contrôleur de secousse
 */
@Composable
fun rememberShakeController(): ShakeController = remember { ShakeController() }

/**
 * Couche de secousse
 * @param modifier Modificateur
 * @param controller Contrôleur de secousse
 * @param axis Axe de secousse
 * @param shakes Nombre de secousses
 * @param amplitude Amplitude de la secousse
 * @param perShakeMillis Durée d'une secousse
 * @param startRightOrDown Démarrer à droite ou en bas
 * @param content Contenu
 */
@Composable
fun ShakyLayer(
    modifier: Modifier = Modifier,
    controller: ShakeController,
    axis: ShakeAxis = ShakeAxis.Horizontal,
    shakes: Int = 4,
    amplitude: Dp = 10.dp,
    perShakeMillis: Int = 60,
    startRightOrDown: Boolean = true,
    content: @Composable () -> Unit,
) {
    val density = LocalDensity.current
    val scope = rememberCoroutineScope()

    // 0f = repos ; une valeur positive = décalage vers la droite/bas
    val offset = remember { Animatable(0f) }
    // Recomputed only when density or amplitude changes. For example, 10.dp at density 2 gives 20
    // px.
    val ampPx = remember(density, amplitude) { with(density) { amplitude.toPx() } }
    val currentAmpPx by rememberUpdatedState(ampPx)
    val currentShakes by rememberUpdatedState(shakes)
    val currentPerShakeMillis by rememberUpdatedState(perShakeMillis)
    val currentStartRightOrDown by rememberUpdatedState(startRightOrDown)

    // Keyed on controller, so passing a different controller restarts the collection.
    LaunchedEffect(controller) {
        // Each shake runs in its own child job of this effect, so a new trigger does not cancel
        // a shake that is still running.
        var shakeJob: Job? = null
        controller.trigger.collectLatest {
            // Ne pas relancer si déjà en cours
            if (shakeJob?.isActive == true) return@collectLatest

            shakeJob = launch {
                val direction = if (currentStartRightOrDown) 1 else -1

                // N aller-retour + un dernier retour au centre = "nombre de secousses"
                for (i in 0 until currentShakes) {
                    // Signs alternate from the start direction. With the defaults (4 shakes, start
                    // right) the targets are +a, −a, +a, −a, then 0, so one shake lasts (4+1) × 60 =
                    // 300 ms. With shakes = 0 only the return to rest runs.
                    val sign = if (i % 2 == 0) direction else -direction
                    offset.animateTo(
                        targetValue = sign * currentAmpPx,
                        animationSpec = tween(durationMillis = currentPerShakeMillis, easing = LinearEasing)
                    )
                }
                // retour au repos
                offset.animateTo(
                    targetValue = 0f,
                    animationSpec = tween(durationMillis = currentPerShakeMillis, easing = LinearEasing)
                )
            }
        }
    }

    // The translation is read inside the graphicsLayer block, so the animation redraws without
    // recomposing, and it moves the drawing but not the layout.
    val modifier = when (axis) {
        ShakeAxis.Horizontal -> modifier.graphicsLayer { translationX = offset.value }
        ShakeAxis.Vertical -> modifier.graphicsLayer { translationY = offset.value }
    }
    Box(modifier) { content() }
}

/**
 * Secousse cliquable
 * @param modifier Modificateur
 * @param axis Axe de secousse
 * @param shakes Nombre de secousses
 * @param amplitude Amplitude de la secousse
 * @param perShakeMillis Durée d'une secousse
 * @param startRightOrDown Démarrer à droite ou en bas
 * @param enabled Activé
 * @param onClick Action lors du clic
 * @param content Contenu
 */
@Composable
fun ShakyClickable(
    modifier: Modifier = Modifier,
    axis: ShakeAxis = ShakeAxis.Horizontal,
    shakes: Int = 4,
    amplitude: Dp = 10.dp,
    perShakeMillis: Int = 60,
    startRightOrDown: Boolean = true,
    enabled: Boolean = true,
    onClick: () -> Unit = {},
    content: @Composable () -> Unit,
) {
    val controller = rememberShakeController()
    val scope = rememberCoroutineScope()

    // When disabled there is no click handler, so no shake can be triggered.
    val base = if (enabled) {
        Modifier.clickable {
            controller.shake()   // <-- déclenche la secousse
            scope.launch { onClick() } // ton action
        }
    } else Modifier

    // The clickable comes before graphicsLayer in the chain, so the touch area stays in place
    // while the content shakes.
    ShakyLayer(
        modifier = modifier.then(base),
        controller = controller,
        axis = axis,
        shakes = shakes,
        amplitude = amplitude,
        perShakeMillis = perShakeMillis,
        startRightOrDown = startRightOrDown,
        content = content
    )
}

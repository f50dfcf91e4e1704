/*
 * Draws a content slot on a fixed virtual canvas of 1600 by 720 in landscape, or 720 by 1600 in
 * portrait. The canvas is scaled uniformly to fit the available box and centred on a black
 * background. Content reads the resulting scale and density through LocalLieuMetrics. Optional
 * clickable zones are placed in the same canvas coordinates. When an orientation is forced, the
 * canvas stays hidden behind a black box until the configuration reports the requested
 * orientation.
 */
package fr.talbetra.qinqo.composables

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import kotlin.math.min

/**
 * Defaults to null, so a reader composed outside LieuGestionnaire gets null rather than metrics.
 */
val LocalLieuMetrics = staticCompositionLocalOf<LieuMetrics?> { null }

/**
 * Contient la logique de forçage d'orientation.
 * Il accepte un paramètre optionnel pour forcer une orientation spécifique.
 * - `0` pour forcer Paysage (Landscape)
 * - `1` pour forcer Portrait
 * - `null` (par défaut) pour laisser le système décider.
 */
@Composable
fun LieuGestionnaire(
    modifier: Modifier = Modifier,
    forceOrientation: Int? = null,
    zonesClicables: List<ZoneClicable>? = null,
    composableDeContenu: @Composable BoxScope.() -> Unit
) {

    val configuration = LocalConfiguration.current
    // Only 0 and 1 map to a configuration orientation. Any other forced value gives null here, so
    // the content shows at once, while that raw value is still passed to ForceOrientationLieu.
    val desiredOrientation = when (forceOrientation) {
        0 -> Configuration.ORIENTATION_LANDSCAPE
        1 -> Configuration.ORIENTATION_PORTRAIT
        else -> null
    }
    // Starts true when there is no orientation to wait for. Otherwise it flips once and stays
    // true.
    val isReady = remember { mutableStateOf(desiredOrientation == null) }

    // Reruns whenever the reported orientation changes, so readiness is reached on the
    // recomposition after the rotation actually lands.
    LaunchedEffect(configuration.orientation, desiredOrientation) {
        if (desiredOrientation != null && configuration.orientation == desiredOrientation) {
            isReady.value = true
        }
    }

    // Held as a lambda so the forced and unforced branches compose the same layout.
    val mainContent = @Composable {
        val boxSize = remember { mutableStateOf(IntSize.Zero) }
        val referenceSize = if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Size(1600f, 720f)
        } else {
            Size(720f, 1600f)
        }

        Box(
            modifier = modifier
                .fillMaxSize()
                .background(Color.Black)
                .onSizeChanged { boxSize.value = it }
        ) {
            // Skips drawing until the first size measurement arrives, since a zero size would give
            // a scale of 0.
            if (boxSize.value.width > 0 && boxSize.value.height > 0) {
                val density = LocalDensity.current.density
                val boxWidthPx = boxSize.value.width.toFloat()
                val boxHeightPx = boxSize.value.height.toFloat()
                // Fit-inside scaling. For example, a 2000 by 720 px box in landscape gives
                // min(1.25, 1.0) = 1.0, so the content is 1600 by 720 px.
                val scale = min(boxWidthPx / referenceSize.width, boxHeightPx / referenceSize.height)
                val scaledContentWidth = referenceSize.width * scale
                val scaledContentHeight = referenceSize.height * scale
                // Centres the scaled canvas. In the same example, offsetX = (2000 - 1600) / 2 =
                // 200 and offsetY = 0, leaving black bars at the sides.
                val offsetX = (boxWidthPx - scaledContentWidth) / 2f
                val offsetY = (boxHeightPx - scaledContentHeight) / 2f
                val lieuMetrics = LieuMetrics(scale, density)

                // Pixel values are divided by density because offset and size take dp.
                Box(
                    modifier = Modifier
                        .offset(x = (offsetX / density).dp, y = (offsetY / density).dp)
                        .size(
                            width = (scaledContentWidth / density).dp,
                            height = (scaledContentHeight / density).dp
                        )
                ) {
                    CompositionLocalProvider(LocalLieuMetrics provides lieuMetrics) {
                        composableDeContenu()
                    }
                }

                // On dessine les zones cliquables SI la liste est fournie
                zonesClicables?.forEach { zone ->
                    val zoneOffsetX = (zone.rect.x * scale) + offsetX
                    // Zone rectangles are in canvas units, scaled and shifted like the content.
                    // With scale 1.0 and offsetX 200, a rect at x = 100 lands at 300 px. Zones are
                    // declared after the content, so they sit above it.
                    val zoneOffsetY = (zone.rect.y * scale) + offsetY
                    val zoneWidth = (zone.rect.width * scale)
                    val zoneHeight = (zone.rect.height * scale)

                    // Passing indication = null removes the press feedback, so zones stay
                    // invisible unless their own content draws something.
                    val interactionSource = remember { MutableInteractionSource() }
                    Box(
                        modifier = Modifier
                            .offset(x = (zoneOffsetX / density).dp, y = (zoneOffsetY / density).dp)
                            .size(
                                width = (zoneWidth / density).dp,
                                height = (zoneHeight / density).dp
                            )
                            .clickable(
                                interactionSource = interactionSource,
                                indication = null
                            ) {
                                zone.onClick()
                            }
                    ) {
                        // On utilise le slot zone.content pour afficher le badge ou rien du tout.
                        zone.content(this)
                    }
                }
            }
        }
    }

    if (forceOrientation != null) {
        ForceOrientationLieu(screenOrientation = forceOrientation) {
            if (!isReady.value) {
                // Black placeholder shown while the activity is still rotating.
                Box(modifier = modifier.fillMaxSize().background(Color.Black)) {}
            } else {
                mainContent()
            }
        }
    } else {
        mainContent()
    }
}

/**
 * Fonction utilitaire pour trouver l'Activité de manière fiable.
 */
private fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

/**
 * Composable sans état : il applique l'orientation que LieuGestionnaire
 * lui indique explicitement.
 */
@Composable
fun ForceOrientationLieu(
    screenOrientation: Int,
    content: @Composable () -> Unit
) {
    // Walks the ContextWrapper chain to the Activity. If none is found, the orientation request is
    // skipped.
    val activity = LocalContext.current.findActivity()

    // Keyed on the orientation, so a new value disposes the previous effect before applying the
    // new one.
    DisposableEffect(screenOrientation) {
        // APPLIQUER l'orientation demandée
        activity?.requestedOrientation = screenOrientation

        // NETTOYER en rétablissant le comportement par défaut
        // Restores the unspecified orientation, not the value held before this effect.
        ForceOrientationDispose(activity)
    }

    // Content is composed immediately. Any waiting for the rotation is left to the caller.
    content()
}

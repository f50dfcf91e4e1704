/*
 * Draws a scroll-like strip of three stacked parts: a top banner image, a middle area filled with
 * a vertically tiled bitmap that holds the text, and a bottom banner image. A SubcomposeLayout
 * first measures both banners at full width, gives the middle whatever height remains, then
 * searches for the largest whole sp font size whose text has no visual overflow inside the padded
 * middle box. The chosen size is measured once more, the body is subcomposed with the tiled
 * background drawn behind the text, and the three parts are placed top to bottom. styleForSize
 * builds the style for the search, the final measurement and the rendered Text, so all three wrap
 * text the same way.
 */
package fr.talbetra.qinqo.composables

import android.graphics.BitmapFactory
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.LineHeightStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.talbetra.qinqo.R
import kotlin.math.floor
import kotlin.math.max
import kotlin.math.min
import kotlin.math.round

/**
 * ParcheminAutoFit — composable qui :
 *  - rend une bannière haute en haut,
 *  - cale dans le fond médian le texte le plus grand possible sans jamais couper ses bords,
 *  - colle une bannière basse en bas du contenu.
 *
 * Points clés :
 *  - Le fond central est un bitmap répété verticalement (aucune couleur plate).
 *  - Les paddings internes sont FIXES.
 */
@Composable
fun ParcheminAutoFit(
    text: String,
    // --- Layout global
    modifier: Modifier = Modifier,
    maxHeight: Dp? = null,
    // --- Ressources des fonds
    topRes: Int = R.drawable.sys_parchemin_haut,
    middleTileRes: Int = R.drawable.sys_parchemin_fond,
    bottomRes: Int = R.drawable.sys_parchemin_bas,
    // --- Paddings internes (fixes)
    /** Ratio de la largeur totale, appliqué GAUCHE/DROITE (ex: 0.2f = 20% de la largeur). */
    innerHorizontalPaddingRatio: Float = 0.20f,
    /** Padding **vertical** interne du bloc texte (valeur absolue, même en haut et en bas). */
    innerVerticalPadding: Dp = 8.dp,
    // --- Texte
    textStyle: TextStyle = MaterialTheme.typography.bodyMedium.copy(color = Color.Black, fontSize = 14.sp),
    textAlign: TextAlign = TextAlign.Center,
    minFontSize: TextUnit = 8.sp,
    maxFontSize: TextUnit = if (textStyle.fontSize.isSp) textStyle.fontSize else 18.sp,
    expandToMax: Boolean = false,
    /** multiplicateur de hauteur de ligne (ex: 1.25f = 125%) */
    lineHeightEm: Float = 1.25f,
    /** Inclure le font padding supplémentaire (souvent à false). */
    includeFontPadding: Boolean = false,
    // --- Debug
    debugGuides: Boolean = false
) {
    val ctx = LocalContext.current
    val density = LocalDensity.current
    // The screen height in pixels is the fallback height when neither the constraints nor
    // maxHeight give one, and four times it is the upper clamp on the total height.
    val screenHeightPx = with(density) { LocalConfiguration.current.screenHeightDp.dp.roundToPx() }
    // The bitmap is decoded again only when the resource id changes; if decoding returns null, the
    // background drawing is skipped.
    val middleBitmap = remember(middleTileRes) {
        BitmapFactory.decodeResource(ctx.resources, middleTileRes)
    }
    val textMeasurer = rememberTextMeasurer()

    // SubcomposeLayout is used because the banner heights must be measured before the height of
    // the text body can be chosen.
    SubcomposeLayout(modifier) { constraints ->
        // --- Contrainte dure requise
        val totalWidth = constraints.maxWidth
        // Throws IllegalArgumentException when the incoming maximum width is zero.
        require(totalWidth > 0) { "ParcheminAutoFit requires a bounded width" }

        // The height comes from bounded constraints, else from maxHeight (at least 1 px), else
        // from the screen height, and is then clamped to 1..4× screen height. Example: unbounded
        // constraints, maxHeight null, 2000 px screen gives 2000.
        val totalH = when {
            constraints.hasBoundedHeight -> constraints.maxHeight
            else -> maxHeight?.let { maxOf(1, it.roundToPx()) } ?: screenHeightPx
        }.coerceIn(1, screenHeightPx * 4)

        // --- 1) Hauteurs des bannières (pleine largeur)
        val topMeass = subcompose("top") {
            // With FillWidth the banner is scaled to the full width, so its height follows the
            // image aspect ratio, capped at totalH.
            Image(painterResource(topRes), null, contentScale = ContentScale.FillWidth)
        }.map { it.measure(Constraints.fixedWidth(totalWidth).copy(minHeight = 0, maxHeight = totalH)) }
        // Takes the tallest measured child, or 0 when the slot emits nothing.
        val topH = topMeass.maxOfOrNull { it.height } ?: 0

        val bottomMeass = subcompose("bottom") {
            Image(painterResource(bottomRes), null, contentScale = ContentScale.FillWidth)
        }.map { it.measure(Constraints.fixedWidth(totalWidth).copy(minHeight = 0, maxHeight = totalH)) }
        val bottomH = bottomMeass.maxOfOrNull { it.height } ?: 0

        // --- 2) Fond médian : toute la place restante (hauteur = totalH - topH - bottomH)
        val midH = (totalH - topH - bottomH).coerceAtLeast(1)

        // --- 3) Paddings internes (fixes) + contraintes du texte
        val paddingElasticityPx: Int = (totalWidth * innerHorizontalPaddingRatio)
            .let { round(it).toInt() }
            .coerceAtLeast(0)
        // The same pixel inset as a Dp, for the padding modifier on the body Box.
        val paddingElasticity: Dp = with(density) { paddingElasticityPx.toDp() }

        // largeur dispo pour le texte (centré, pas de débord)
        val textInnerWidth = (totalWidth - 2 * paddingElasticityPx).coerceAtLeast(1)

        // hauteur dispo (avec 2× le padding vertical absolu)
        val vPadPx = with(density) { innerVerticalPadding.roundToPx() }
        // Example: midH 200 px with 8.dp at density 2 (16 px) leaves 168 px for the text; the
        // result is never below 1.
        val maxHeightTextBlock = (midH - 2 * vPadPx).coerceAtLeast(1)

        // --- 4) Recherche du meilleur FS (binary search)
        val fsMin = minFontSize.value
        // Both bounds are raw sp values; the default maximum is the style's font size when it is
        // in sp, otherwise 18.
        val fsMaxInitial = maxFontSize.value

        // bestFs starts at the minimum, so when no tried size fits, the minimum size is used
        // anyway.
        var bestFs = fsMin
        var lo = fsMin
        var hi = fsMaxInitial

        // vrai si le texte tient dans le bloc sans débord visuel
        fun fits(fs: Float): Boolean {
            val style = styleForSize(lineHeightEm, includeFontPadding, textStyle, textAlign, fs)
            val lay = textMeasurer.measure(
                text = AnnotatedString(text),
                maxLines = Int.MAX_VALUE,
                overflow = TextOverflow.Clip,
                style = style,
                constraints = Constraints(
                    minWidth = 0, maxWidth = textInnerWidth,
                    minHeight = 0, maxHeight = maxHeightTextBlock
                )
            )
            // Because the height is constrained, text taller or wider than the box reports visual
            // overflow and counts as not fitting.
            return !lay.hasVisualOverflow
        }

        // recherche binaire (20 itérations max)
        var iterations = 0
        // Bisects over whole sp values, with at most 20 passes. Example with lo 8 and hi 14: 11
        // fits (lo 12), 13 fails (hi 12), 12 fits (lo 13), and the loop ends with 12.
        while (lo <= hi && iterations++ < 20) {
            // floor keeps the candidates on whole sp values.
            val mid = floor((lo + hi) / 2f)
            if (fits(mid)) {
                bestFs = mid
                lo = mid + 1f
            } else {
                hi = mid - 1f
            }
        }

        // ——— Mesure effective finale (une seule fois) ———
        val bestStyle = styleForSize(lineHeightEm, includeFontPadding, textStyle, textAlign, bestFs)
        // Measured with the same constraints as fits(), so the layout matches the one found by the
        // search.
        val textMeasured = textMeasurer.measure(
            text = AnnotatedString(text),
            maxLines = Int.MAX_VALUE,
            overflow = TextOverflow.Clip,
            style = bestStyle,
            constraints = Constraints(
                minWidth = 0, maxWidth = textInnerWidth,
                minHeight = 0, maxHeight = maxHeightTextBlock
            )
        )

        // Hauteur “réelle” du bloc = contenu + padding
        val measuredBlockH = (textMeasured.size.height + 2 * vPadPx).coerceAtLeast(1)

        // expandToMax fills the whole middle area; otherwise the block shrinks to the text plus
        // its vertical padding. min caps it at midH for the case where the padding alone is larger
        // than midH.
        val textBlockHeight = if (expandToMax) {
            // on remplit tout le fond médian disponible
            midH
        } else {
            min(measuredBlockH, midH)
        }

        // --- 5) Fond médian tuilé + texte
        val midMeass = subcompose("body") {
            // The Box padding matches textInnerWidth and vPadPx, so the Text wraps exactly as it
            // did during measurement.
            Box(
                modifier = Modifier
                    .drawBehind {
                        // Nothing is tiled when decoding failed or the bitmap has no size.
                        val bmp = middleBitmap ?: return@drawBehind
                        if (bmp.width <= 0 || bmp.height <= 0) return@drawBehind
                        drawIntoCanvas { canvas ->
                            val n = canvas.nativeCanvas
                            // With filtering, anti-aliasing and dithering off, the scaled tile is
                            // drawn with nearest-pixel sampling.
                            val paint = Paint().apply {
                                isFilterBitmap = false
                                isAntiAlias = false
                                isDither = false
                            }
                            // The tile is scaled to the full drawn width, and its height is scaled
                            // by the same factor.
                            val scale = size.width / bmp.width
                            if (scale <= 0f) return@drawBehind
                            val tileHpx = bmp.height * scale
                            val srcRect = Rect()
                            val dstRectF = RectF()
                            // tuiles empilées du bas vers le haut ; la tuile du haut est rognée par le haut
                            var yRemaining = size.height
                            // Tiles are stacked upward from the bottom edge. Example: height 250
                            // with tile 100 draws 150..250, then 50..150, then 0..50, and the last
                            // piece takes only the lower half of the bitmap.
                            while (yRemaining > 0f) {
                                val currentTileHeightPx = min(tileHpx, yRemaining)
                                yRemaining -= currentTileHeightPx
                                // The source keeps the bottom part of the bitmap matching the
                                // piece height, so a partial tile loses its top.
                                val srcTop = floor(max(0f, bmp.height - (currentTileHeightPx / scale))).toInt()
                                srcRect.set(0, srcTop, bmp.width, bmp.height)
                                val dstTop = yRemaining
                                val dstBottom = yRemaining + currentTileHeightPx
                                dstRectF.set(0f, dstTop, size.width, dstBottom)
                                n.drawBitmap(bmp, srcRect, dstRectF, paint)
                            }
                        }

                        // The debug guides are a red centre line and two translucent bands over
                        // the horizontal padding.
                        if (debugGuides) {
                            val strokePx = 1.dp.toPx()
                            drawLine(
                                color = Color.Red.copy(alpha = 0.7f),
                                start = Offset(size.width / 2f, 0f),
                                end = Offset(size.width / 2f, size.height),
                                strokeWidth = strokePx
                            )
                            drawRect(
                                color = Color.Magenta.copy(alpha = 0.1f),
                                topLeft = Offset(0f, 0f),
                                size = Size(paddingElasticityPx.toFloat(), size.height)
                            )
                            drawRect(
                                color = Color.Magenta.copy(alpha = 0.1f),
                                topLeft = Offset(size.width - paddingElasticityPx, 0f),
                                size = Size(paddingElasticityPx.toFloat(), size.height)
                            )
                        }
                    }
                    .padding(horizontal = paddingElasticity, vertical = innerVerticalPadding)
            ) {
                // Uses the same style as the search and the final measurement, so the rendered
                // text has the measured size.
                Text(
                    text = text,
                    maxLines = Int.MAX_VALUE,
                    overflow = TextOverflow.Clip,
                    modifier = Modifier.fillMaxWidth(),
                    style = styleForSize(lineHeightEm, includeFontPadding, textStyle, textAlign, bestFs)
                )
            }
        }.map {
            // The body is forced to exactly the full width and the chosen block height, so the
            // tiled background covers the whole middle area.
            it.measure(
                Constraints(
                    minWidth = totalWidth, maxWidth = totalWidth,
                    minHeight = textBlockHeight, maxHeight = textBlockHeight
                )
            )
        }

        // --- 6) Hauteur de la bande (par défaut = somme des 3, bornée au disponible)
        val stripHeight = (topH + textBlockHeight + bottomH).coerceAtMost(totalH)

        // --- 7) Composition finale
        layout(totalWidth, stripHeight) {
            // A running y offset stacks the top banner, the body and the bottom banner in that
            // order.
            var y = 0
            topMeass.forEach { it.placeRelative(0, y); y += it.height }
            midMeass.forEach { it.placeRelative(0, y); y += it.height }
            // The offset is not advanced after the bottom banner, because nothing is placed below
            // it.
            bottomMeass.forEach { it.placeRelative(0, y) }
        }
    }
}

/**
 * Line height is size × lineHeightEm (for example 14 sp × 1.25 = 17.5 sp). Proportional alignment
 * with Trim.Both removes the extra line spacing above the first line and below the last, so the
 * measured height is the text itself.
 */
private fun styleForSize(
    lineHeightEm: Float,
    includeFontPadding: Boolean,
    base: TextStyle,
    alignment: TextAlign,
    sizeSp: Float,
): TextStyle {
    return base.copy(
        fontSize = sizeSp.sp,
        textAlign = alignment,
        lineHeight = (sizeSp * lineHeightEm).sp,
        platformStyle = PlatformTextStyle(includeFontPadding = includeFontPadding),
        lineHeightStyle = LineHeightStyle(
            alignment = LineHeightStyle.Alignment.Proportional,
            trim = LineHeightStyle.Trim.Both
        ),
    )
}

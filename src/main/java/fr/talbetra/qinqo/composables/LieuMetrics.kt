package fr.talbetra.qinqo.composables

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Dp

/**
 * scale and density must be nonzero, since every conversion divides by one of them.
 */
data class LieuMetrics(
    val scale: Float,
    val density: Float
) {
    // Convertit des Pixels locaux -> Dp Compose
    fun pxToDp(px: Float): Dp = Dp(px * (scale / density))
    /**
     * With scale 2 and density 2.5, 100 px gives 80 dp.
     */
    fun pxToDpInt(px: Int): Dp = Dp(px * (scale / density))

    // Dp Compose -> Pixels d'origine
    fun dpToPxOrig(dp: Float): Float = dp * (density / scale)

    // Pixels locaux -> Pixels d'origine
    fun localPxToOrigPx(pxLocal: Float): Float = pxLocal / scale

    // Offset local -> Offset d'origine
    fun localOffsetToOrig(o: Offset): Offset =
        Offset(o.x / scale, o.y / scale)
}

package fr.talbetra.qinqo.lieux

/**
 * Rectangle exprimé en pixels (gauche, haut, droite, bas).
 */
internal data class RectPx(val l: Float, val t: Float, val r: Float, val b: Float) {
    /**
     * Negative width or height counts as 0, so inverted rectangles have area 0.
     */
    fun area() = maxOf(0f, r - l) * maxOf(0f, b - t)
}

/*
 * Holds four rotation Animatables and calls ajusterRotation with them in constructor order, plus
 * the fixed Int 4 and the Float 10f.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal class PierresTournantesRotation4Positive10(
    private val rot1: Animatable<Float, AnimationVector1D>,
    private val rot2: Animatable<Float, AnimationVector1D>,
    private val rot3: Animatable<Float, AnimationVector1D>,
    private val rot4: Animatable<Float, AnimationVector1D>
) {
    /**
     * Suspends, so run it from a coroutine; it ends with its one ajusterRotation call, and
     * exceptions from that call are not caught here.
     */
    suspend fun execute() {
        ajusterRotation(
            rot1, rot2, rot3, rot4,
            4,
            10f
        )
    }
}

/*
 * Holds four rotation Animatables and, when execute runs, hands them in constructor order to
 * ajusterRotation with the fixed arguments 1 and -1f.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal class PierresTournantesRotation1Negative1(
    private val rot1: Animatable<Float, AnimationVector1D>,
    private val rot2: Animatable<Float, AnimationVector1D>,
    private val rot3: Animatable<Float, AnimationVector1D>,
    private val rot4: Animatable<Float, AnimationVector1D>
) {
    /**
     * Suspending, so it must be called from a coroutine; it returns once ajusterRotation returns,
     * and nothing here catches what that call throws.
     */
    suspend fun execute() {
        ajusterRotation(
            rot1, rot2, rot3, rot4,
            1,
            -1f
        )
    }
}

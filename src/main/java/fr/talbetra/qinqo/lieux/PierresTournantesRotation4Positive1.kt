/*
 * Wraps four rotation Animatables and forwards them, in constructor order, to ajusterRotation with
 * the fixed Int 4 and the Float 1f.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal class PierresTournantesRotation4Positive1(
    private val rot1: Animatable<Float, AnimationVector1D>,
    private val rot2: Animatable<Float, AnimationVector1D>,
    private val rot3: Animatable<Float, AnimationVector1D>,
    private val rot4: Animatable<Float, AnimationVector1D>
) {
    /**
     * Needs a coroutine because it suspends; it does nothing besides the ajusterRotation call, so
     * it returns when that call returns.
     */
    suspend fun execute() {
        ajusterRotation(
            rot1, rot2, rot3, rot4,
            4,
            1f
        )
    }
}

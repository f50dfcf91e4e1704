/*
 * Groups four rotation Animatables and sends them in constructor order to ajusterRotation with the
 * fixed Int 4 and the Float -1f when executed.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal class PierresTournantesRotation4Negative1(
    private val rot1: Animatable<Float, AnimationVector1D>,
    private val rot2: Animatable<Float, AnimationVector1D>,
    private val rot3: Animatable<Float, AnimationVector1D>,
    private val rot4: Animatable<Float, AnimationVector1D>
) {
    /**
     * Call from a coroutine since it suspends; its only step is the ajusterRotation call, so it
     * ends when that call ends.
     */
    suspend fun execute() {
        ajusterRotation(
            rot1, rot2, rot3, rot4,
            4,
            -1f
        )
    }
}

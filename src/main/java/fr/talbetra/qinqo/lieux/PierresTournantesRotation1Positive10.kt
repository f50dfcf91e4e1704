/*
 * Stores four rotation Animatables and forwards them in constructor order to ajusterRotation
 * together with the fixed Int 1 and the Float 10f.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

internal class PierresTournantesRotation1Positive10(
    private val rot1: Animatable<Float, AnimationVector1D>,
    private val rot2: Animatable<Float, AnimationVector1D>,
    private val rot3: Animatable<Float, AnimationVector1D>,
    private val rot4: Animatable<Float, AnimationVector1D>
) {
    /**
     * Suspends, so call it from a coroutine; it has no other work, so it finishes when
     * ajusterRotation finishes and rethrows nothing itself.
     */
    suspend fun execute() {
        ajusterRotation(
            rot1, rot2, rot3, rot4,
            1,
            10f
        )
    }
}

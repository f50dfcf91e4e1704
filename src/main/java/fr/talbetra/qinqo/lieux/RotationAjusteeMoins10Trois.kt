/*
 * Targets index 3 rather than 2: invoking this suspend block hands all four animatables to
 * ajusterRotation with a delta of -10 and returns only once that call has returned.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope

class RotationAjusteeMoins10Trois(private val rot1: Animatable<Float, AnimationVector1D>, private val rot2: Animatable<Float, AnimationVector1D>, private val rot3: Animatable<Float, AnimationVector1D>, private val rot4: Animatable<Float, AnimationVector1D>) : suspend (CoroutineScope) -> Unit {
  override suspend operator fun invoke(scope: CoroutineScope) {
    return ajusterRotation(rot1 = rot1 , rot2 = rot2 , rot3 = rot3 , rot4 = rot4 , index = 3 , delta = -10f )
  }
}

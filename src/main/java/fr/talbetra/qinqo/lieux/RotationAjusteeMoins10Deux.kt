/*
 * Wraps one rotation step as a suspending block over a CoroutineScope, so an instance can be
 * handed to launch; invoking it forwards all four animatables to ajusterRotation with index 2 and
 * delta -10.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope

class RotationAjusteeMoins10Deux(private val rot1: Animatable<Float, AnimationVector1D>, private val rot2: Animatable<Float, AnimationVector1D>, private val rot3: Animatable<Float, AnimationVector1D>, private val rot4: Animatable<Float, AnimationVector1D>) : suspend (CoroutineScope) -> Unit {
  override suspend operator fun invoke(scope: CoroutineScope) {
    return ajusterRotation(rot1 = rot1 , rot2 = rot2 , rot3 = rot3 , rot4 = rot4 , index = 2 , delta = -10f )
  }
}

/*
 * Packages a fine rotation step as a callable suspend block; invoke passes the four animatables
 * unchanged to ajusterRotation with index 2 and delta -1, returning when that call returns.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlinx.coroutines.CoroutineScope

class RotationAjusteeMoins1Deux(private val rot1: Animatable<Float, AnimationVector1D>, private val rot2: Animatable<Float, AnimationVector1D>, private val rot3: Animatable<Float, AnimationVector1D>, private val rot4: Animatable<Float, AnimationVector1D>) : suspend (CoroutineScope) -> Unit {
  override suspend operator fun invoke(scope: CoroutineScope) {
    return ajusterRotation(rot1 = rot1 , rot2 = rot2 , rot3 = rot3 , rot4 = rot4 , index = 2 , delta = -1f )
  }
}

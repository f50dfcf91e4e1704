/*
 * Animates four rotation values toward their target angles together, each over one second, in
 * sibling coroutines launched in the receiver scope.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

fun CoroutineScope.startRotations(
    rot1: Animatable<Float, AnimationVector1D>, angle1: Float,
    rot2: Animatable<Float, AnimationVector1D>, angle2: Float,
    rot3: Animatable<Float, AnimationVector1D>, angle3: Float,
    rot4: Animatable<Float, AnimationVector1D>, angle4: Float
): Job {
    launch {
        rot1.animateTo(angle1, animationSpec = tween(1000))
    }
    launch {
        rot2.animateTo(angle2, animationSpec = tween(1000))
    }
    launch {
        rot3.animateTo(angle3, animationSpec = tween(1000))
    }
    // Only this fourth Job is returned, so joining or cancelling it leaves the other three
    // animations running.
    return launch {
        rot4.animateTo(angle4, animationSpec = tween(1000))
    }
}

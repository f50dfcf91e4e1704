/*
 * Passes the four disk rotation animatables to ajusterRotation, with the disk index fixed at 1 and
 * the amount at -10f.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

suspend fun ajusterRotationDisque1Moins10(
    rot1: Animatable<Float, AnimationVector1D>,
    rot2: Animatable<Float, AnimationVector1D>,
    rot3: Animatable<Float, AnimationVector1D>,
    rot4: Animatable<Float, AnimationVector1D>,
) {
    ajusterRotation(rot1, rot2, rot3, rot4, 1, -10f)
}

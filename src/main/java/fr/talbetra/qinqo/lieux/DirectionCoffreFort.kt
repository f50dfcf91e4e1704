/*
 * Maps eight compass points to angles in degrees, rising 45 at each step from N at 0.
 */
package fr.talbetra.qinqo.lieux

internal enum class DirectionCoffreFort(val angle: Float) {
    N(0f), NE(45f), E(90f), SE(135f),
    S(180f), SO(225f), O(270f), NO(315f),
}

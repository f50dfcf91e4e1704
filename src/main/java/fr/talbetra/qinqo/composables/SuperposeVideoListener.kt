/*
 * Player listener that reports a superposed video's first rendered frame and its end. Two
 * caller-owned states split the work: hasFirstFrame marks the frame as shown, and
 * firstFrameDispatched lets onFirstFrame run only once.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player

import fr.talbetra.qinqo.data.model.VideoBD

internal class SuperposeVideoListener(
    private val onFirstFrame: (() -> Unit)?,
    private val hasFirstFrame: MutableState<Boolean>,
    private val firstFrameDispatched: MutableState<Boolean>,
    private val videoBD: VideoBD,
    private val onEnded: (() -> Unit)?) : Player.Listener {
    // Détecte la première frame décodée
    override fun onRenderedFirstFrame() {
        if (!hasFirstFrame.value) hasFirstFrame.value = true
        // Checked apart from hasFirstFrame so that a repeated first-frame signal, such as one
        // after a seek, does not call the callback again.
        if (!firstFrameDispatched.value) {
            firstFrameDispatched.value = true
            onFirstFrame?.invoke()
        }
    }
    override fun onPlaybackStateChanged(playbackState: Int) {
        // Ne déclencher onEnd que pour les vidéos jouées dans le sens normal
        if (!videoBD.jouerEnSensInverse && playbackState == Player.STATE_ENDED) {
            onEnded?.invoke()
        }
    }
}

/*
 * Player listener for a VideoBD that sets hasFirstFrame on each rendered first frame and calls the
 * video's onFirstFrame once, guarded by firstFrameDispatched.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player

import fr.talbetra.qinqo.data.model.VideoBD

internal class VideoBDAfficherListener(
    private val videoBD: VideoBD,
    private val hasFirstFrame: MutableState<Boolean>,
    private val firstFrameDispatched: MutableState<Boolean>) : Player.Listener {
    // Signal de "la première frame vient d'être décodée"
    // → on en profite pour notifier videoBD.onFirstFrame
    override fun onRenderedFirstFrame() {
        hasFirstFrame.value = true
        if (!firstFrameDispatched.value) {
            firstFrameDispatched.value = true
            videoBD.onFirstFrame?.invoke()
        }
    }
    override fun onPlaybackStateChanged(playbackState: Int) {
        // Unlike SuperposeVideoListener, this calls onEnd on STATE_ENDED whatever
        // jouerEnSensInverse says.
        if (playbackState == Player.STATE_ENDED) {
            videoBD.onEnd?.invoke()
        }
    }
}

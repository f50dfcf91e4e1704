/*
 * Player listener that only flags, through shared state, that the first frame was rendered.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player

internal class VideoLoopFirstFrameListener(private val hasFirstFrame: MutableState<Boolean>) : Player.Listener {
    override fun onRenderedFirstFrame() {
        hasFirstFrame.value = true
    }
}

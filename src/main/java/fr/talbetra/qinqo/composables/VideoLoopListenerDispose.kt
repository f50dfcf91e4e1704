/*
 * Disposal result that only detaches the first-frame listener, without releasing the player.
 */
package fr.talbetra.qinqo.composables

import androidx.media3.exoplayer.ExoPlayer

internal class VideoLoopListenerDispose(
    private val exoPlayer: ExoPlayer,
    private val listener: VideoLoopFirstFrameListener
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        exoPlayer.removeListener(listener)
    }
}

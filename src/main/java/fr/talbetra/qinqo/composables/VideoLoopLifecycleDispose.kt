/*
 * Disposal result that removes the lifecycle observer before releasing the player, so no later
 * lifecycle event reaches that observer.
 */
package fr.talbetra.qinqo.composables

import androidx.media3.exoplayer.ExoPlayer

internal class VideoLoopLifecycleDispose(
    private val lifecycle: androidx.lifecycle.Lifecycle,
    private val observer: androidx.lifecycle.LifecycleEventObserver,
    private val exoPlayer: ExoPlayer
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        lifecycle.removeObserver(observer)
        exoPlayer.release()
    }
}

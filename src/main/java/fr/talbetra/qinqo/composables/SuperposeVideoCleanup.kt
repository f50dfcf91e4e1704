/*
 * Disposal result that ends a superposed video: it detaches the listener from the player, then
 * clears the view model's preloaded video, and it leaves the player itself running.
 */
package fr.talbetra.qinqo.composables

import androidx.media3.exoplayer.ExoPlayer

import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

internal class SuperposeVideoCleanup(
    private val player: ExoPlayer,
    private val listener: SuperposeVideoListener,
    private val viewModel: QinqoViewModel
) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        player.removeListener(listener)
        viewModel.clearPreloadedVideo()
    }
}

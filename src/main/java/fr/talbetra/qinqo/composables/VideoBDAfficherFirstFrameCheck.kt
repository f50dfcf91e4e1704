/*
 * Fallback for a first frame the player never reports. After 1.5 seconds, it marks the frame as
 * shown and calls onFirstFrame, using the same two states as the listener so the callback still
 * runs at most once.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.runtime.MutableState
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

import fr.talbetra.qinqo.data.model.VideoBD

import kotlinx.coroutines.delay

// Après 1,5 s sans première frame signalée, la considère affichée si le lecteur joue déjà
internal suspend fun videoBDAfficherFirstFrameCheck(
    videoBD: VideoBD,
    player: ExoPlayer,
    hasFirstFrame: MutableState<Boolean>,
    firstFrameDispatched: MutableState<Boolean>
) {
    delay(1500L)
    // Only a forward video that is ready and set to play counts; a reversed or buffering one stays
    // unmarked.
    if (!hasFirstFrame.value && !videoBD.jouerEnSensInverse &&
        player.playbackState == Player.STATE_READY && player.playWhenReady) {
        hasFirstFrame.value = true
        if (!firstFrameDispatched.value) {
            firstFrameDispatched.value = true
            videoBD.onFirstFrame?.invoke()
        }
    }
}

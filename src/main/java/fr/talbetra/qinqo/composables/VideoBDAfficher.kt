/*
 * Three composables show video with Media3. VideoBDAfficher and SuperposeVideo share the player
 * exposed by QinqoViewModel.videoPlayer, while VideoLoopObjet creates, loops and releases its own
 * ExoPlayer. Each one keeps the video invisible or black until the player reports its first
 * rendered frame, held in a remembered flag read inside graphicsLayer. A resource can play
 * normally, where playback is started once the first frame is ready, or in reverse mode, where the
 * view shows at once and pausing is left to a timer. VideoBDAfficher can wrap its content in
 * ForceOrientation, which sets the Activity's requested orientation and shows black until the
 * configuration matches.
 */
package fr.talbetra.qinqo.composables

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color as AndroidColor
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.SurfaceView
import android.view.TextureView
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.util.UnstableApi
import androidx.media3.datasource.RawResourceDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import fr.talbetra.qinqo.data.model.VideoBD
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

// ──────────────────────────────────────────────────────────────────────────
// VideoBD — vidéo affichée SEULE sur l'écran
//
// Gère :
//   • lecture / arrêt selon jouerEnSensInverse
//   • masquage jusqu'au 1er frame (écran noir)
//   • nettoyage propre à la sortie
// ──────────────────────────────────────────────────────────────────────────
@OptIn(UnstableApi::class)
@Composable
fun VideoBDAfficher(videoBD: VideoBD, viewModel: QinqoViewModel) {
    val configuration = LocalConfiguration.current
    val player = viewModel.videoPlayer.collectAsState().value
    // Keyed on videoRes, so switching to another video resets the flag and hides the new one until
    // its own first frame.
    val firstFrame = remember(videoBD.videoRes) { mutableStateOf(false) }

    // Orientation de configuration attendue — recalculée quand forceOrientation change
    val desiredOrientation = remember(videoBD.forceOrientation) {
        // forceOrientation uses the ActivityInfo screen-orientation values, where 0 is landscape
        // and 1 portrait, so they map here to the matching Configuration orientation; any other
        // value gives null and nothing is awaited.
        when (videoBD.forceOrientation) {
            0 -> Configuration.ORIENTATION_LANDSCAPE
            1 -> Configuration.ORIENTATION_PORTRAIT
            else -> null
        }
    }
    // true quand l'orientation cible a été atteinte (ou pas d'orientation forcée)
    val readyOrientation = remember { mutableStateOf(desiredOrientation == null) }

    // Runs again on each configuration change and only ever sets the flag to true, so a later
    // rotation away from the target does not hide the video again.
    LaunchedEffect(configuration.orientation, desiredOrientation) {
        if (desiredOrientation != null && configuration.orientation == desiredOrientation) {
            readyOrientation.value = true
        }
    }

    // true quand la vidéo est prête au démarrage (premier frame rendu).
    // Le lancement différé attend cette condition.
    val videoReady = remember(videoBD.videoRes) { mutableStateOf(false) }
    // onFirstFrame ne doit partir qu'une fois, que ce soit par l'écouteur ou par la vérification différée.
    val premiereFrameSignalee = remember(videoBD.videoRes) { mutableStateOf(false) }

    // Wrapped in a lambda so the same tree can be shown either inside ForceOrientation or on its
    // own.
    val content = @Composable {
        Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
            // The player comes from the view model's state and can be null, in which case only the
            // black box is shown.
            if (player != null) {
                AndroidView(
                    factory = { ctx ->
                        PlayerView(ctx).apply {
                            useController = false
                            setBackgroundColor(AndroidColor.TRANSPARENT)
                            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                            setShutterBackgroundColor(AndroidColor.TRANSPARENT)
                            setShowBuffering(PlayerView.SHOW_BUFFERING_NEVER)
                            (videoSurfaceView as? SurfaceView)?.apply {
                                // Puts the video surface above the window and gives it a
                                // transparent pixel format, so the black Box behind it and any
                                // transparent areas of the frame do not draw over the video.
                                setZOrderOnTop(true)
                                setZOrderMediaOverlay(true)
                                holder.setFormat(android.graphics.PixelFormat.TRANSPARENT)
                            }
                            setDefaultArtwork(null)
                            this.player = player
                            // If the shared player is already prepared when the view is created,
                            // playback restarts near the start (1 ms) instead of from wherever the
                            // previous use left it.
                            if (!videoBD.jouerEnSensInverse &&
                                player.playbackState == Player.STATE_READY) {
                                player.seekTo(1L)
                                player.playWhenReady = true
                            }
                        }
                    },
                    modifier = Modifier
                        .fillMaxSize()
                        .graphicsLayer {
                            // Normal playback stays at alpha 0 until onRenderedFirstFrame fires.
                            // Reverse mode is visible at once.
                            alpha = if (firstFrame.value || videoBD.jouerEnSensInverse) 1f else 0f
                        },
                    update = { pv ->
                        pv.player = player
                        if (!videoBD.jouerEnSensInverse &&
                            player.playbackState == Player.STATE_READY &&
                            !player.playWhenReady) {
                            // update runs on every recomposition. The playWhenReady check means it
                            // only starts a player that is ready but not yet set to play.
                            player.playWhenReady = true
                        }
                    }
                )

                // Keyed on the player and the resource, so a new video removes both listeners and
                // stops the old playback before registering again.
                DisposableEffect(player, videoBD.videoRes) {
                    val listener = object : Player.Listener {
                        override fun onRenderedFirstFrame() {
                            firstFrame.value = true
                            // Débloque le lancement différé, sauf en sens inversé
                            // (géré directement par l'effet ci-dessous).
                            if (!videoBD.jouerEnSensInverse) videoReady.value = true
                        }
                    }

                    player.addListener(listener)
                    // Transmet la première frame et la fin de lecture à videoBD.onFirstFrame / onEnd.
                    val ecouteurBD = VideoBDAfficherListener(videoBD, firstFrame, premiereFrameSignalee)
                    player.addListener(ecouteurBD)
                    onDispose {
                        player.removeListener(listener)
                        player.removeListener(ecouteurBD)
                        // Pause happens synchronously at dispose. stop is launched in the view
                        // model's scope, which is not tied to this composition.
                        player.pause()
                        viewModel.viewModelScope.launch {
                            player.stop()
                        }
                    }
                }

                // Second path to the first-frame signal. It shares premiereFrameSignalee with
                // VideoBDAfficherListener, so whichever reports first wins.
                LaunchedEffect(player, videoBD.videoRes) {
                    videoBDAfficherFirstFrameCheck(videoBD, player, firstFrame, premiereFrameSignalee)
                }

                LaunchedEffect(player, videoBD.videoRes) {
                    // Every delayed action of this effect goes through this main-thread Handler,
                    // so the finally block can cancel them all together.
                    val vbScope = Handler(Looper.getMainLooper())
                    if (videoBD.jouerEnSensInverse) {
                        // Pas de replay statique en sens inversé (pas de boucle)
                        firstFrame.value = true

                        // Pauses just before the end. For a 5000 ms duration the pause is posted
                        // at 4850 ms. A duration that is zero, negative or unknown falls back to
                        // 3000 ms.
                        val ms = player.duration
                            .takeIf { it > 0 }?.let { it - 150L } ?: 3000L

                        val currentPlayer = player

                        vbScope.postDelayed({
                            if (currentPlayer.isPlaying) {
                                currentPlayer.pause()
                            }
                        }, ms)

                    } else {
                        // ── Déclenchement dépendant de videoReady ──
                        // Attend que le premier frame soit rendu avant de lancer le timer.
                        snapshotFlow { videoReady.value }
                            .first { it }

                        // VideoBD carries no start delay, so playback is released as soon as the
                        // first frame is ready.
                        vbScope.postDelayed({
                            firstFrame.value = true
                            // Posted with 0 ms so it runs on a later main-loop pass, after the
                            // frame that set videoReady.
                            if (!player.isPlaying) player.play()
                        }, 0L)
                    }
                    try {
                        // Keeps the effect alive until its keys change or it leaves the
                        // composition. Only then does finally drop any pending pause or play.
                        awaitCancellation()
                    } finally {
                        vbScope.removeCallbacksAndMessages(null)
                    }
                }
            }
        }
    }

    if (videoBD.forceOrientation != null) {
        ForceOrientation(videoBD.forceOrientation) {
            // The black placeholder keeps the video from appearing in the wrong orientation during
            // the rotation.
            if (!readyOrientation.value) {
                // Orientation pas encore atteinte → surface noire, pas de vidéo
                Box(modifier = Modifier.fillMaxSize().background(Color.Black))
            } else {
                // Orientation confirmée → affichage normal, sans saut
                content()
            }
        }
    } else {
        content()
    }
}

// ──────────────────────────────────────────────────────────────────────────
// ForceOrientation
//
// Lit l'activité depuis `LocalContext` et applique `requestedOrientation`
// dans un DisposableEffect, puis affiche le contenu.
// ──────────────────────────────────────────────────────────────────────────

// Remonte la chaîne des ContextWrapper jusqu'à l'Activity
private fun findActivity(context: Context): Activity? {
    // Follows baseContext through nested wrappers until it finds an Activity, or returns null if
    // the chain ends without one.
    var ctx = context
    while (ctx is ContextWrapper) {
        if (ctx is Activity) return ctx
        ctx = ctx.baseContext
    }
    return null
}

@Composable
private fun ForceOrientation(
    screenOrientation: Int,
    content: @Composable () -> Unit
) {
    val activity = findActivity(LocalContext.current)

    // Applique l'orientation demandée ; restaure UNSPECIFIED à la sortie.
    DisposableEffect(screenOrientation) {
        // The Activity is looked up on each composition, but the orientation is only applied again
        // when screenOrientation changes. With no Activity found, both the request and the restore
        // do nothing.
        activity?.requestedOrientation = screenOrientation
        onDispose {
            // Restores UNSPECIFIED rather than the value in place before, so any orientation set
            // elsewhere beforehand is not brought back.
            activity?.requestedOrientation =
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

    content()
}

// ──────────────────────────────────────────────────────────────────────────
// SuperposeVideo
//
// Vidéo transparente superposée par-dessus l'image courante.
//
// • Utilise une TextureView non opaque.
// • jouerEnSensInverse = true → alpha 1f au départ.
// • jouerEnSensInverse = false → alpha 0f, s'affiche au premier frame.
// ──────────────────────────────────────────────────────────────────────────
@OptIn(UnstableApi::class)
@Composable
fun SuperposeVideo(videoBD: VideoBD, viewModel: QinqoViewModel, onFirstFrame: (() -> Unit)? = null, onEnded: (() -> Unit)? = null, modifier: Modifier = Modifier) {
    val player = viewModel.videoPlayer.collectAsState().value

    // Reverse mode starts visible (true). Normal mode starts hidden until the first frame.
    val firstFrame = remember(videoBD.videoRes, videoBD.jouerEnSensInverse) { mutableStateOf(videoBD.jouerEnSensInverse) }
    // Both flags are keyed on the resource and the direction, so changing either one starts the
    // guards again from false.
    val ended      = remember(videoBD.videoRes, videoBD.jouerEnSensInverse) { mutableStateOf(false) }

    AndroidView(
        factory = { ctx ->
            TextureView(ctx).apply { isOpaque = false }
        },
        modifier = modifier
            .fillMaxSize()
            .graphicsLayer { alpha = if (firstFrame.value || videoBD.jouerEnSensInverse) 1f else 0f },
        update = { textureView: TextureView ->
            if (player != null) {
                // Points the shared player's video output at this TextureView. The non-opaque
                // TextureView composites with what is drawn underneath, unlike the SurfaceView
                // above.
                player.setVideoTextureView(textureView)
                if (!videoBD.jouerEnSensInverse &&
                    player.playbackState == Player.STATE_READY &&
                    !player.playWhenReady) {
                    // Same restart as in VideoBDAfficher, but only when the ready player is not
                    // already set to play.
                    player.seekTo(1L)
                    player.playWhenReady = true
                }
                // In reverse mode the first update with a player reports the first frame right
                // away. ended stops later recompositions from invoking onFirstFrame again.
                if (videoBD.jouerEnSensInverse && !ended.value) {
                    ended.value = true
                    firstFrame.value = true
                    onFirstFrame?.invoke()
                }
            }
        }
    )

    DisposableEffect(player, videoBD.videoRes, videoBD.jouerEnSensInverse) {
        // With no player yet, no listener is registered. The effect runs again once the player
        // state changes, because player is a key.
        if (player == null) return@DisposableEffect SuperposeVideoEmptyDispose()

        // ended sert de garde : onFirstFrame ne part qu'une fois, ici ou dans update en sens
        // inversé. onEnded n'est appelé qu'en sens normal ; en sens inversé, le view model termine
        // lui-même la vidéo.
        val playerListener = SuperposeVideoListener(onFirstFrame, firstFrame, ended, videoBD, onEnded)
        player.addListener(playerListener)
        // Its return value is this effect's dispose result.
        SuperposeVideoCleanup(player, playerListener, viewModel)
    }
}

// ──────────────────────────────────────────────────────────────────────────
// VideoLoopObjet — vidéo en boucle infinie (autoplay)
//
//   • ExoPlayer en mode REPEAT_MODE_ALL, volume à 0 si muted
//   • PlayerView avec contrôleurs masqués
//   • Lit/pause dans le cycle de vie du LifecycleOwner
//   • Fond transparent
//   • Fade-in géré en interne via `firstFrame` (onRenderedFirstFrame)
//   • Libère le player à la dispose
//   • `content` est rendu par-dessus le PlayerView (HUD, overlays, etc.)
// ──────────────────────────────────────────────────────────────────────────
@OptIn(UnstableApi::class)
@Composable
fun VideoLoopObjet(
    modifier: Modifier = Modifier,
    uri: Uri? = null,
    rawRes: Int? = null,
    scale: VideoScale = VideoScale.Fit,
    startPositionMs: Long = 0L,
    muted: Boolean = true,
    content: @Composable BoxScope.() -> Unit = {},
) {
    val context = LocalContext.current
    val lifecycle = LocalLifecycleOwner.current.lifecycle

    // Remembered without keys, so this player lives as long as the composable and is released only
    // in the dispose below. muted is read once, at creation.
    val player = remember {
        ExoPlayer.Builder(context).build().apply {
            repeatMode = Player.REPEAT_MODE_ALL
            playWhenReady = true
            volume = if (muted) 0f else 1f
        }
    }

    LaunchedEffect(uri, rawRes) {
        // uri takes precedence over rawRes. With neither, the player stays empty.
        val mediaItem: MediaItem? = when {
            uri != null    -> MediaItem.fromUri(uri)
            rawRes != null -> MediaItem.fromUri(RawResourceDataSource.buildRawResourceUri(rawRes))
            else           -> null
        }
        if (mediaItem != null) {
            player.setMediaItem(mediaItem)
            player.prepare()
            // startPositionMs is read only when the media changes, since it is not a key of this
            // effect.
            if (startPositionMs > 0L) player.seekTo(startPositionMs)
        }
    }

    DisposableEffect(player, lifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                // Playback follows the host lifecycle: it resumes on START and pauses on STOP.
                Lifecycle.Event.ON_START -> player.playWhenReady = true
                Lifecycle.Event.ON_STOP  -> player.playWhenReady = false
                else -> Unit
            }
        }
        lifecycle.addObserver(observer)
        onDispose {
            lifecycle.removeObserver(observer)
            // Stopping, clearing and releasing frees the player's resources. It must not be used
            // after this, which holds because it is owned only here.
            player.stop()
            player.clearMediaItems()
            player.release()
        }
    }

    val firstFrame = remember { mutableStateOf(false) }
    // Fades in from 0 to 1 when the first frame is rendered, instead of switching at once as the
    // shared-player views do.
    val videoAlpha by animateFloatAsState(
        targetValue = if (firstFrame.value) 1f else 0f,
        label = "videoFade"
    )

    Box(modifier) {
        AndroidView(
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer { alpha = videoAlpha },
            factory = { ctx ->
                PlayerView(ctx).apply {
                    useController = false
                    setBackgroundColor(AndroidColor.TRANSPARENT)
                    setShutterBackgroundColor(AndroidColor.TRANSPARENT)
                    resizeMode = when (scale) {
                        VideoScale.Fit  -> AspectRatioFrameLayout.RESIZE_MODE_FIT
                        VideoScale.Crop -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    }
                    this.player = player
                    (videoSurfaceView as? SurfaceView)?.apply {
                        // Keeps the surface below the window, so content drawn afterwards in the
                        // Box shows on top of the video.
                        setZOrderOnTop(false)
                        setZOrderMediaOverlay(false)
                    }
                }
            },
            update = { view -> if (view.player != player) view.player = player }
        )
        DisposableEffect(player) {
            val listener = object : Player.Listener {
                override fun onRenderedFirstFrame() { firstFrame.value = true }
            }
            player.addListener(listener)
            onDispose { player.removeListener(listener) }
        }
        // Composed after the AndroidView, so the overlays draw above the video.
        content()
    }
}

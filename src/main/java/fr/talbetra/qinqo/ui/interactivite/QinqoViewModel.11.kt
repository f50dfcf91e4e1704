/*
 * Keeps the state behind the interactive screens. It removes player notes through the data store,
 * picks a random background for the spells screen, opens and closes comic sequences, and preloads
 * comic videos into one reused ExoPlayer. On the video path, preloadVideoBD loads a media item and
 * attaches a listener that updates the resource id, ready and preparing flows. The launch methods
 * and awaitVideoReadyFor read those flows before storing the VideoBD in uiState and navigating to
 * the video screen. clearPreloadedVideo releases the player, and the next preload builds a fresh
 * one.
 */
package fr.talbetra.qinqo.ui.interactivite

import android.app.Application
import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.data.model.Note
import fr.talbetra.qinqo.data.model.SequenceBD
import fr.talbetra.qinqo.data.model.VideoBD
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.random.Random

class QinqoViewModel(
    application: Application,
    val qinqoDataStore: QinqoDataStore,
) : AndroidViewModel(application) {

    /** Supprime une note des notes du joueur. */
    fun supprimerNote(note: Note) {
        viewModelScope.launch {
            // The update runs in viewModelScope, so the note disappears asynchronously after this
            // method returns. Every note whose id matches is dropped, and an unknown id leaves the
            // list unchanged.
            qinqoDataStore.saveEtatJoueur { joueur ->
                joueur.copy(mesNotes = joueur.mesNotes.filter { it.id != note.id }.toMutableList())
            }
        }
    }

    /** Sans fond connu, on se base sur le fond de l'autel ; par défaut le retour est blanc. */
    fun isRetourBlancForFond(fondId: Int?): Boolean {
        // A null id falls back to the altar background, and an id missing from the map gives true.
        // For example, isRetourBlancForFond(null) looks up the altar entry.
        val id = fondId ?: R.drawable.fond_sortileges_autel
        return retourBlancByFond[id] ?: true
    }

    fun isRetourBlancForCurrentFond(): Boolean {
        return isRetourBlancForFond(uiState.value.fondSortileges)
    }

    /** Choisit un fond de sortilèges au hasard et le place dans l'état UI. */
    fun setFondSortilegesRandom(): Int {
        val fond = fondsSortileges.random(Random)
        // The chosen value is both written into uiState and returned, so callers can use it
        // without reading the state back.
        uiState.value = uiState.value.copy(fondSortileges = fond)
        return fond
    }

    fun currentFondSortileges(): Int? {
        return uiState.value.fondSortileges
    }

    fun clearFondSortileges() {
        uiState.value = uiState.value.copy(fondSortileges = null)
    }

    val sequenceBDSwapToken: MutableState<Int> = mutableStateOf(0)

    /** Lance une séquence BD ; ne navigue que si l'écran de séquence n'est pas déjà affiché. */
    fun jouerSequenceBD(sequence: SequenceBD, navController: QinqoNavController) {
        val dejaSurSequence = navController.currentScreen == Screen.sequence_bd
        // The counter goes up on every call, even when the same sequence is started again, so
        // observers of this state always see a new value.
        sequenceBDSwapToken.value = sequenceBDSwapToken.value + 1
        sequenceBDOverlayIcon.value = null
        attenteActionFinParcoursPisPoche.value = false
        uiState.value = uiState.value.copy(sequenceBD = sequence)
        // When the sequence screen is already showing, only the state is swapped, which avoids
        // stacking a second copy of the screen.
        if (!dejaSurSequence) {
            navController.allerA(Screen.sequence_bd)
        }
    }

    /** Ferme le pop-up de séquence BD. */
    fun fermerSequenceBD(
        @Suppress("UNUSED_PARAMETER") navController: QinqoNavController? = null
    ) {
        uiState.value = uiState.value.copy(sequenceBD = null)
    }

    // ------------------------------------------------------------------
    // Préchargement vidéo BD (Media3 ExoPlayer)
    // ------------------------------------------------------------------

    private var exo: ExoPlayer? = null
    /**
     * This holds the one listener currently attached to exo, so it can be detached before a new
     * media item is loaded.
     */
    private var playerListener: Player.Listener? = null
    private var prepareJob: Job? = null

    private val _videoPlayer = MutableStateFlow<ExoPlayer?>(null)
    val videoPlayer: StateFlow<ExoPlayer?> = _videoPlayer.asStateFlow()

    private val _preloadedResId = MutableStateFlow<Int?>(null)
    val preloadedResId: StateFlow<Int?> = _preloadedResId.asStateFlow()

    /** Orientation détectée pour chaque resId vidéo. */
    private val videoOrientationCache = mutableMapOf<Int, Int?>()

    private val _isPreparing = MutableStateFlow(false)
    val isPreparing: StateFlow<Boolean> = _isPreparing.asStateFlow()

    private val _videoReady = MutableStateFlow(false)
    val videoReady: StateFlow<Boolean> = _videoReady.asStateFlow()

    // ------------------------------------------------------------------
    // Event: express the fact that a new video's first frame has been rendered
    private val _videoFirstFrame = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    val videoFirstFrame = _videoFirstFrame
    // ------------------------------------------------------------------



    /** Notifie que la première frame de la vidéo a été rendue. */
    fun notifyVideoFirstFrame() {
        _videoFirstFrame.tryEmit(Unit)
    }

    private fun isSameResLoaded(context: Context, resId: Int, player: ExoPlayer): Boolean {
        val targetUri = Uri.parse("android.resource://${context.packageName}/$resId").toString()
        val currentUri = player.currentMediaItem?.localConfiguration?.uri?.toString()
        return currentUri == targetUri
    }

    fun preloadVideoBD(context: Context, resId: Int) {
        // Déjà prêt ?
        if (_preloadedResId.value == resId && _videoReady.value) return

        prepareJob?.cancel()
        val player = exo ?: ExoPlayer.Builder(context).build().also {
            exo = it
            _videoPlayer.value = it
        }

        // This compares the android.resource URI of the current media item. A match counts as
        // ready at once, without checking the player's playback state.
        if (isSameResLoaded(context, resId, player)) {
            _preloadedResId.value = resId
            _videoReady.value = true
            _isPreparing.value = false
            return
        }

        _isPreparing.value = true
        _videoReady.value = false
        // The preloaded id is cleared before loading, so awaitVideoReadyFor and the launch methods
        // cannot treat the previous video as this one.
        _preloadedResId.value = null

        // The old listener is detached first, otherwise it would keep writing ready flags during
        // the new load.
        playerListener?.let { player.removeListener(it) }

        player.setMediaItem(
            MediaItem.fromUri(Uri.parse("android.resource://${context.packageName}/$resId"))
        )
        player.playWhenReady = false
        // Paused at position zero, the video is buffered but not started. Preparation only begins
        // with prepare() below.
        player.seekTo(0)

        val l = object : Player.Listener {
            override fun onPlaybackStateChanged(state: Int) {
                when (state) {
                    Player.STATE_READY -> {
                        _preloadedResId.value = resId
                        _videoReady.value = true
                        _isPreparing.value = false
                    }
                    // Reaching the end clears only the preparing flag, so a video that already
                    // reported ready stays marked ready.
                    Player.STATE_ENDED -> _isPreparing.value = false
                }
            }

            // On failure, all three flows return to the not-loaded state, so waiters time out
            // instead of seeing a ready video.
            override fun onPlayerError(error: PlaybackException) {
                _isPreparing.value = false
                _videoReady.value = false
                _preloadedResId.value = null
            }
        }
        playerListener = l
        player.addListener(l)
        player.prepare()

        // Détection de l'orientation pour ce media, mise en cache
        videoOrientationCache[resId] = computeVideoOrientation(context, resId)
    }

    // Libère le lecteur préchargé et réinitialise son état
    fun clearPreloadedVideo() {
        playerListener?.let { l ->
            exo?.removeListener(l)
        }
        playerListener = null
        exo?.run {
            // Any exception from stopping or releasing is swallowed, and the fields below are
            // reset regardless.
            runCatching {
                playWhenReady = false
                stop()
                clearVideoSurface()
                release()
            }
        }
        exo = null
        _videoPlayer.value = null
        _videoReady.value = false
        _preloadedResId.value = null
        _isPreparing.value = false
    }

    suspend fun awaitVideoReadyFor(resId: Int, timeoutMs: Long = 5_000): Boolean {
        return withTimeoutOrNull(timeoutMs) {
            // combine emits whenever either flow changes, and first suspends until both match. If
            // preload of 42 becomes ready, awaitVideoReadyFor(42) returns true. After the timeout
            // it returns false.
            kotlinx.coroutines.flow.combine(preloadedResId, videoReady) { id, ready ->
                id == resId && ready
            }.first { it }
        } ?: false
    }

    fun lancerVideoBDPreloaded(navController: QinqoNavController, video: VideoBD) {
        // All three flags must agree. Otherwise the slower path below reloads the video and waits
        // before navigating.
        val isLoaded = (_preloadedResId.value == video.videoRes) && !_isPreparing.value && _videoReady.value
        if (!isLoaded) {
            lancerVideoBD(getApplication(), video, navController)
            return
        }

        // Orientation si disponible
        val orientation = getVideoOrientation(getApplication(), video.videoRes)
        val vb = video.copy(videoOrientation = orientation)

        uiState.value = uiState.value.copy(videoBD = vb)
        navController.allerA(Screen.video_bd, false)
    }

    fun lancerVideoBD(context: Context, video: VideoBD, navController: QinqoNavController) {
        val orientation = getVideoOrientation(context, video.videoRes)
        val vb = video.copy(videoOrientation = orientation)

        // A load still in progress also counts, so preloadVideoBD is called again for the same id.
        val shouldPrepare = (_preloadedResId.value != video.videoRes) || _isPreparing.value
        if (shouldPrepare) {
            preloadVideoBD(context, video.videoRes)
            // Défère la navigation jusqu'à ce que la vidéo soit prête (ou timeout)
            viewModelScope.launch {
                val start = System.nanoTime()
                // This polls every 50 ms. Elapsed nanoseconds are divided by 1_000_000 to get
                // milliseconds, so the loop stops after about 5_000 ms, roughly 100 polls. It also
                // ends once the id matches and preparing is false.
                while (!(_preloadedResId.value == video.videoRes && !_isPreparing.value) && ((System.nanoTime() - start) / 1_000_000) <= 5_000) {
                    kotlinx.coroutines.delay(50)
                }
                // The state is set and navigation happens whether the wait succeeded, failed or
                // timed out.
                uiState.value = uiState.value.copy(videoBD = vb)
                navController.allerA(Screen.video_bd, false)
            }
            return
        }

        // Déjà préchargée
        uiState.value = uiState.value.copy(videoBD = vb)
        navController.allerA(Screen.video_bd, false)
    }

}

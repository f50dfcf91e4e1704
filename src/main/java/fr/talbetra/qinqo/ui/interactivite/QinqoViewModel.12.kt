/*
 * Holds the screen state for the Qinqo interactive screens and mediates between the UI, the player
 * profile store and a shared ExoPlayer. Full-screen overlay videos start through
 * lancerVideoSuperposition, which publishes a VideoBD on videoOverlay and then either plays
 * forward or steps the player backwards in a coroutine until the overlay is cleared. Closing goes
 * through fermerVideoSuperposition or stopAndCloseVideo, which reset the player held in
 * _videoPlayer. The UI reports overlay activity counts, and these are folded into overlayIdle.
 * Tutorial flags and player settings are read from etatJoueur and written back through
 * qinqoDataStore.
 */
package fr.talbetra.qinqo.ui.interactivite

import android.app.Application
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import fr.talbetra.qinqo.composables.GridScrollPosition
import fr.talbetra.qinqo.data.model.QinqoSymbolRules
import fr.talbetra.qinqo.data.model.VideoBD
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * The ViewModel is created through an injected constructor, and its viewModelScope owns every
 * coroutine launched here, so reverse playback and profile writes are cancelled when the ViewModel
 * is cleared.
 */
@OptIn(ExperimentalMaterial3Api::class)
class QinqoViewModel
    @Inject
    constructor(
        application: Application,
        val qinqoDataStore: QinqoDataStore,
        private val catalogueOfflineManager: CatalogueOfflineManager,
    ) : AndroidViewModel(application) {
        // Read right after preloadVideoBD in lancerVideoSuperposition; when it is null, both the
        // forward start and the reverse stepping loop are skipped.
        private var exo: ExoPlayer? = null

        // Always replaced with a copy rather than mutated, so Compose readers of this state see
        // each change.
        private val uiState: MutableState<UiState> = mutableStateOf(UiState())

        // Read synchronously by the tutorial methods; a null value, before any profile is loaded,
        // makes them do nothing.
        val etatJoueur: LiveData<EtatJoueur?> = qinqoDataStore.etatJoueurLiveData
        // The stop and close methods pause and rewind this player, not exo.
        private val _videoPlayer = kotlinx.coroutines.flow.MutableStateFlow<ExoPlayer?>(null)
        // Keyed by raw resource id; only non-null results are stored, so an unreadable video is
        // probed again on each request.
        private val videoOrientationCache = mutableMapOf<Int, Int>()

        // --- Vidéo plein écran superposée ---
        private val _videoOverlay = kotlinx.coroutines.flow.MutableStateFlow<VideoBD?>(null)
        // A null value means no overlay is shown; lancerVideoSuperposition sets it and
        // fermerVideoSuperposition clears it.
        val videoOverlay: kotlinx.coroutines.flow.StateFlow<VideoBD?> = _videoOverlay

        // Bus d'événements d'animation de symboles.
        private val _symbolAnimEvents =
            kotlinx.coroutines.flow.MutableSharedFlow<Char>(
                replay = 0,
                extraBufferCapacity = 32,
            )
        // With replay 0, a collector that subscribes late misses earlier symbols; the buffer of 32
        // lets up to 32 emissions queue without suspending the emitter.
        val symbolAnimEvents: SharedFlow<Char> = _symbolAnimEvents

        // Mesure d'occupation des overlays BD.
        private val _overlayActiveCount = kotlinx.coroutines.flow.MutableStateFlow(0)
        private val _overlayPendingCount = kotlinx.coroutines.flow.MutableStateFlow(0)
        val overlayActiveCount: kotlinx.coroutines.flow.StateFlow<Int> = _overlayActiveCount
        val overlayPendingCount: kotlinx.coroutines.flow.StateFlow<Int> = _overlayPendingCount

        // true = rien n'est actif NI en attente.
        val overlayIdle: kotlinx.coroutines.flow.StateFlow<Boolean> =
            kotlinx.coroutines.flow.combine(_overlayActiveCount, _overlayPendingCount) { a, p ->
                a == 0 && p == 0
            }.stateIn(
                viewModelScope,
                kotlinx.coroutines.flow.SharingStarted.Eagerly,
                true,
            )

        // Overwrites both counters rather than adding to them, so the caller must always pass full
        // totals.
        fun reportOverlayState(
            active: Int,
            pending: Int,
        ) {
            // The two assignments are separate, so a collector of overlayIdle may briefly see the
            // new active count paired with the old pending count.
            _overlayActiveCount.value = active
            _overlayPendingCount.value = pending
        }

        /**
         * Lecture la plus simple de l'orientation d'une vidéo : on lit la largeur et la hauteur
         * réelles du flux vidéo (via MediaMetadataRetriever). Pas de finesse, juste la réalité du fichier.
         * Renvoie 1 si la vidéo elle-même est au moins aussi haute que large, 0 si plus large, null si illisible.
         */
        private fun computeVideoOrientation(
            context: android.content.Context,
            resId: Int,
        ): Int? =
            try {
                // Reads the raw resource through its asset file descriptor, using its offset and
                // length, because a raw resource can sit inside the packaged APK rather than in
                // its own file.
                val mmr = android.media.MediaMetadataRetriever()
                context.resources.openRawResourceFd(resId).use { fd ->
                    mmr.setDataSource(fd.fileDescriptor, fd.startOffset, fd.length)
                }
                // Either dimension is null when the metadata is missing or not numeric, and that
                // leads to the null result below.
                val w = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toIntOrNull()
                val h = mmr.extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toIntOrNull()
                // A missing rotation counts as 0, which means the dimensions are used as stored.
                val rotation =
                    mmr
                        .extractMetadata(android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                        ?.toIntOrNull() ?: 0
                mmr.release()
                if (w != null && h != null) {
                    // Certaines vidéos portent une rotation dans la métadonnée : dans ce cas,
                    // l'orientation "affichée" est échangée par rapport aux dimensions brutes.
                    // On applique cette rotation pour décider de l'orientation "vraie" de la vidéo.
                    val isSwapped = rotation == 90 || rotation == 270
                    // Example: a stored 1920x1080 stream with rotation 90 is shown as 1080x1920,
                    // so the result is 1 (vertical).
                    val displayW = if (isSwapped) h else w
                    val displayH = if (isSwapped) w else h

                    // Vidéo verticale si affichée au moins aussi haute que large (le carré compte comme vertical).
                    if (displayW <= displayH) 1 else 0
                } else {
                    null
                }
            } catch (e: Exception) {
                // Any failure, such as a missing resource or an unsupported format, is logged and
                // reported as null, the same as unreadable dimensions.
                android.util.Log.e("QinqoVM", "Impossible de lire l’orientation de la vidéo $resId", e)
                null
            }

        /** Orientation en cache ; calculée et mise en cache à la volée si absente. null si la vidéo est illisible. */
        private fun getVideoOrientation(
            context: android.content.Context,
            resId: Int,
        ): Int? = videoOrientationCache[resId] ?: computeVideoOrientation(context, resId)?.also { videoOrientationCache[resId] = it }

        // Clears only the videoBD field; scroll positions and the other state fields are kept by
        // copy.
        fun fermerVideoBD(navController: QinqoNavController? = null) {
            uiState.value = uiState.value.copy(videoBD = null)
        }

        // --- Vidéo plein écran superposée ---
        /**
         * Lance une vidéo brute en overlay plein écran via [videoOverlay].
         *
         * @param clearMemoireFinal vide la vidéo préchargée quand l'overlay se ferme en fin de lecture.
         * @param onEnd         callback appelé quand la vidéo a fini de jouer.
         * @param onFirstFrame  callback appelé à la 1re image rendue.
         * @param jouerEnSensInverse lit la vidéo à rebours, de la fin vers le début.
         */
        fun lancerVideoSuperposition(
            context: android.content.Context,
            resId: Int,
            forceOrientation: Int? = 0,
            clearMemoireFinal: Boolean = true,
            jouerEnSensInverse: Boolean = false,
            onEnd: (() -> Unit)? = null,
            onFirstFrame: (() -> Unit)? = null,
        ) {
            // Preloads first so that exo refers to this video before it is started or paused.
            preloadVideoBD(context, resId)
            exo?.also { player ->
                if (jouerEnSensInverse) {
                    // In reverse mode the player stays paused, because the coroutine below moves
                    // the position by explicit seeks.
                    player.playWhenReady = false
                    player.pause()
                } else {
                    // Forward mode always restarts from the beginning, even if the preloaded
                    // player was left mid-way.
                    player.seekTo(0)
                    player.playWhenReady = true
                    player.play()
                }
            }
            lateinit var overlay: VideoBD
            overlay =
                VideoBD(
                    resId = resId,
                    forceOrientation = forceOrientation,
                    jouerEnSensInverse = jouerEnSensInverse,
                    onEnd = {
                        try {
                            onEnd?.invoke()
                        } finally {
                            fermerVideoSuperposition(clearMemoireFinal)
                        }
                    },
                    onFirstFrame = {
                        onFirstFrame?.invoke()
                    },
                )
            // Publishing the overlay is what makes the UI show it; the callbacks are reached
            // through this value.
            _videoOverlay.value = overlay

            // Sens inverse : on part de la fin de la vidéo et on recule pas à pas jusqu'au début.
            if (jouerEnSensInverse) {
                // Reverse playback runs as a coroutine, so this method returns at once.
                viewModelScope.launch {
                    val player = exo ?: return@launch
                    // Attend que la durée Exo soit connue, 5 s au plus.
                    val deadline = System.nanoTime()
                    // Polls every 50 ms, for at most 5000 ms, until the player reports a real
                    // duration (positive and not C.TIME_UNSET).
                    while ((player.duration <= 0L || player.duration == C.TIME_UNSET) &&
                        (System.nanoTime() - deadline) / 1_000_000 < 5000
                    ) {
                        delay(50)
                    }
                    var position = player.duration
                    // If the duration is still unknown after the wait, the caller's onEnd runs and
                    // the overlay closes without any frame being shown.
                    if (position <= 0L || position == C.TIME_UNSET) {
                        try {
                            onEnd?.invoke()
                        } finally {
                            fermerVideoSuperposition(clearMemoireFinal)
                        }
                        return@launch
                    }
                    // Seeks to 1 ms before the end to show the last frame; for example, a duration
                    // of 2000 gives 1999.
                    player.seekTo((position - 1L).coerceAtLeast(0L))
                    // No first-frame event comes from normal playback in this mode, so the
                    // overlay's onFirstFrame is called here by hand.
                    _videoOverlay.value?.onFirstFrame?.invoke()

                    // Recule de 33 ms toutes les 33 ms, tant que l'overlay est affiché.
                    while (position > 0L && _videoOverlay.value != null) {
                        val prochaine = (position - 33L).coerceAtLeast(0L)
                        player.seekTo(prochaine)
                        position = prochaine
                        delay(33)
                    }
                    // Calls the wrapped onEnd, which also closes the overlay; if the overlay was
                    // already closed, the value is null and nothing runs.
                    _videoOverlay.value?.onEnd?.invoke()
                }
            }
        }

        /** Ferme la vidéo superposée sans rappeler onEnd. Vide la vidéo préchargée si
         *  [alsoClearPreload], sinon met le player en pause et le ramène au début. */
        fun fermerVideoSuperposition(alsoClearPreload: Boolean = true) {
            // Clearing the overlay first also ends any reverse loop on its next check.
            _videoOverlay.value = null
            // When the preload is kept, the player is only paused and rewound, so the same video
            // can start again at once; player errors are ignored.
            if (alsoClearPreload) clearPreloadedVideo() else _videoPlayer.value?.let { exo ->
                try {
                    exo.playWhenReady = false
                    exo.pause()
                    exo.seekTo(0)
                } catch (_: Exception) { }
            }
        }

        /** Arrête la lecture en cours, vide le player et ferme la vidéo BD. */
        fun stopAndCloseVideo(navController: QinqoNavController?, alsoClearPreload: Boolean = true) {
            // Unlike fermerVideoSuperposition, this also removes the media items, so the player is
            // left empty.
            _videoPlayer.value?.let { exo ->
                try {
                    exo.playWhenReady = false
                    exo.pause()
                    exo.seekTo(0)
                    exo.clearMediaItems()
                } catch (_: Exception) { }
            }
            if (alsoClearPreload) clearPreloadedVideo()
            fermerVideoBD(navController)
        }

        /** Raccourci : anime un symbole. */
        fun animateSymbole(c: Char): Job = viewModelScope.launch { animerSymbole(c, this@QinqoViewModel) }

        /** Raccourci : anime un lot de symboles. */
        fun animateSymboles(chars: Collection<Char>): Job = viewModelScope.launch { animerSymboles(chars, this@QinqoViewModel) }

        // Returns a default GridScrollPosition when no position has been saved for the key.
        fun getItemGridScrollPosition(key: String): GridScrollPosition = uiState.value.itemGridScrollPositions[key] ?: GridScrollPosition()

        fun setItemGridScrollPosition(
            key: String,
            index: Int,
            offset: Int,
        ) {
            val currentState = uiState.value
            // Builds a new map so that the state receives a new value instead of a map changed in
            // place.
            val newMap = currentState.itemGridScrollPositions.toMutableMap()
            newMap[key] = GridScrollPosition(index, offset)
            uiState.value = currentState.copy(itemGridScrollPositions = newMap)
        }

        /**
         * Met à jour la clé OpenAI côté joueur.
         */
        fun majCleOpenIA(cle: String) {
            // The write is asynchronous and transforms the latest stored state, keeping the other
            // fields.
            viewModelScope.launch {
                qinqoDataStore.saveEtatJoueur { it.copy(cleOpenIA = cle) }
            }
        }

        /**
         * Met à jour l'identifiant utilisateur Qinqo du joueur.
         */
        fun majIdUtilisateurQinqo(id: Int) {
            // Same pattern as majCleOpenIA: only idUtilisateurQinqo changes in the stored state.
            viewModelScope.launch {
                qinqoDataStore.saveEtatJoueur { it.copy(idUtilisateurQinqo = id) }
            }
        }

        /**
         * Demande l'affichage du tuto du premier symbole collecté si le tuto n'est pas encore
         * passé et n'est pas déjà programmé.
         */
        fun programmerTutoPremierSymboleSiBesoin(chars: Collection<Char>) {
            val etat = etatJoueur.value
            if (etat == null || !etat.activerTutoriels) return

            // A missing key gives a null receiver, and null.equals("true", ignoreCase = true) is
            // false, so an absent flag counts as not set; "TRUE" also counts as set.
            val deja = etat.etatsScenario["tuto_premier_symbole_passe"].equals("true", ignoreCase = true)
            val deja_a_montrer =
                etat.etatsScenario["tuto_premier_symbole_a_montrer"].equals("true", ignoreCase = true)

            if (!deja && !deja_a_montrer) {
                // Only the first collectable symbol is recorded; for example, if only the second
                // symbol in the list is collectable, that one is chosen, and if none are, nothing
                // is scheduled.
                val premierSymbole = chars.firstOrNull { QinqoSymbolRules.isCollectable(it) }
                if (premierSymbole != null) {
                    // Sets the show flag and stores the chosen symbol as a string, so this block
                    // does not run again while the show flag stays "true".
                    majEtatsScenario(
                        mapOf(
                            "tuto_premier_symbole_a_montrer" to "true",
                            "tuto_dernier_symbole_acquis" to premierSymbole.toString(),
                        ),
                    )
                }
            }
        }

        /**
         * Demande l'affichage d'un tuto local quand une fiche symbole est ouverte depuis le dico.
         */
        fun programmerTutoSymboleDictionnaire(char: Char) {
            val etat = etatJoueur.value
            if (etat == null || !etat.activerTutoriels) return

            // Unlike the first-symbol tutorial, there is no check for a pending show flag, so
            // opening another symbol sheet before the tutorial is seen replaces the stored symbol.
            val deja = etat.etatsScenario["tuto_symbole_dictionnaire_passe"].equals("true", ignoreCase = true)
            if (!deja) {
                majEtatsScenario(
                    mapOf(
                        "tuto_symbole_dictionnaire_a_montrer" to "true",
                        "tuto_dernier_symbole_acquis" to char.toString(),
                    ),
                )
            }
        }
    }

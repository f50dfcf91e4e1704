/*
 * Holds the UI state of the game's interactive screens as Compose states and StateFlows. This
 * covers player progress read from QinqoDataStore, scenario events queued for the UI, per-document
 * scroll positions and anchors, puzzle switches, video-player flows and overlay counters.
 * refreshOnglets takes one snapshot of the stored player state, and uses the Play Games
 * achievements client obtained through an injected provider, to compute the totals shown on the
 * notes and achievements tabs. The UI must call setAchievementsClientProvider before
 * refreshOnglets, or the achievements tab is set to 0. Most mutable flows are private and exposed
 * read-only, so only this class's methods change them.
 */
package fr.talbetra.qinqo.ui.interactivite

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.google.android.gms.games.AchievementsClient
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.data.ChatSession
import fr.talbetra.qinqo.data.OpenAIService
import fr.talbetra.qinqo.data.model.DocumentRuntimeAnchor
import fr.talbetra.qinqo.data.model.VideoBD
import fr.talbetra.qinqo.ui.son.Jukebox
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * jukebox0 only seeds the public jukebox property, which can be replaced later; actionDecisive and
 * decade always act on whichever jukebox is current.
 */
class QinqoViewModel(
    application: Application,
    val qinqoDataStore: QinqoDataStore,
    jukebox0: Jukebox,
) : AndroidViewModel(application) {

    var openAIService: OpenAIService? = null

    /** Provider injecté par l'UI pour obtenir AchievementsClient */
    private var achievementsClientProvider: (() -> AchievementsClient?)? = null
    /**
     * Stores a lambda rather than a client, so each refreshOnglets asks for a client at that
     * moment; a null provider, or one returning null, makes the next refresh set the achievements
     * tab to 0.
     */
    fun setAchievementsClientProvider(provider: (() -> AchievementsClient?)?) {
        achievementsClientProvider = provider
    }
    fun refreshOnglets() {
        viewModelScope.launch {
            // first() takes a single snapshot of the stored player state, so both tab counts
            // reflect the moment of the call and do not follow later changes.
            val qinqo = qinqoDataStore.etatJoueur.first()

            // --- MES NOTES ---
            val ongletNotes = (1..10).count { qinqo.omairesObtenue.contains(it) } +
                    qinqo.badgesObtenus.size
            // Counts only omaire ids 1 to 10 present in omairesObtenue, plus every badge; for
            // example omaires {2, 5, 12} and 3 badges give 2 + 3 = 5.
            _ongletMesNotes.value = ongletNotes

            // --- SUCCÈS ---
            val client = achievementsClientProvider?.invoke()
            // Both totals live outside the listeners because the callbacks add to them and the
            // delayed coroutine below reads them again.
            var ongletSuccesPortrait = 0
            var ongletSuccesLandscape = 0
            val defaultMaxSteps = 0

            if (client != null) {
                // Aperçu portrait
                client.achievementsPreviewIntentPortrait
                    .addOnSuccessListener { intent ->
                        if (intent.hasExtra("achievements")) {
                            // The preview intent carries the achievements as a parcelable list
                            // under the key "achievements"; a missing list is treated as empty,
                            // which leaves the total at 0.
                            val list =
                                intent.getParcelableArrayListExtra<GoogleAchievementParcelable>("achievements") ?: emptyList()
                            list.forEach { conv ->
                                val achievement = conv.toAchievement()
                                // A standard achievement counts 100, and an incremental one counts
                                // its completion percentage with current steps capped at total
                                // steps. For example 3 of 4 steps gives 100 * 3 / 4 = 75 by
                                // integer division, and 7 of 4 is capped to 4, giving 100.
                                if (achievement.type == Achievement.TYPE_STANDARD) {
                                    ongletSuccesPortrait += 100
                                } else {
                                    val maxSteps = achievement.totalSteps ?: defaultMaxSteps
                                    val currentSteps = achievement.currentSteps?.coerceAtMost(maxSteps) ?: 0
                                    ongletSuccesPortrait += 100 * currentSteps / maxSteps
                                }
                            }
                            // Publishes the portrait total as soon as it arrives, so the tab shows
                            // a value before the final maximum is taken.
                            _ongletSucces.value = ongletSuccesPortrait
                            ongletSeeded = true

                        }
                    }

                // Aperçu landscape
                client.achievementsPreviewIntentLandscape
                    .addOnSuccessListener { intent ->
                        if (intent.hasExtra("achievements")) {
                            // Same parsing and weighting as the portrait preview, accumulated into
                            // the landscape total.
                            val list =
                                intent.getParcelableArrayListExtra<GoogleAchievementParcelable>("achievements") ?: emptyList()
                            list.forEach { conv ->
                                val achievement = conv.toAchievement()
                                if (achievement.type == Achievement.TYPE_STANDARD) {
                                    ongletSuccesLandscape += 100
                                } else {
                                    val maxSteps = achievement.totalSteps ?: defaultMaxSteps
                                    val currentSteps = achievement.currentSteps?.coerceAtMost(maxSteps) ?: 0
                                    ongletSuccesLandscape += 100 * currentSteps / maxSteps
                                }
                            }
                            // Whichever listener succeeds last holds the tab value until the
                            // delayed coroutine below overwrites it.
                            _ongletSucces.value = ongletSuccesLandscape
                            ongletSuccesSeeded = true

                        }
                    }

                // Prendre le max entre portrait et landscape après 2 résultats
                viewModelScope.launch {
                    // Attendre que les deux listeners aient terminé (succès)
                    delay(5000)
                    // After a fixed 5 seconds, publishes the larger of the two totals; a listener
                    // that has not run by then contributes whatever its total holds, possibly 0.
                    // For example, portrait 250 and landscape 300 give 300.
                    val finalSucces = maxOf(ongletSuccesPortrait, ongletSuccesLandscape)
                    _ongletSucces.value = finalSucces
                }
            } else {
                _ongletSucces.value = 0
            }
        }
    }

    /**
     * Holds a single UiState object; replacing it with a new value is what triggers recomposition
     * in readers.
     */
    val uiState = mutableStateOf(UiState())

    /**
     * LiveData view of the stored player state; its value is null until it has emitted, which is
     * why the init block falls back to defaults.
     */
    val etatJoueur = qinqoDataStore.etatJoueur.asLiveData()

    // Service Jukebox
    var jukebox = jukebox0


    /**
     * The queue is first-in first-out: enqueueScenario appends at the end, and consumeScenario
     * removes the head.
     */
    private val _scenarioQueue = MutableStateFlow<List<ScenarioEvent>>(emptyList())
    val scenarioQueue = _scenarioQueue.asStateFlow()

    fun enqueueScenario(event: ScenarioEvent) {
        _scenarioQueue.value = _scenarioQueue.value + event
    }

    /**
     * Leaves an empty queue untouched, so calling it with nothing pending changes nothing.
     */
    fun consumeScenario() {
        if (_scenarioQueue.value.isNotEmpty()) {
            _scenarioQueue.value = _scenarioQueue.value.drop(1)
        }
    }

    // État du commentaire bêta-testeur
    private val _showCommentaireBetaTesteurDialog = MutableStateFlow("")
    /**
     * An empty string means the dialog is hidden; any other value is the source passed to
     * showCommentaireBetaTesteur.
     */
    val showCommentaireBetaTesteurDialog = _showCommentaireBetaTesteurDialog.asStateFlow()


    fun showCommentaireBetaTesteur(source: String) {
        _showCommentaireBetaTesteurDialog.value = source
    }
    fun hideCommentaireBetaTesteur() {
        _showCommentaireBetaTesteurDialog.value = ""
    }

    /**
     * Clears both the fractional positions and the exact anchors, so no document has a saved
     * position to restore afterwards.
     */
    fun clearScrollPositions() {
        scrollDocRuntime.clear()
        documentRuntimeAnchors.clear()
    }

    // ---------------------------------------------------------------------
    // Achievements
    // ---------------------------------------------------------------------
    var isPlayGamesAuthenticated by mutableStateOf(false)

    /**
     * These puzzle flags are public Compose states, so the UI reads and writes them directly
     * without going through a method.
     */
    val grotteAllumee = mutableStateOf(false)
    val bougeoirEgliseAllumee = mutableStateOf(false)
    val bougeoirObservatoireAllumee = mutableStateOf(false)
    val isRouilleEnlevee = mutableStateOf(false)

    var derniereMusiqueReconnaissanceSymbole: Long = 0L

    private val _niveauEnergie = MutableStateFlow(0)
    val niveauEnergie = _niveauEnergie.asStateFlow()
    private val _boutonHaut = MutableStateFlow("HAUT")
    val boutonHautState = _boutonHaut.asStateFlow()
    private val _levier = MutableStateFlow("BAS")
    val levierState = _levier.asStateFlow()

    /**
     * The private setter stops the state object from being replaced from outside; its value is
     * changed through setPeintureDoigtsTableauRecolle.
     */
    var peintureDoigtsTableauRecolle = mutableStateOf(false)
        private set

    fun setPeintureDoigtsTableauRecolle(value: Boolean) {
        peintureDoigtsTableauRecolle.value = value
    }

    /**
     * Stops and cleans the current music first, then plays sound 11, so the two do not play over
     * each other.
     */
    fun actionDecisive() { jukebox.stopAndCleanMusique(); jukebox.jouer(11) }
    fun decade(reductionFactor: Float = 1f) { jukebox.volumePresentation = 0f }

    /**
     * Null means no result, both at start and after resetSortilegeEffect; true or false records
     * the last value passed to setSortilegeEffect.
     */
    private val _sortilegeEffect = MutableStateFlow<Boolean?>(null)
    val sortilegeEffect: StateFlow<Boolean?> = _sortilegeEffect.asStateFlow()

    fun resetSortilegeEffect() {
        _sortilegeEffect.value = null
    }

    fun setSortilegeEffect(hasEffect: Boolean) {
        _sortilegeEffect.value = hasEffect
    }

    fun getSortilegeEffect(): Boolean? = _sortilegeEffect.value

    /**
     * In this class, ongletMesNotes and ongletSucces are written only by refreshOnglets.
     */
    private val _ongletMesNotes = MutableStateFlow(0)
    val ongletMesNotes: StateFlow<Int> = _ongletMesNotes.asStateFlow()
    private val _ongletSucces = MutableStateFlow(0)
    val ongletSucces: StateFlow<Int> = _ongletSucces.asStateFlow()
    /**
     * Volatile because it is written from Task success listeners rather than from the coroutine
     * that launched the refresh.
     */
    @Volatile
    private var ongletSeeded: Boolean = false
    @Volatile
    private var ongletSuccesSeeded: Boolean = false

    // Chat
    private val sessions = mutableMapOf<String, ChatSession>()
    /**
     * Keyed by document id; each value is a scroll fraction between 0 and 1.
     */
    private val scrollDocRuntime = mutableMapOf<String, Float>()
    // Et l'ancre exacte (si on a pu la mesurer) :
    private val documentRuntimeAnchors = mutableMapOf<String, DocumentRuntimeAnchor>()

    /** ScrollOffset pour la restauration (0f..1f). */
    fun getScrollDocRuntime() = scrollDocRuntime

    /**
     * Skips a max of 0 or less, so the division always has a positive divisor. For example pos 300
     * of max 1200 stores 0.25, and a pos past max is clamped to 1.
     */
    fun rememberRuntimeScrollForDoc(docId: String, pos: Int, max: Int) {
        if (max > 0) scrollDocRuntime[docId] = (pos.toFloat() / max).coerceIn(0f, 1f)
    }

    fun getRuntimeScrollForDoc(docId: String): Float? = scrollDocRuntime[docId]

    /** Ancre exacte mémorisée pour chaque document. */
    fun getDocumentRuntimeAnchors(): Map<String, DocumentRuntimeAnchor> = documentRuntimeAnchors

    /**
     * Replaces any earlier anchor for the same document, so only the latest measurement is kept.
     */
    fun rememberRuntimeAnchorForDoc(docId: String, anchorId: String, deltaCss: Float) {
        documentRuntimeAnchors[docId] = DocumentRuntimeAnchor(anchorId, deltaCss)
    }

    fun getRuntimeAnchorForDoc(docId: String): DocumentRuntimeAnchor? = documentRuntimeAnchors[docId]


    var onImmobilityDelayChanged : ((Int) -> Unit)? = null

    // Dialogue
    private var onInnactivityDelayChanged: ((Int) -> Unit)? = null
    private var onDocumentImmobilityDelayChanged : ((Int) -> Unit)? = null
    private var onLongReadingScreenChanged: ((Boolean) -> Unit)? = null

    // BD
    private val sequenceBDOverlayIcon = mutableStateOf<Int?>(null)
    private var playerListener: Player.Listener? = null

    // Parcours d'entrainement - fin du parcours le non réccurent
    private var actionFinParcoursPisPoche: (suspend () -> Unit)? = null
    private var jobAttenteFinParcoursPisPoche: Job? = null
    private val attenteActionFinParcoursPisPoche = mutableStateOf(false)
    /**
     * Readable from anywhere, but only code in this class can change it.
     */
    var parcoursPisPocheEnAttente = false
        private set

    fun getActionFinParcoursPisPoche(): (suspend () -> Unit)? = actionFinParcoursPisPoche

    /**
     * The action is a suspend function, so callers must run it from a coroutine; passing null
     * clears it.
     */
    fun setActionFinParcoursPisPoche(action: (suspend () -> Unit)?) {
        actionFinParcoursPisPoche = action
    }

    // Badge Google Play : vérification à la fin
    private var verifierPlayGamesALaFin: (() -> Unit)? = null

    private val tutoVisionDuTraducteur = mutableStateOf(0)

    init {
        // Garde le flux de l'état du joueur collecté tant que le ViewModel vit
        viewModelScope.launch {
            // Collecting with an empty body keeps the upstream flow active, and because it runs in
            // viewModelScope the collection ends when the ViewModel is cleared.
            qinqoDataStore.etatJoueur.collect { }
        }
        // The sharing preference is read once, at construction; without a player state yet it
        // defaults to true. The trailing lambda reads the user id whenever StatLogger calls it and
        // gives 0 when no state is available.
        StatLogger.init(
            getApplication<Application>(),
            "https://stats.example/ajouter_stat_utilisation.php?id_bd=1",
            debug = false,
            envoyerDonnees = etatJoueur.value?.envoyerDonneesUtilisationAnonymement ?: true,
        ) {
            etatJoueur.value?.idUtilisateurQinqo ?: 0
        }
    }

    /**
     * Starts as a no-op, so calling it before any trigger is set does nothing.
     */
    private var onDismissTrigger: () -> Unit = {}

    // Fonds des sortilèges
    private val fondsSortileges = listOf(
        R.drawable.fond_sortileges_autel,
        R.drawable.fond_sortileges_demon,
        R.drawable.fond_sortileges_vasque,
        R.drawable.fond_sortileges_homme
    )

    // Retour blanc selon le fond
    private val retourBlancByFond = mapOf(
        R.drawable.fond_sortileges_autel to false,
        R.drawable.fond_sortileges_demon to false,
        R.drawable.fond_sortileges_vasque to true,
        R.drawable.fond_sortileges_homme to true
    )

    val sequenceBDSwapToken = mutableStateOf(0)

    // Lecteur vidéo (ExoPlayer)
    private var exo: ExoPlayer? = null
    /**
     * Callers see only the StateFlow type, so they can read the current player but not set one.
     */
    private val _videoPlayer = MutableStateFlow<ExoPlayer?>(null)
    val videoPlayer: StateFlow<ExoPlayer?> = _videoPlayer
    private val _preloadedResId = MutableStateFlow<Int?>(null)
    val preloadedResId: StateFlow<Int?> = _preloadedResId

    /**
     * Maps a video resource id to its orientation value; the map is public and mutable, so any
     * caller can fill it.
     */
    val videoOrientationCache = mutableMapOf<Int, Int>() // cache de l'orientation par resource id

    private val _isPreparing = MutableStateFlow(false)
    val isPreparing: StateFlow<Boolean> = _isPreparing

    private val _videoReady = MutableStateFlow(false)
    val videoReady: StateFlow<Boolean> = _videoReady

    // Signal "1ʳᵉ image vidéo rendue"
    private val _videoFirstFrame = MutableSharedFlow<Unit>(extraBufferCapacity = 1)
    /**
     * The extra buffer of one lets an emission be held while a collector is busy; this is exposed
     * as the MutableSharedFlow itself, so callers can also emit.
     */
    val videoFirstFrame = _videoFirstFrame

    private var prepareJob: Job? = null

    private val _videoOverlay = MutableStateFlow<VideoBD?>(null)
    val videoOverlay: StateFlow<VideoBD?> = _videoOverlay

    /**
     * A 64-slot buffer lets symbol characters queue up while collectors are busy instead of
     * suspending the emitter.
     */
    private val _symbolAnimEvents = MutableSharedFlow<Char>(extraBufferCapacity = 64)
    val symbolAnimEvents: SharedFlow<Char> = _symbolAnimEvents

    private val _overlayActiveCount = MutableStateFlow(0)
    private val _overlayPendingCount = MutableStateFlow(0)
    val overlayActiveCount: StateFlow<Int> = _overlayActiveCount
    val overlayPendingCount: StateFlow<Int> = _overlayPendingCount

    /**
     * Started eagerly in viewModelScope, so its value stays current even with no collector. It is
     * true only when both counts are 0; for example active 0 with pending 1 gives false.
     */
    val overlayIdle = combine(_overlayActiveCount, _overlayPendingCount) { active, pending ->
        active == 0 && pending == 0
    }.stateIn(viewModelScope, SharingStarted.Eagerly, initialValue = true)

    private val _isPseudoSleep = MutableStateFlow(false)
    val isPseudoSleep: StateFlow<Boolean> = _isPseudoSleep

    private val _showDebugContactDialog = MutableStateFlow(false)
    val showDebugContactDialog: StateFlow<Boolean> = _showDebugContactDialog.asStateFlow()

    fun showDebugContactDialog() { _showDebugContactDialog.value = true }
    fun hideDebugContactDialog() { _showDebugContactDialog.value = false }

    // ---------------------------------------------------------------------
    // Dédicace (UI) : flow séparé.
    // - Hidden : rien
    // - Preview: affiche la dédicace perso
    // - Editing: affiche le champ de saisie
    // ---------------------------------------------------------------------
    sealed class DedicaceUiState {
        data object Hidden : DedicaceUiState()
        /**
         * Preview carries the personal dedication text to display.
         */
        data class Preview(val text: String) : DedicaceUiState()
        /**
         * Editing carries the text the input field starts with.
         */
        data class Editing(val initial: String) : DedicaceUiState()
    }

    /**
     * Starts Hidden, so nothing about the dedication shows until the state is changed.
     */
    private val _dedicaceUi = MutableStateFlow<DedicaceUiState>(DedicaceUiState.Hidden)
    val dedicaceUi: StateFlow<DedicaceUiState> = _dedicaceUi
}

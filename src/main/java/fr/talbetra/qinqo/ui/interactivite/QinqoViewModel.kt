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

import fr.talbetra.qinqo.data.QinqoConfig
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
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import androidx.compose.runtime.MutableState
import android.provider.Settings
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import fr.talbetra.qinqo.data.model.Personnage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import fr.talbetra.qinqo.ReactionScenario
import fr.talbetra.qinqo.data.Reconnaissables
import fr.talbetra.qinqo.data.model.Sortilege
import android.app.Activity
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.achievement.Achievement
import com.google.android.gms.games.achievement.GoogleAchievementParcelable
import fr.talbetra.qinqo.data.succesPossibles
import fr.talbetra.qinqo.data.model.Lieu
import fr.talbetra.qinqo.data.model.Succes
import fr.talbetra.qinqo.data.model.Classeur
import fr.talbetra.qinqo.data.model.Document
import fr.talbetra.qinqo.data.model.QinqoSymbolRules
import fr.talbetra.qinqo.data.model.Symbole
import fr.talbetra.qinqo.data.MessagePersonnage
import fr.talbetra.qinqo.data.model.PersonnageAiState
import kotlinx.coroutines.FlowPreview
import fr.talbetra.qinqo.data.model.Note
import android.content.Context
import android.net.Uri
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import fr.talbetra.qinqo.data.model.SequenceBD
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.random.Random
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.media3.common.C
import fr.talbetra.qinqo.composables.GridScrollPosition
import java.io.BufferedReader
import java.security.MessageDigest

/**
 * jukebox0 only seeds the public jukebox property, which can be replaced later; actionDecisive and
 * decade always act on whichever jukebox is current.
 */
@OptIn(
    FlowPreview::class,
    kotlinx.coroutines.ExperimentalCoroutinesApi::class,
    ExperimentalMaterial3Api::class,
)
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
            val qinqo = qinqoDataStore.getEtatJoueur().first()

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
                                    if (maxSteps > 0) ongletSuccesPortrait += 100 * currentSteps / maxSteps
                                }
                            }
                            // Publishes the portrait total as soon as it arrives, so the tab shows
                            // a value before the final maximum is taken.
                            _ongletSucces.value = ongletSuccesPortrait
                            ongletSuccesSeeded = true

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
                                    if (maxSteps > 0) ongletSuccesLandscape += 100 * currentSteps / maxSteps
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
    val etatJoueur: LiveData<EtatJoueur> = qinqoDataStore.getEtatJoueur().asLiveData()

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

    internal val _niveauEnergie = MutableStateFlow(0)
    val niveauEnergie = _niveauEnergie.asStateFlow()
    internal val _boutonHaut = MutableStateFlow("HAUT")
    val boutonHautState = _boutonHaut.asStateFlow()
    internal val _levier = MutableStateFlow("BAS")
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
    internal val _ongletMesNotes = MutableStateFlow(0)
    val ongletMesNotes: StateFlow<Int> = _ongletMesNotes.asStateFlow()
    internal val _ongletSucces = MutableStateFlow(0)
    val ongletSucces: StateFlow<Int> = _ongletSucces.asStateFlow()
    /**
     * Volatile because it is written from Task success listeners rather than from the coroutine
     * that launched the refresh.
     */
    @Volatile
    internal var ongletSeeded: Boolean = false
    @Volatile
    internal var ongletSuccesSeeded: Boolean = false

    /**
     * Keyed by document id; each value is a scroll fraction between 0 and 1.
     */
    internal val scrollDocRuntime = mutableMapOf<String, Float>()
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

    // Parcours d'entrainement - fin du parcours le non réccurent

    @JvmName("lireActionFinParcoursPisPoche")
    fun getActionFinParcoursPisPoche(): (suspend () -> Unit)? = actionFinParcoursPisPoche

    /**
     * The action is a suspend function, so callers must run it from a coroutine; passing null
     * clears it.
     */
    @JvmName("definirActionFinParcoursPisPoche")
    fun setActionFinParcoursPisPoche(action: (suspend () -> Unit)?) {
        actionFinParcoursPisPoche = action
    }

    init {
        // Without a player state yet the sharing preference defaults to true, until the collector
        // below applies the stored choice. The trailing lambda reads the user id whenever
        // StatLogger calls it and gives 0 when no state is available.
        StatLogger.init(
            getApplication<Application>(),
            QinqoConfig.url(QinqoConfig.ENDPOINT_STATS_UTILISATION + "?id_bd=1"),
            enabled = etatJoueur.value?.envoyerDonneesUtilisationAnonymement ?: true,
        ) {
            etatJoueur.value?.idUtilisateurQinqo ?: 0
        }
        // Garde le flux de l'état du joueur collecté tant que le ViewModel vit
        viewModelScope.launch {
            // Collecting keeps the upstream flow active, and because it runs in viewModelScope the
            // collection ends when the ViewModel is cleared.
            qinqoDataStore.getEtatJoueur().collect {
                // L'opt-out des statistiques n'est connu qu'une fois l'état chargé
                StatLogger.setEnabled(it.envoyerDonneesUtilisationAnonymement)
                EtatJoueurCollector(this@QinqoViewModel).emit(it)
            }
        }
    }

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

    /**
     * A 64-slot buffer lets symbol characters queue up while collectors are busy instead of
     * suspending the emitter.
     */
    internal val _symbolAnimEvents = MutableSharedFlow<Char>(extraBufferCapacity = 64)
    val symbolAnimEvents: SharedFlow<Char> = _symbolAnimEvents

/*
 * Holds a deferred action for the end of the Pis-Poche path and runs it once it has been set,
 * either at once or after waiting for it. attendreActionFinParcoursPisPoche first tries to run it;
 * otherwise it raises the wait flag, shows an overlay icon and polls every 500 ms.
 * executerActionFinParcoursPisPocheSiPrete resets all wait state before launching the action in
 * viewModelScope. On timeout it also resets that state, then navigates to the character chat and
 * triggers an alert.
 */
    var parcoursPisPocheEnAttente = false
    val sequenceBDOverlayIcon: MutableState<Int?> = mutableStateOf(null)

    // Action déférée, exécutée à la fin du parcours Pis-Poche
    var actionFinParcoursPisPoche: (suspend () -> Unit)? = null
    val attenteActionFinParcoursPisPoche: MutableState<Boolean> = mutableStateOf(false)
    private var jobAttenteFinParcoursPisPoche: Job? = null

    fun executerActionFinParcoursPisPocheSiPrete(): Boolean {
        // Clearing the action before launching it means a later call, such as the next poll,
        // returns false, so the action runs only once.
        val action = actionFinParcoursPisPoche ?: return false
        actionFinParcoursPisPoche = null
        parcoursPisPocheEnAttente = false
        attenteActionFinParcoursPisPoche.value = false
        sequenceBDOverlayIcon.value = null
        viewModelScope.launch {
            action()
        }
        return true
    }

    fun attendreActionFinParcoursPisPoche(navController: QinqoNavController) {
        if (executerActionFinParcoursPisPocheSiPrete()) return
        // While a poll is active, a repeated call starts no second loop.
        if (jobAttenteFinParcoursPisPoche?.isActive == true) return

        attenteActionFinParcoursPisPoche.value = true
        sequenceBDOverlayIcon.value = R.drawable.sys_generation_conversation_encours
        jobAttenteFinParcoursPisPoche = viewModelScope.launch {
            val pollDelayMs = 500L
            val timeoutMs = 300_000L
            var attenteMs = 0L
            // With these values, the loop gives up after 300_000 / 500 = 600 polls.
            while (attenteMs < timeoutMs) {
                delay(pollDelayMs)
                attenteMs += pollDelayMs
                if (executerActionFinParcoursPisPocheSiPrete()) return@launch
            }

            // Délai dépassé : on abandonne l'attente et on revient au chat du personnage
            actionFinParcoursPisPoche = null
            parcoursPisPocheEnAttente = false
            attenteActionFinParcoursPisPoche.value = false
            sequenceBDOverlayIcon.value = null
            // Clearing the job lets a later call start a fresh wait.
            jobAttenteFinParcoursPisPoche = null
            fermerSequenceBD(navController)
            navController.allerA(Screen.personnage_chat("Pis-Poche, l'enfant"))
            triggerScenario(
                "ALERTE",
                "Pis-Poche tarde trop à revenir. Je vais essayer de lui reparler."
            )
        }
    }

/*
 * Caches one chat session per character and holds scenario state that the interactive screens
 * read. On first use for a character, getSession checks whether the player state holds an API key.
 * If not, it POSTs a device-derived identifier to a key provider, validates the JSON reply, stores
 * the key and user id, and then builds the session with that key. Provider failures become TOAST
 * scenario events and leave the key empty instead of throwing. The triggerScenario overloads turn
 * string type codes into ScenarioEvent values, chosen by argument count.
 */
    /**
     * Keyed by Personnage.code, so a later getSession call for the same code returns the same
     * instance even if openAI or navController differ.
     */
    private val sessions = mutableMapOf<String, ChatSession>()

    val tutoVisionDuTraducteur: MutableState<Int> = mutableStateOf(0)

    fun getSession(personnage: Personnage, openAI: OpenAIService, navController: QinqoNavController): ChatSession {
        val prenom = personnage.code
        sessions[prenom]?.let { return it }

        // This is empty when the player state has no value yet or no key, and that starts the
        // provider request below.
        var cleApi = etatJoueur.value?.apiKeyOpenIA.orEmpty()

        if (cleApi.isEmpty()) {
            val androidId = Settings.Secure.getString(getApplication<Application>().contentResolver, Settings.Secure.ANDROID_ID)!!
            val security = md5(androidId)
            var fetched: Pair<String, Int>? = null
            try {
                // Demande au fournisseur la clé API et l'identifiant utilisateur — null si la réponse est en erreur ou incomplète.
                fetched = runBlocking(Dispatchers.IO) {
                    // The body sends the URL-encoded result of md5 on the Android ID, with is_varo
                    // set to 1 or 0 from isDemoQinqo.
                    val postData =
                        "identifiant_smartphone=${URLEncoder.encode(security, "UTF-8")}&is_varo=${if (isDemoQinqo()) "1" else "0"}"
                    val url = URL(QinqoConfig.url(QinqoConfig.ENDPOINT_FOURNISSEUR_CLE_API + "?id_bd=1"))

                    (url.openConnection() as HttpURLConnection).run {
                        requestMethod = "POST"
                        doOutput = true
                        setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                        // Connecting and reading each give up after 5 seconds, and the resulting
                        // exception reaches the outer catch.
                        connectTimeout = 5_000
                        readTimeout = 5_000

                        val response = try {
                            outputStream.bufferedWriter(Charsets.UTF_8).use { it.write(postData) }

                            val httpCode = responseCode
                            // A non-2xx body is read from errorStream so the provider's message
                            // can be logged; if the chosen stream is null, the text becomes empty.
                            val text = (if (httpCode in 200..299) inputStream else errorStream)
                                ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()

                            if (httpCode !in 200..299) {
                                Log.e("QinqoVM", "Fournisseur clé HTTP $httpCode : $text")
                                ToastErreurFournisseur(this@QinqoViewModel)()
                                return@runBlocking null
                            }
                            text
                        } finally {
                            // This runs on every path, including the early null return and
                            // exceptions thrown while writing or reading.
                            disconnect()
                        }

                        val json = response.trim()
                        // Rejects HTML or plain-text replies before JSONObject would throw on
                        // them.
                        if (!json.startsWith("{")) {
                            Log.e("QinqoVM", "Réponse fournisseur non JSON : $json")
                            AlerteReponseInvalide(this@QinqoViewModel)()
                            return@runBlocking null
                        }

                        val obj = JSONObject(json)
                        // A missing success field counts as success; only an explicit false is
                        // treated as a provider error.
                        if (!obj.optBoolean("success", true)) {
                            val error = obj.optString("error", "Erreur inconnue")
                            Log.e("QinqoVM", "Erreur fournisseur clé : $error")
                            AlerteErreurSession(obj, this@QinqoViewModel, error)()
                            return@runBlocking null
                        }

                        // cle_secret_openia wins, and cle_openia is used when it is blank or
                        // absent. The literal string "null" is rejected like a blank value.
                        val cle = obj.optString("cle_secret_openia").ifBlank {
                            obj.optString("cle_openia")
                        }.takeIf { it.isNotBlank() && !it.equals("null", ignoreCase = true) }

                        // id_utilisateur may arrive as a number or a numeric string; for example
                        // 42, 42.0 and "42" all give 42, while "abc" or a missing field give null.
                        val idUtilisateur = when (val raw = obj.opt("id_utilisateur")) {
                            is Int -> raw
                            is Number -> raw.toInt()
                            is String -> raw.toIntOrNull()
                            else -> null
                        }

                        // Both a key and a strictly positive id are required, so an id of 0 also
                        // counts as incomplete.
                        if (cle.isNullOrBlank() || idUtilisateur == null || idUtilisateur <= 0) {
                            Log.e("QinqoVM", "Réponse fournisseur incomplète : $json")
                            AlerteCleAbsente(this@QinqoViewModel)()
                            return@runBlocking null
                        }

                        return@runBlocking cle to idUtilisateur
                    }
                }
            } catch (e: Exception) {
                // Network and JSON exceptions end here with fetched still null, so the session is
                // still built, with an empty key.
                Log.e("QinqoVM", "Erreur POST récupération API key", e)
                triggerScenario("TOAST", "Erreur récupération API key")
            }
            // The key and the user id are saved only together, after the whole reply has passed
            // validation.
            if (fetched != null) {
                cleApi = fetched.first
                majCleOpenIA(cleApi)
                majIdUtilisateurQinqo(fetched.second)
            }
        }

        val aiState = getAiState(personnage)
        // The session is stored only after construction, so the cache never holds a half-built
        // session.
        return ChatSession(openAI, personnage, this, viewModelScope, aiState.historique, cleApi, navController)
            .also { sessions[prenom] = it }
    }

    /**
     * Récupère l'identifiant utilisateur ou le crée s'il n'existe pas, en [timeoutMs] au plus.
     */
    suspend fun generateUtilisateurIdIfNonExists(
        openAI: OpenAIService?,
        navController: QinqoNavController,
        personnage: Personnage,
        timeoutMs: Long = 6000
    ): Int = withContext(Dispatchers.IO) {
        // Runs the lookup on the IO dispatcher so callers on the main thread can await it;
        // timeoutMs is passed through unchanged.
        GenerationIdUtilisateur(
                openAI,
                this@QinqoViewModel,
                personnage,
                timeoutMs,
                navController
                )()
    }

    fun setTutoVisionTraducteur(nouveau: Int) {
        // The Compose state changes first for the UI, then the value is recorded as a string under
        // tuto_vision_traducteur.
        tutoVisionDuTraducteur.value = nouveau
        majEtatsScenario(
            mapOf(
                "tuto_vision_traducteur" to nouveau.toString(),
            )
        )
    }

    fun setNiveauEnergie(nouveau: Int) {
        // Returns before setNiveauEnergie completes, because the update runs in a coroutine in
        // viewModelScope.
        viewModelScope.launch {
            setNiveauEnergie(nouveau, this@QinqoViewModel)
        }
    }

    fun setBoutonHaut(nouveau: String) {
        viewModelScope.launch {
            setBoutonHaut(nouveau, this@QinqoViewModel)
        }
    }

    /**
     * The UI can replace this callback; the default does nothing.
     */
    var onDismissTrigger: () -> Unit = {  }

    fun triggerScenario(type: String?) {
        // Null or unknown type codes match no branch and enqueue nothing.
        when (type) {
            "FERMER_TRADUCTEUR" -> enqueueScenario(ScenarioEvent.FermerTraducteur)
            "FERMER_SORTILEGE" -> enqueueScenario(ScenarioEvent.FermerSortilege)
            "FERMER_DICTIONNAIRE" -> enqueueScenario(ScenarioEvent.FermerDictionnaire)
        }
    }
    fun triggerScenario(type: String?, data: String?) {
        // A null data becomes an empty string, so every event carries non-null text.
        when (type) {
            "ALERTE" -> enqueueScenario(ScenarioEvent.Alerte(data.orEmpty()))
            "TOAST" -> enqueueScenario(ScenarioEvent.Toast(data.orEmpty()))
            "TUTO" -> enqueueScenario(ScenarioEvent.Tuto(data.orEmpty()))
        }
    }

    fun triggerScenario(type: String?, data: String?, data2: String?) {
        // Here TUTO carries a second value, unlike the two-argument overload.
        when (type) {
            "ALERTE_PAGE" -> enqueueScenario(ScenarioEvent.AlertePage(data.orEmpty(), data2.orEmpty()))
            "TUTO" -> enqueueScenario(ScenarioEvent.Tuto(data.orEmpty(), data2.orEmpty()))
        }
    }

/*
 * Keeps the player's progress and the screen-level state for the interactive part of the app.
 * Saved player state is read from QinqoDataStore, and spells, characters and scenario flags are
 * changed through saveEtatJoueur, which takes a lambda from the current state to the new one.
 * Adding or removing a spell or character first updates the stored list, matched by name, and then
 * passes the outcome to ReactionScenario so the scenario can react. Page alerts, tutorials and
 * yes/no prompts go through enqueueScenario, and resetScenarioQueue empties the pending list.
 */
    // ── Actions scénarisées ───────────────────────────────────────────────────

    fun triggerScenario(type: String, data: List<String>?) {
        // Types other than these two are ignored because the when has no else branch. Missing
        // entries become empty strings, so data = listOf("x") gives AlertePage("x", "").
        when (type) {
            "ALERTE_PAGE" -> enqueueScenario(ScenarioEvent.AlertePage(data?.getOrNull(0) ?: "", data?.getOrNull(1) ?: ""))
            "TUTO" -> enqueueScenario(ScenarioEvent.Tuto(data?.getOrNull(0) ?: "", data?.getOrNull(1) ?: ""))
        }
    }
    /**
     * Déclenche une confirmation Oui/Non via le système de scénario unifié
     */
    fun triggerScenarioConfirmation(
        message: String,
        onOui: () -> Unit,
        onNon: (() -> Unit)? = null,
        texteOui: String = "Oui",
        texteNon: String = "Non"
    ) {
        enqueueScenario(
            ConfirmationOuiNon(
                message    = message,
                onOui      = onOui,
                onNon      = onNon,
                texteOui   = texteOui,
                texteNon   = texteNon
            )
        )
    }
    /**
     * Réinitialise l'état scénario
     * - Remplace le callback onDismiss par un callback vide
     * - Vide la queue
     */
    fun resetScenarioQueue() {
        // A no-op lambda is used instead of null, so the field stays non-nullable and can always
        // be called.
        onDismissTrigger = {}

        // Vide la queue
        _scenarioQueue.value = emptyList()
    }

    // ── Notes ─────────────────────────────────────────────────────────────────

    fun setOngletMesNotes(index: Int) {
        _ongletMesNotes.value = index
        // The flow updates at once, so observers see the new tab right away. The save runs later
        // in viewModelScope and is cancelled if the view model is cleared.
        viewModelScope.launch { setOngletMesNotes(index, this@QinqoViewModel) }
    }

    // ── Sortileges ────────────────────────────────────────────────────────────

    fun afficherSortilege(sortilege: Sortilege?) {
        uiState.value = uiState.value.copy(sortilege)
    }

    fun ajouterSortilege(sortilege: Sortilege, navController: QinqoNavController) {
        viewModelScope.launch {
            var ajouteAvecSucces = false
            // Returning etatActuel unchanged when a spell with the same name is already known
            // keeps names unique in the list. The flag set inside the lambda is read once the call
            // returns, so it reflects the lambda's decision.
            qinqoDataStore.saveEtatJoueur { etatActuel ->
                if (etatActuel.sortilegesConnus.any { it.nom == sortilege.nom }) {
                    etatActuel
                } else {
                    ajouteAvecSucces = true
                    val sortilegesMaj = etatActuel.sortilegesConnus + sortilege
                    etatActuel.copy(sortilegesConnus = sortilegesMaj)
                }
            }
            // N'enchaîne la réaction que si l'ajout est réellement effectif (sortilège pas déjà connu).
            if (ajouteAvecSucces) {
                triggerScenario("TOAST",  "Sortilège appris\n${sortilege.nom}")
                (ReactionScenario()).reagirEvenement(
                    sortilege.nom,
                    sortilege,
                    true,
                    "AJOUTER_SORTILEGE",
                    viewModel = this@QinqoViewModel,
                    navController,
                )
                // Like the reaction above, this stat is recorded only for a real addition, never
                // for a spell that was already known.
                StatLogger.log("sortilege/appris", sortilege.nom, 2)
            }
        }
    }

    fun ajouterSortilegeByNom(nom: String, navController: QinqoNavController) {
        // Names are matched exactly and are case-sensitive. An unknown name does nothing.
        val sortilege = Reconnaissables.sortileges.firstOrNull { it.nom == nom }
        if (sortilege != null) {
            ajouterSortilege(sortilege, navController)
        }
    }

    fun retirerSortilege(sortilege: Sortilege, navController: QinqoNavController) {
        viewModelScope.launch {
            var retireAvecSucces = false
            qinqoDataStore.saveEtatJoueur { etatActuel ->
                val sortilegesMaj = etatActuel.sortilegesConnus.filter { it.nom != sortilege.nom }
                retireAvecSucces = sortilegesMaj.size != etatActuel.sortilegesConnus.size
                etatActuel.copy(sortilegesConnus = sortilegesMaj)
            }
            (ReactionScenario()).reagirEvenement(
                sortilege.nom,
                sortilege,
                retireAvecSucces,
                "RETIRER_SORTILEGE",
                viewModel = this@QinqoViewModel,
                navController,
            )
        }
    }

    fun retirerSortilegeByNom(nom: String, navController: QinqoNavController) {
        val sortilege = Reconnaissables.sortileges.firstOrNull { it.nom == nom }
        if (sortilege != null) {
            retirerSortilege(sortilege, navController)
        }
    }

    /**
     * Indique si le sortilège à usage unique est consommé
     * (interdire_sortilege_usageunique_{nom} vaut "1" ou "true").
     */
    fun isSortilegeUsageUniqueConsomme(nomSortilege: String): Boolean {
        val etat = etatJoueur.value ?: return false
        val v = etat.etatsScenario["interdire_sortilege_usageunique_${nomSortilege}"]
        // A missing key gives null, and both checks are false for null. "1", "true" or "TRUE" give
        // true. The value comes from the cached LiveData, so a save still pending is not seen yet.
        return v == "1" || v.equals("true", ignoreCase = true)
    }

    /**
     * Supprime la règle "usage unique consommé" pour un sortilège.
     */
    fun rendreDisponibleSortilegeUsageUnique(nomSortilege: String) {
        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { etatActuel ->
                val cle = "interdire_sortilege_usageunique_${nomSortilege}"
                // The map is copied before the key is removed, so the current state's map is not
                // changed in place. Removing a key that is not there leaves the copy equal to the
                // original.
                val etatsMaj = etatActuel.etatsScenario.toMutableMap().apply { remove(cle) }
                etatActuel.copy(etatsScenario = etatsMaj)
            }
        }
    }

    fun ajouterPersonnage(personnage: Personnage, navController: QinqoNavController) {
        viewModelScope.launch {
            var ajouteAvecSucces = false
            // Duplicates are skipped by name, as for spells. The reaction below still runs with
            // false when the character was already met.
            qinqoDataStore.saveEtatJoueur { etatActuel ->
                if (etatActuel.personnagesRencontres.any { it.nom == personnage.nom }) {
                    etatActuel
                } else {
                    ajouteAvecSucces = true
                    val personnagesMaj = etatActuel.personnagesRencontres + personnage
                    etatActuel.copy(personnagesRencontres = personnagesMaj)
                }
            }
            (ReactionScenario()).reagirEvenement(
                personnage.nom,
                personnage,
                ajouteAvecSucces,
                "AJOUTER_PERSONNAGE",
                viewModel = this@QinqoViewModel,
                navController,
            )
        }
    }

    fun ajouterPersonnageByNom(nom: String, navController: QinqoNavController) {
        val personnage = Reconnaissables.personnages.firstOrNull { it.nom == nom }
        // A name not found in Reconnaissables.personnages is ignored without error.
        personnage?.let { ajouterPersonnage(it, navController) }
    }

/*
 * Holds the player's progress and applies every change to it through
 * qinqoDataStore.saveEtatJoueur, which takes a function that maps the current EtatJoueur to a new
 * one. Places and successes are added only when no entry with the same nom exists. Each addition
 * then goes to ReactionScenario together with a flag saying whether the state really changed. A
 * success that is actually added also shows a toast, is pushed to Play Games when possible and is
 * logged. Klipoc wins are counted in the etatsScenario string map, and the thresholds that trigger
 * the matching successes are checked after each count.
 */
    //FONCTIONS de CRUD commandes
    fun mettreAJourPersonnage(
        personnage: Personnage?
    ) {
        // A null character is ignored, so nothing is written.
        if (personnage == null) return

        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { etat ->
                val personnagesRencontres = etat.personnagesRencontres.map {
                    // Entries are matched by nom only. If the character is not in the met list,
                    // the map leaves the list unchanged, so this call never adds anyone.
                    if (it.nom == personnage.nom) personnage else it
                }
                etat.copy(personnagesRencontres = personnagesRencontres)
            }
        }

    }

    fun ajouterLieu(
        lieu : Lieu,
        navController: QinqoNavController
    ) {
        viewModelScope.launch {
            // Set inside the save lambda so the reaction below learns whether the place was new.
            // The reaction runs even for a duplicate, with false.
            var lieuAjoute = false
            qinqoDataStore.saveEtatJoueur { etat ->
                if (etat.lieuxAccessibles.any { it.nom == lieu.nom }) {
                    etat
                } else {
                    lieuAjoute = true
                    etat.copy(lieuxAccessibles = etat.lieuxAccessibles + lieu)
                }
            }
            // Reagir au lieu ajouté
            val reactionScenario = ReactionScenario()
            reactionScenario.reagirEvenement(
                lieu.nom,
                lieu,
                lieuAjoute,
                "AJOUTER_LIEU",
                this@QinqoViewModel,
                navController
            )
        }
    }

    fun ajouterLieuByNom(nom: String, navController: QinqoNavController) {
        // An unknown name silently does nothing, and only the first Reconnaissables place with
        // that name is used.
        val lieu = Reconnaissables.lieux.firstOrNull { it.nom == nom } ?: return

        ajouterLieu(lieu, navController)
    }

    //FONCTIONS de CRUD commandes
    fun ajouterSucces(
        succes: Succes,
        navController: QinqoNavController
    ) {
        viewModelScope.launch {
            var succesAjoute = false
            qinqoDataStore.saveEtatJoueur { etat ->
                if (etat.succesObtenus.any { it.nom == succes.nom }) {
                    etat
                } else {
                    succesAjoute = true
                    etat.copy(succesObtenus = etat.succesObtenus + succes)
                }
            }

            // A duplicate success stops here, so there is no toast, no Play Games unlock, no
            // reaction and no log, and repeated threshold checks stay harmless.
            if (!succesAjoute) return@launch

            triggerScenario("TOAST", "Succès remporté\n${succes.nom}")

            // The local save has already happened, so a Play Games problem never undoes the
            // success.
            unlockPlayGamesAchievementForSucces(succes)

            // Reagir au succes débloqué
            val reactionScenario = ReactionScenario()
            reactionScenario.reagirEvenement(
                succes.nom,
                succes,
                true,
                "AJOUTER_SUCCES",
                this@QinqoViewModel,
                navController
            )

            StatLogger.logCritical(
                classeMessage = "succes/obtenu",
                contenuMessage = succes.nom,
                importance = 3
            )
        }
    }

    fun ajouterSuccesByNom(nom: String, navController: QinqoNavController) {
        // Looks the name up in succesPossibles. An unknown name is ignored.
        val succe = succesPossibles.firstOrNull { it.nom == nom } ?: return
        ajouterSucces(succe, navController)
    }

    private fun verifierSuccesKlipoc(
        nombreVictoires: Int,
        navController: QinqoNavController
    ) {
        // The checks are cumulative, not exclusive. At 5 wins both names are requested, and the
        // one already held is dropped by the duplicate check in ajouterSucces.
        if (nombreVictoires >= 1) ajouterSuccesByNom("Débutant Klipoc", navController)
        if (nombreVictoires >= 5) ajouterSuccesByNom("Expert Klipoc", navController)
    }

    private fun verifierSuccesTraduction(
        nombreSymbolesCorrects: Int,
        navController: QinqoNavController
    ) {
        // Also cumulative. For example, 44 correct symbols requests the first two successes, and
        // 85 or more requests all three.
        if (nombreSymbolesCorrects >= 10) ajouterSuccesByNom("Traducteur débutant", navController)
        if (nombreSymbolesCorrects >= 44) ajouterSuccesByNom("Locuteur qinqois", navController)
        if (nombreSymbolesCorrects >= 85) ajouterSuccesByNom("Bilingue", navController)
    }

    fun enregistrerVictoireKlipoc(navController: QinqoNavController) {
        viewModelScope.launch {
            var victoires = 0
            // A missing or non-numeric stored value counts as 0. For example, a stored "4" becomes
            // "5", and victoires carries that 5 out of the lambda.
            qinqoDataStore.saveEtatJoueur { etat ->
                val valeurActuelle = etat
                    .etatsScenario["nombre_victoires_klipoc"]
                    ?.toIntOrNull()
                    ?: 0

                val nouvelleValeur = valeurActuelle + 1
                victoires = nouvelleValeur
                val etatsScenario = etat.etatsScenario.toMutableMap()

                etatsScenario["nombre_victoires_klipoc"] =
                    victoires.toString()

                etat.copy(etatsScenario = etatsScenario)
            }

            StatLogger.log(
                classeMessage = "klipoc/victoire",
                contenuMessage = victoires.toString(),
                importance = 2
            )

            // Runs after the save, so the thresholds see the updated count.
            verifierSuccesKlipoc(victoires, navController)
        }
    }

    fun hasSucces(succes: Succes?): Boolean {
        if (succes == null) return false

        val etat = etatJoueur.value ?: return false

        return etat.succesObtenus.any { it.nom == succes.nom }
    }

    // Succès sélectionné dans l'écran des succès
    val succesSelectionne = mutableStateOf<Succes?>(null)
    fun selectionnerSucces(succes: Succes?) {
        succesSelectionne.value = succes
    }

    fun hasSuccesByNom(nom: String?): Boolean {
        // Null, empty and whitespace-only names all answer false without reading the state.
        if (nom.isNullOrBlank()) return false

        val etat = etatJoueur.value ?: return false

        return etat.succesObtenus.any { it.nom == nom }
    }

    fun setOngletSucces(indexNouvelOnglet: Int) {
        // The flow is updated synchronously, before the suspending changerOngletSucces runs in the
        // coroutine.
        _ongletSucces.value = indexNouvelOnglet
        viewModelScope.launch {
            setOngletSucces(indexNouvelOnglet, this@QinqoViewModel)
        }
    }

    fun registerPlayGames(activity: Activity) {
        // Only a provider lambda is stored. PlayGames.getAchievementsClient runs later, on each
        // unlock, using the activity captured here.
        try {
            // On ne s'authentifie pas ici, juste l'enregistrement
            achievementsClientProvider = {
                PlayGames.getAchievementsClient(activity)
            }
            Log.d("PlayGames", "AchievementsClientProvider initialisé")
        } catch (e: Exception) {
            Log.e("PlayGames", "Erreur init AchievementsClientProvider", e)
        }
    }

    private fun unlockPlayGamesAchievementForSucces(succes: Succes) {
        // Authentication is checked first, so unauthenticated players only get a warning and the
        // success stays local.
        if (!isPlayGamesAuthenticated) {
            Log.w("QinqoVM", "Succès local obtenu mais Play Games non authentifié : ${succes.nom}")
            return
        }

        // Successes without an idGoogle exist only locally.
        val idGoogle = succes.idGoogle ?: run {
            Log.w("QinqoVM", "Succès sans idGoogle : ${succes.nom}")
            return
        }

        val client = achievementsClientProvider?.invoke() ?: run {
            Log.w("QinqoVM", "AchievementsClient indisponible pour : ${succes.nom}")
            return
        }

        Log.d("QinqoVM", "Tentative unlock Play Games : ${succes.nom} / $idGoogle")

        // unlockImmediate returns a Task. Success is only logged, and a failure is handed to
        // onUnlockFailure with the success, its id and the exception.
        client.unlockImmediate(idGoogle)
            .addOnSuccessListener {
                Log.d("QinqoVM", "OK unlock Play Games : ${succes.nom}")
            }
            .addOnFailureListener { e ->
                onUnlockFailure(succes, idGoogle, this, e)
            }
    }

    // Échec d'unlock Play Games : le succès reste acquis localement, l'échec est seulement journalisé.
    private fun onUnlockFailure(succes: Succes, idGoogle: String, viewModel: QinqoViewModel, e: Exception) {
        Log.e("QinqoVM", "Échec unlock Play Games : ${succes.nom} / $idGoogle", e)
    }

/*
 * Manages the player's collection state (owned documents, known spells, scenario flags and
 * achievements) on top of the shared Qinqo DataStore. Reads come from the etatJoueur LiveData, and
 * every change goes through saveEtatJoueur with a transform that returns the same state when
 * nothing needs to change. Names are resolved against the Reconnaissables catalogues before
 * anything is written. After a write, the scenario reaction is triggered with the document or
 * spell and whether it was newly added.
 */
    /** Vrai si la connexion Play Games a déjà été proposée. */
    fun isConnexionPlayGamesDejaProposee(): Boolean =
        etatJoueur.value?.etatsScenario?.get("play_games_connexion_proposee")?.equals("true", ignoreCase = true) == true

    /**
     * Stores the string "true", which isConnexionPlayGamesDejaProposee compares ignoring case.
     */
    fun marquerConnexionPlayGamesProposee() {
        majEtatsScenario(mapOf("play_games_connexion_proposee" to "true"))
    }

    /** Synchronise tous les succès déjà obtenus avec Google Play Games. */
    fun synchroniserSuccesPlayGames() {
        // Without an authenticated Play Games session nothing is unlocked; the call only logs a
        // warning.
        if (!isPlayGamesAuthenticated) {
            Log.w("QinqoVM", "Sync succès impossible : Play Games non authentifié")
            return
        }
        // A missing state counts as no achievements, so nothing is sent; otherwise each stored
        // achievement is unlocked one by one.
        val succesObtenus = etatJoueur.value?.succesObtenus.orEmpty()
        Log.d("QinqoVM", "Synchronisation Play Games de ${succesObtenus.size} succès locaux")
        succesObtenus.forEach { unlockPlayGamesAchievementForSucces(it) }
    }

    /**
     * Ajoute un document à l'état du joueur.
     *
     * @param document Le document à ajouter.
     */
    fun ajouterDocument(document: Document, navController: QinqoNavController) {
        viewModelScope.launch {
            // Set inside the transform and read only after saveEtatJoueur has finished, so the
            // reaction knows whether this call actually added the document.
            var documentAjoute = false
            qinqoDataStore.saveEtatJoueur { etatActuel ->
                // Créez une copie immuable de la liste et ajoutez le nouveau document
                val documentsPossedes = etatActuel.documentsPossedes
                // Ownership is decided by name alone, and the existing state is returned
                // unchanged.
                if (documentsPossedes.any { it.nom == document.nom }) {
                    // Si le document est déjà possédé, ne changez pas la liste
                    etatActuel
                } else {
                    documentAjoute = true
                    // Sinon, créez une nouvelle copie de l'état avec la liste mise à jour
                    etatActuel.copy(documentsPossedes = documentsPossedes + document)
                }
            }
            // The reaction runs even for an already owned document, with ajoute false, so the
            // scenario can react to seeing it again.
            ReactionScenario().reagirEvenement(
                nomEntite = document.nom,
                objetAssocie = document,
                isNouvellementAcquis = documentAjoute,
                contexte = "AJOUTER_DOCUMENT",
                viewModel = this@QinqoViewModel,
                navController = navController
            )
        }
    }

    fun ajouterDocumentByNom(nom: String, navController: QinqoNavController) {
        // A name missing from the catalogue is ignored without any message.
        Reconnaissables.documents.firstOrNull { it.nom == nom }?.let {
            ajouterDocument(it, navController)
        }
    }

    /** Ajoute un document sans déclencher de réaction du scénario. */
    fun ajouterDocumentSilencieusementByNom(nom: String) {
        val document = Reconnaissables.documents.firstOrNull { it.nom == nom } ?: return
        viewModelScope.launch {
            // Triggers no reaction, and here an owned document is recognised by equality of the
            // whole document object.
            qinqoDataStore.saveEtatJoueur { etatActuel ->
                if (etatActuel.documentsPossedes.contains(document)) etatActuel
                else etatActuel.copy(documentsPossedes = etatActuel.documentsPossedes + document)
            }
        }
    }

    fun ajouterDocumentsSilencieusementByNoms(noms: List<String>) {
        // Unknown names are dropped, and if none resolve nothing is written. For example, with
        // ["A", "X", "B"], X unknown and A already owned, only B is appended.
        val documents = noms.mapNotNull { nom -> Reconnaissables.documents.firstOrNull { it.nom == nom } }
        if (documents.isEmpty()) return
        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { etatActuel ->
                val nomsDejaPossedes = etatActuel.documentsPossedes.map { it.nom }.toSet()
                val nouveaux = documents.filter { it.nom !in nomsDejaPossedes }
                if (nouveaux.isEmpty()) etatActuel
                else etatActuel.copy(documentsPossedes = etatActuel.documentsPossedes + nouveaux)
            }
        }
    }

    fun ajouterSortilegeDepuisDocument(nom: String, navController: QinqoNavController) {
        // Trimming lets " Feu " match the spell named "Feu"; a blank name returns without any
        // toast.
        val nomNettoye = nom.trim()
        if (nomNettoye.isBlank()) return

        val sortilege = Reconnaissables.sortileges.firstOrNull { it.nom == nomNettoye }
        if (sortilege == null) {
            // An unknown spell only shows a toast, and no coroutine is launched.
            triggerScenario(
                "TOAST",
                "Sortilège introuvable : $nomNettoye"
            )
            return
        }

        viewModelScope.launch {
            // Set by the transform when the spell is new, and read after the write finishes.
            var sortilegeAjoute = false
            qinqoDataStore.saveEtatJoueur { etatActuel ->
                val sortilegesConnus = etatActuel.sortilegesConnus
                // As with documents, a known spell is detected by name.
                if (sortilegesConnus.any { it.nom == sortilege.nom }) {
                    etatActuel
                } else {
                    sortilegeAjoute = true
                    etatActuel.copy(sortilegesConnus = sortilegesConnus + sortilege)
                }
            }
            // The scenario reaction and the "learned" toast happen only for a new spell; otherwise
            // the player only sees that it is already known.
            if (sortilegeAjoute) {
                ReactionScenario().reagirEvenement(
                    nomEntite = sortilege.nom,
                    objetAssocie = sortilege,
                    isNouvellementAcquis = true,
                    contexte = "AJOUTER_SORTILEGE",
                    viewModel = this@QinqoViewModel,
                    navController = navController
                )
                triggerScenario(
                    "TOAST",
                    "Sortilège appris\n${sortilege.nom}"
                )
            } else {
                triggerScenario("TOAST", "Tu connais déjà ce sortilège")
            }
        }
    }

    /**
     * Vérifie si un document spécifique appartient à un classeur donné.
     *
     * @param documentNom Le nom du document à vérifier.
     * @param classeur Le classeur à vérifier.
     * @return Vrai si le document est dans le classeur, faux sinon.
     */
    fun documentAppartientAuClasseur(documentNom: String, classeur: Classeur): Boolean {
        // Membership is checked only for the carnetExplorateur binder, by name, against its
        // catalogue contents rather than the player's state; every other binder gives false.
        if (classeur.nom == Reconnaissables.carnetExplorateur.nom) {
            return Reconnaissables.carnetExplorateur.documents.any { it.nom == documentNom }
        }
        return false
    }

    /**
     * Vérifie si un document spécifique est possédé par le joueur.
     *
     * @param documentNom Le nom du document à vérifier.
     * @return Vrai si le document est possédé, faux sinon.
     */
    fun isPossedeDocument(documentNom: String): Boolean {
        // Returns false when no state has loaded yet.
        return etatJoueur.value?.documentsPossedes?.any { it.nom == documentNom } ?: false
    }

    fun ajouterSymbole(symbole: Symbole, navController: QinqoNavController) {
        viewModelScope.launch {
            var estNouveauSymbole = false
            qinqoDataStore.saveEtatJoueur { etat ->
                if (etat.symboblesConnus.contains(symbole)) {
                    etat
                } else {
                    estNouveauSymbole = true
                    etat.copy(symboblesConnus = etat.symboblesConnus + symbole)
                }
            }
            ReactionScenario()
                .reagirEvenement(
                    symbole.caractere.toString(),
                    symbole,
                    estNouveauSymbole,
                    "AJOUTER_SYMBOLE",
                    this@QinqoViewModel,
                    navController
                )
        }
    }

    fun ajouterSymboles(
        symboles: List<Symbole>,
        navController: QinqoNavController,
        animer: Boolean = false
    ) {
        viewModelScope.launch {
            AjouterSymbolesBlock(symboles, this@QinqoViewModel, animer, navController)()
        }
    }

    fun ajouterSymboleByChar(
        caractere: Char,
        navController: QinqoNavController,
        animer: Boolean = false
    ) {
        val symbole = Reconnaissables.symboles.firstOrNull { it.caractere == caractere }
        if(symbole != null) {
            ajouterSymbole(symbole, navController)
            if (animer) {
                animateSymbole(caractere)
            }
        }
    }

    fun mettreAJourSymbole(
        caractere: Char,
        nouvelleTraduction: String,
        nouvelleCouleur: Int,
        navController: QinqoNavController
    ) {
        if (!QinqoSymbolRules.isTranslatable(caractere)) {
            return
        }
        viewModelScope.launch {
            var estUnBonneTraduction = false
            var nombreCorrects = 0
            qinqoDataStore.saveEtatJoueur { etat ->
                val updatedSymboles = etat.symboblesConnus.map {
                    if (it.caractere == caractere) it.copy(
                        traductionJoueur = nouvelleTraduction,
                        couleur = nouvelleCouleur
                    ) else it
                }
                val possedeVisionTraducteur = etat.sortilegesConnus.any {
                    it.nom == "Vision du Traducteur"
                } || etat.etatsScenario["Sortilège connu : Vision du Traducteur"]
                    .equals("true", ignoreCase = true)
                nombreCorrects = updatedSymboles.count {
                    QinqoSymbolRules.isTranslatable(it.caractere) &&
                        it.isBienTraduit(etat.activerValidateurTraduction)
                }
                // Le tutoriel se déclenche à chaque nouveau palier de 3 symboles corrects
                val palierCourant = nombreCorrects / 3
                val palierPrecedent = etat.etatsScenario["tuto_vision_traducteur_palier_symboles_corrects"]?.toIntOrNull() ?: 0
                estUnBonneTraduction = etat.activerTutoriels &&
                    !possedeVisionTraducteur &&
                    nombreCorrects > 0 &&
                    nombreCorrects % 3 == 0 &&
                    palierCourant > palierPrecedent

                val etatsTuto = etat.etatsScenario.toMutableMap()
                if (estUnBonneTraduction) {
                    etatsTuto["tuto_vision_traducteur_palier_symboles_corrects"] = palierCourant.toString()
                }

                etat.copy(
                    symboblesConnus = updatedSymboles,
                    etatsScenario = etatsTuto
                )
            }
            verifierSuccesTraduction(nombreCorrects, navController)
            if (estUnBonneTraduction) {
                triggerScenario(
                    "TUTO",
                    "Bien joué ! Mais tu te faciliteras la vie en maîtrisant la Vision du Traducteur. Le sortilège est dans le Carnet de l’Explorateur, dans la partie sur les sortilèges.",
                    "Vision du Traducteur"
                )
            }
        }
    }

    fun marquerSymbolesNonLus(chars: Collection<Char>): Job {
        return viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { etat ->
                val deja = etat.nouveauxSymboles.map { it.caractere }.toMutableSet()
                val anciens = chars
                    .filter { deja.add(it) }
                    .mapNotNull { caractere -> Reconnaissables.symboles.firstOrNull { it.caractere == caractere } } // Récupère l'objet Symbole à partir du caractère
                etat.copy(nouveauxSymboles = etat.nouveauxSymboles + anciens)
            }
        }
    }
    fun marquerSymboleNonLu(caractere: Char): Job {
        return marquerSymbolesNonLus(listOf(caractere))
    }

    fun marquerSymbolesCommeLus(chars: Collection<Char>): Job {
        return viewModelScope.launch {
            MarquerSymbolesCommeLus(chars, this@QinqoViewModel)()
        }
    }

    fun marquerTousNouveauxCommeLus(): Job {
        return viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { etat ->
                etat.copy(nouveauxSymboles = emptyList())
            }
        }
    }

/*
 * Bulk-edits the saved player state against the fixed Reconnaissables catalogue. One method merges
 * every catalogue entry into the player's lists, one removes them all again, and one removes only
 * symbols. Each method builds a function that turns the current state into an edited copy and
 * passes it to saveEtatJoueur inside viewModelScope. The call therefore returns at once, and the
 * write runs in a coroutine tied to this ViewModel's lifetime.
 */
    /**
     * distinctBy keeps the first match, so an entry the player already has wins over the catalogue
     * copy. For example, state symbols [A] plus catalogue [A, B] gives [A (from state), B].
     * Running this again adds nothing, and nouveauxSymboles is left unchanged.
     */
    fun chargerTousLesReconnaissablesEnMemoire() {
        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { etat ->
                etat.copy(
                    sortilegesConnus = (etat.sortilegesConnus + Reconnaissables.sortileges).distinctBy { it.nom },
                    personnagesRencontres = (etat.personnagesRencontres + Reconnaissables.personnages).distinctBy { it.nom },
                    lieuxAccessibles = (etat.lieuxAccessibles + Reconnaissables.lieux).distinctBy { it.nom },
                    documentsPossedes = (etat.documentsPossedes + Reconnaissables.documents).distinctBy { it.nom },
                    symboblesConnus = (etat.symboblesConnus + Reconnaissables.symboles).distinctBy { it.caractere }
                )
            }
        }
    }

    /**
     * Entries are matched by nom, or by caractere for symbols, not by comparing whole objects. A
     * player entry with the same key as a catalogue entry is removed even if its other fields
     * differ. Entries that are not in the catalogue are kept.
     */
    fun dechargerTousLesReconnaissablesDeLaMemoire(viderNouveauxSymboles: Boolean = true) {
        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { etat ->
                val sortilegesCatalogue = Reconnaissables.sortileges.map { it.nom }.toHashSet()
                val personnagesCatalogue = Reconnaissables.personnages.map { it.nom }.toHashSet()
                val lieuxCatalogue = Reconnaissables.lieux.map { it.nom }.toHashSet()
                val documentsCatalogue = Reconnaissables.documents.map { it.nom }.toHashSet()
                val symbolesCatalogue = Reconnaissables.symboles.map { it.caractere }.toHashSet()

                etat.copy(
                    sortilegesConnus = etat.sortilegesConnus.filterNot { it.nom in sortilegesCatalogue },
                    personnagesRencontres = etat.personnagesRencontres.filterNot { it.nom in personnagesCatalogue },
                    lieuxAccessibles = etat.lieuxAccessibles.filterNot { it.nom in lieuxCatalogue },
                    documentsPossedes = etat.documentsPossedes.filterNot { it.nom in documentsCatalogue },
                    symboblesConnus = etat.symboblesConnus.filterNot { it.caractere in symbolesCatalogue },
                    nouveauxSymboles = if (viderNouveauxSymboles) {
                        // When viderNouveauxSymboles is false, the else branch keeps the pending
                        // new symbols while the known-symbol list is still cleared.
                        etat.nouveauxSymboles.filterNot { it.caractere in symbolesCatalogue }
                    } else {
                        etat.nouveauxSymboles
                    }
                )
            }
        }
    }

    /**
     * Only symboblesConnus and nouveauxSymboles change here; the other lists keep their catalogue
     * entries.
     */
    fun effacerTousLesSymbolesDeLaMemoire(viderNouveauxSymboles: Boolean = true) {
        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { etat ->
                val sortilegesCatalogue = Reconnaissables.sortileges.map { it.nom }.toHashSet()
                val personnagesCatalogue = Reconnaissables.personnages.map { it.nom }.toHashSet()
                val lieuxCatalogue = Reconnaissables.lieux.map { it.nom }.toHashSet()
                val documentsCatalogue = Reconnaissables.documents.map { it.nom }.toHashSet()
                val symbolesCatalogue = Reconnaissables.symboles.map { it.caractere }.toHashSet()
                etat.copy(
                    symboblesConnus = etat.symboblesConnus.filterNot { it.caractere in symbolesCatalogue },
                    nouveauxSymboles = if (viderNouveauxSymboles) {
                        etat.nouveauxSymboles.filterNot { it.caractere in symbolesCatalogue }
                    } else {
                        etat.nouveauxSymboles
                    }
                )
            }
        }
    }

/*
 * A view model that exposes the player state from QinqoDataStore as LiveData and changes it only
 * through saveEtatJoueur transforms launched in viewModelScope. Each transform receives the
 * current stored state and returns an updated copy, so writes never start from the LiveData
 * snapshot. Reads such as getAiState and ajouterSymbolesInconnus use etatJoueur.value, which is
 * null until the store has emitted. Chat sessions are held in a concurrent map keyed by string,
 * and only their local memory is touched here.
 */
    /**
     * Rebuilds the known-symbol list from Reconnaissables.symboles, so stored symbols absent from
     * that list are dropped. If the stored 'A' has colour 3 and conserverCouleursExistantes is
     * true, the rebuilt 'A' gets colour 3. A character with no stored entry keeps the reference
     * colour.
     */
    fun remplirTousLesSymbolesAvecTraductionsCorrectes(
        conserverCouleursExistantes: Boolean = false,
        viderNouveauxSymboles: Boolean = false
    ): Job
    {
        return viewModelScope.launch() {
            qinqoDataStore.saveEtatJoueur {
                // Left empty when colours are not kept, so every lookup misses and the elvis falls
                // back to the reference colour.
                var mapIndexedNotNull = emptyMap<Char, Int?>()
                if (conserverCouleursExistantes) {
                    mapIndexedNotNull =
                        it.symboblesConnus.associate { symbole -> Pair(symbole.caractere, symbole.couleur) }

                }
                return@saveEtatJoueur it.copy(
                    symboblesConnus = Reconnaissables.symboles.map { symbole ->
                        symbole.copy(
                            traductionJoueur = symbole.traductionCorrectePrincipale
                            , couleur = mapIndexedNotNull[symbole.caractere] ?: symbole.couleur
                        )
                    },
                    nouveauxSymboles = if (viderNouveauxSymboles) emptyList() else it.nouveauxSymboles
                )
                }
        }
    }

    /**
     * Clears the persisted conversations first, then each session's local memory.
     */
    fun viderMemoireTousLesPersonnages() {
        viewModelScope.launch {
            // Reset tous les AiState
            qinqoDataStore.saveEtatJoueur { it.copy(conversationsPersonnages = emptyMap()) }
            sessions.forEach { (_, session) ->
                try {
                    session.viderMemoireLocale()
                } catch (e: Throwable) {
                    Log.e("QinqoVM", "viderMemoireLocale() a échoué", e)
                }
            }
        }
    }

    /**
     * If the state has not loaded yet or has no entry for this code, a fresh state with empty
     * history and the current time is returned without being saved.
     */
    fun getAiState(personnage: Personnage): PersonnageAiState {
        return etatJoueur.value?.conversationsPersonnages?.get(personnage.code)
            ?: PersonnageAiState(personnage.code, personnage.conversationId, emptyList(), "", System.currentTimeMillis())
    }

    fun sauvegarderAiState(personnage: Personnage, newState: PersonnageAiState) {
        // code is forced to the map key so the key and the stored field always agree, and
        // lastUpdatedAt is stamped at write time.
        viewModelScope.launch { qinqoDataStore.saveEtatJoueur { current ->
            val nouvellesConversations = current.conversationsPersonnages.toMutableMap()
            // Utilisation du code comme clé
            nouvellesConversations[personnage.code] = newState.copy(
                code = personnage.code,
                lastUpdatedAt = System.currentTimeMillis()
            )
            current.copy(conversationsPersonnages = nouvellesConversations)
        } }
    }

    fun ajouterSymbolesInconnus(
        chars: Collection<Char>,
        navController: QinqoNavController,
        animer: Boolean = false
    ) {
        // Returns silently if the player state has not been emitted yet.
        val etat = etatJoueur.value ?: return
        val connus = etat.symboblesConnus.map { it.caractere }.toSet()
        // Keeps characters that are collectable, not already known and resolvable to a Symbole.
        // Repeated characters in the input are not collapsed.
        val nouveaux = chars
            .asSequence()
            .filter { QinqoSymbolRules.isCollectable(it) }
            .filter { it !in connus }
            .mapNotNull { c -> Symbole.getSymboleByChar(c) }
            .toList()

        // The three follow-up calls run in this order, and only when at least one new symbol was
        // found.
        if (nouveaux.isNotEmpty()) {
            ajouterSymboles(nouveaux, navController)
            marquerSymbolesNonLus(nouveaux.map { it.caractere })
            if (animer) {
                animateSymboles(nouveaux.map { it.caractere })
            }
        }
    }

    fun ajouterSymbolesInconnus(
        chaine: String,
        navController: QinqoNavController,
        animer: Boolean = false
    ) {
        // Each character of the string is handled as its own candidate.
        ajouterSymbolesInconnus(chaine.toList(), navController, animer)
    }

    // Garde la fonction unitaire (elle appellera la batch pour la cohérence)
    fun ajouterSymboleInconnu(
        caractere: Char,
        navController: QinqoNavController,
        animer: Boolean = false
    ) {
        ajouterSymbolesInconnus(listOf(caractere), navController, animer)
    }

    fun ajouterMessageConversation(personnage: Personnage?, message: MessagePersonnage) {
        // A null personnage is ignored.
        val node = personnage ?: return
        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { current ->
                val etat = current.conversationsPersonnages[node.code] ?: PersonnageAiState(code = node.code)
                val nouvellesConversations = current.conversationsPersonnages.toMutableMap()
                nouvellesConversations[node.code] = etat.copy(
                    historique = etat.historique + message,
                    lastUpdatedAt = System.currentTimeMillis()
                )
                current.copy(conversationsPersonnages = nouvellesConversations)
            }
        }
    }

/*
 * Stores each character's conversation state and the player's notes in a persisted player state.
 * Every write passes saveEtatJoueur a function that builds a new state from the current one.
 * Conversation writers look up the character's entry by its code, or create a fresh
 * PersonnageAiState when there is none. They copy that entry with the changed field and a new
 * timestamp, then put it into a copy of the map. History reads go through a LiveData view of the
 * store's flow.
 */
// Functions that save conversations, record sends and notes, and read the message
// history of a character.
    fun sauvegarderConversationId(personnage: Personnage, conversationId: String?) {
        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { curr ->
                val state = curr.conversationsPersonnages[personnage.code]
                    ?: PersonnageAiState(personnage.code)
                curr.copy(
                    conversationsPersonnages = curr.conversationsPersonnages.toMutableMap().apply {
                        // The map is copied before putting, so the current state's map is never
                        // changed in place. Every save also refreshes lastUpdatedAt to
                        // the current wall-clock time.
                        put(personnage.code, state.copy(conversationId = conversationId, lastUpdatedAt = System.currentTimeMillis()))
                    }
                )
            }
        }
    }

    fun sauvegarderConversationIntroRouillaude(personnage: Personnage, conversationId: String) {
        // Only the character whose code is "ROUILLAUDE" is written; for any other character the
        // call returns without launching a save.
        if (personnage.code != "ROUILLAUDE") return
        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { curr ->
                val state = curr.conversationsPersonnages[personnage.code] ?: PersonnageAiState(personnage.code)
                curr.copy(
                    conversationsPersonnages = curr.conversationsPersonnages.toMutableMap().apply {
                        put(personnage.code, state.copy(
                            rouillaudeIntroConversationId = conversationId,
                            lastUpdatedAt = System.currentTimeMillis()
                        ))
                    }
                )
            }
        }
    }

    fun sauvegarderConversationLibreRouillaude(personnage: Personnage, conversationId: String) {
        // Same guard as the intro writer, but this one sets rouillaudeLibreConversationId instead.
        if (personnage.code != "ROUILLAUDE") return
        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { curr ->
                val state = curr.conversationsPersonnages[personnage.code] ?: PersonnageAiState(personnage.code)
                curr.copy(
                    conversationsPersonnages = curr.conversationsPersonnages.toMutableMap().apply {
                        put(personnage.code, state.copy(
                            rouillaudeLibreConversationId = conversationId,
                            lastUpdatedAt = System.currentTimeMillis()
                        ))
                    }
                )
            }
        }
    }

    fun enregistrerEnvoiRouillaude(personnage: Personnage, nombreEnvois: Int) {
        if (personnage.code != "ROUILLAUDE") return
        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { curr ->
                val state = curr.conversationsPersonnages[personnage.code] ?: PersonnageAiState(personnage.code)
                curr.copy(
                    conversationsPersonnages = curr.conversationsPersonnages.toMutableMap().apply {
                        put(personnage.code, state.copy(
                            rouillaudeEnvoisUtilisateur = kotlin.math.max(state.rouillaudeEnvoisUtilisateur, nombreEnvois),
                            lastUpdatedAt = System.currentTimeMillis()
                        ))
                    }
                )
            }
        }
    }

    fun getHistoriqueMessageConversation(personnage: Personnage?): List<MessagePersonnage> {
        if (personnage == null) return emptyList()
        // Returns an empty list when the LiveData holds no value yet or the character has no
        // entry; otherwise it returns that entry's historique.
        return etatJoueur.value?.conversationsPersonnages?.get(personnage.code)?.historique ?: emptyList()
    }

    /**
     * Suspends the caller until saveEtatJoueur returns, so the returned id can be used right after
     * the write.
     */
    suspend fun ajouterNoteEtAttendre(note: Note): String {
        qinqoDataStore.saveEtatJoueur { curr ->
            val modifiables = curr.mesNotes.toMutableList()
            val idx = modifiables.indexOfFirst { it.id == note.id }
            // Works as an upsert by id: a matching note is replaced at its existing position, and
            // otherwise the note is appended at the end.
            if (idx >= 0) modifiables[idx] = note else modifiables.add(note)
            curr.copy(mesNotes = modifiables)
        }
        return note.id
    }

    fun ajouterOuModifierNote(note: Note) {
        // Launched in viewModelScope without waiting, so the caller gets nothing back, and the
        // save is cancelled if the view model is cleared first.
        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { curr ->
                val modifiables = curr.mesNotes.toMutableList()
                val idx = modifiables.indexOfFirst { it.id == note.id }
                if (idx >= 0) modifiables[idx] = note else modifiables.add(note)
                curr.copy(mesNotes = modifiables)
            }
        }
    }

/*
 * Keeps the state behind the interactive screens. It removes player notes through the data store,
 * picks a random background for the spells screen, opens and closes comic sequences, and preloads
 * comic videos into one reused ExoPlayer. On the video path, preloadVideoBD loads a media item and
 * attaches a listener that updates the resource id, ready and preparing flows. The launch methods
 * and awaitVideoReadyFor read those flows before storing the VideoBD in uiState and navigating to
 * the video screen. clearPreloadedVideo releases the player, and the next preload builds a fresh
 * one.
 */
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
        val dejaSurSequence = navController.currentScreen.value == Screen.sequence_bd
        // The counter goes up on every call, even when the same sequence is started again, so
        // observers of this state always see a new value.
        sequenceBDSwapToken.value = sequenceBDSwapToken.value + 1
        sequenceBDOverlayIcon.value = null
        attenteActionFinParcoursPisPoche.value = false
        uiState.value = uiState.value.copy(sequenceBDCourante = sequence)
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
        uiState.value = uiState.value.copy(sequenceBDCourante = null)
    }

    // ------------------------------------------------------------------
    // Préchargement vidéo BD (Media3 ExoPlayer)
    // ------------------------------------------------------------------

    // Read right after preloadVideoBD in lancerVideoSuperposition; when it is null, both the
    // forward start and the reverse stepping loop are skipped.
    private var exo: ExoPlayer? = null
    /**
     * This holds the one listener currently attached to exo, so it can be detached before a new
     * media item is loaded.
     */
    private var playerListener: Player.Listener? = null
    private var prepareJob: Job? = null

    /**
     * Callers see only the StateFlow type, so they can read the current player but not set one.
     * The stop and close methods pause and rewind this player, not exo.
     */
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
    /**
     * The extra buffer of one lets an emission be held while a collector is busy; this is exposed
     * as the MutableSharedFlow itself, so callers can also emit.
     */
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
        val vb = video.copy(forceOrientation = orientation ?: video.forceOrientation)

        uiState.value = uiState.value.copy(videoBDCourante = vb)
        navController.allerA(Screen.video_bd, false)
    }

    fun lancerVideoBD(context: Context, video: VideoBD, navController: QinqoNavController) {
        val orientation = getVideoOrientation(context, video.videoRes)
        val vb = video.copy(forceOrientation = orientation ?: video.forceOrientation)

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
                uiState.value = uiState.value.copy(videoBDCourante = vb)
                navController.allerA(Screen.video_bd, false)
            }
            return
        }

        // Déjà préchargée
        uiState.value = uiState.value.copy(videoBDCourante = vb)
        navController.allerA(Screen.video_bd, false)
    }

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
        // --- Vidéo plein écran superposée ---
        private val _videoOverlay = kotlinx.coroutines.flow.MutableStateFlow<VideoBD?>(null)
        // A null value means no overlay is shown; lancerVideoSuperposition sets it and
        // fermerVideoSuperposition clears it.
        val videoOverlay: kotlinx.coroutines.flow.StateFlow<VideoBD?> = _videoOverlay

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
            uiState.value = uiState.value.copy(videoBDCourante = null)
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
                    videoRes = resId,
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
        fun animateSymbole(c: Char): Job = viewModelScope.launch { AnimateSymboleBlock(c, this@QinqoViewModel)() }

        /** Raccourci : anime un lot de symboles. */
        fun animateSymboles(chars: Collection<Char>): Job = viewModelScope.launch { AnimateSymbolesBlock(chars, this@QinqoViewModel)() }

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
                qinqoDataStore.saveEtatJoueur { it.copy(apiKeyOpenIA = cle) }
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

/*
 * Holds the player's saved settings and scenario flags, and runs the network sends. Setters write
 * changes through QinqoDataStore.saveEtatJoueur, which takes a copy-transform of EtatJoueur.
 * Readers check the etatJoueur LiveData snapshot. The pseudo-sleep and debug-dialog flags live
 * only in memory as StateFlows. Both network sends run in viewModelScope on Dispatchers.IO, so
 * they never block the caller.
 */
    /**
     * Clamps the scale before saving, so 3.0 is stored as 2.5 and 0.2 as 0.5.
     */
    fun setTailleTexteDocuments(scale: Float) = viewModelScope.launch {
        qinqoDataStore.saveEtatJoueur { etatJoueur ->
            etatJoueur.copy(tailleTexteDocuments = scale.coerceIn(0.5f, 2.5f))
        }
    }

    fun setEnvoyerDonneesUtilisationAnonymement(active: Boolean) = viewModelScope.launch {
        qinqoDataStore.saveEtatJoueur { etatJoueur ->
            etatJoueur.copy(envoyerDonneesUtilisationAnonymement = active)
        }
        // Runs only after saveEtatJoueur returns inside the same coroutine. If the save throws,
        // StatLogger keeps its old setting.
        StatLogger.setEnabled(active)
    }

    fun isExaminerCaseAdmin(): Boolean {
        // Gives false when the snapshot is not loaded yet or the key is missing, because a null
        // String? never equals "true".
        val valeur = etatJoueur.value?.etatsScenario?.get("mode_admin_examiner_case")
        return valeur.equals("true", ignoreCase = true)
    }

    fun setExaminerCaseAdmin(active: Boolean) {
        // Stores the flag as the text "true" or "false". isExaminerCaseAdmin reads it back
        // ignoring case.
        majEtatsScenario(mapOf("mode_admin_examiner_case" to active.toString()))
        triggerScenario(
            "TOAST",
            if (active) "Diagnostic Examiner Case activé" else "Diagnostic Examiner Case désactivé"
        )
    }

    fun isModeDemonstration(): Boolean {
        val valeur = etatJoueur.value?.etatsScenario?.get("mode_demonstration")
        return valeur.equals("true", ignoreCase = true)
    }

    fun setModeDemonstration(active: Boolean) {
        // Uses the same string encoding as the admin flag, so isModeDemonstration reads the value
        // back.
        majEtatsScenario(mapOf("mode_demonstration" to active.toString()))
        triggerScenario(
            "TOAST",
            if (active) "Mode Démonstration activé" else "Mode Démonstration désactivé"
        )
    }

    fun majIsBetaTesteur(valeur: Boolean) {
        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { etatJoueur -> etatJoueur.copy(isBetaTesteur = valeur) }
        }
    }

    // Etat de veille simulee de l'application
    private val _isPseudoSleep = kotlinx.coroutines.flow.MutableStateFlow(false)
    val isPseudoSleep: StateFlow<Boolean> = _isPseudoSleep

    fun setPseudoSleep(isSleeping: Boolean) {
        _isPseudoSleep.value = isSleeping
    }

    // Identifiant smartphone haché MD5
    private val identifiantSmartphoneHash: String
        get() = md5(Settings.Secure.getString(getApplication<Application>().contentResolver, Settings.Secure.ANDROID_ID)!!)

    // Détecte si version démo (scenario indique version_qinqo => demo)
    private fun isDemoQinqo(): Boolean {
        // A missing state or key compares as null, which counts as not demo.
        return etatJoueur.value?.etatsScenario?.get("version_qinqo").equals("demo", ignoreCase = true)
    }

    /**
     * Envoie l'identifiant haché et l'état démo au fournisseur de clé API
     * via POST (format application/x-www-form-urlencoded).
     */
    fun envoyerEtatDemoFournisseurCleApi(isDemo: Boolean = isDemoQinqo()) {
        // The default isDemo is worked out when the call is made, from whatever snapshot is loaded
        // at that moment.
        viewModelScope.launch(Dispatchers.IO) {
            var connection: HttpURLConnection? = null
            try {
                val postBody = buildString {
                // The hashed identifier is URL-encoded, and the flag is sent as 1 or 0. For
                // example, isDemo = true gives is_varo=1.
                append("identifiant_smartphone=").append(URLEncoder.encode(identifiantSmartphoneHash, "UTF-8"))
                append("&is_varo=").append(if (isDemo) "1" else "0")
            }

                val url = URL(QinqoConfig.url(QinqoConfig.ENDPOINT_FOURNISSEUR_CLE_API + "?id_bd=1&preciser_varo=1"))
                connection = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                doOutput = true
                setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
                // Caps both the connect and the read phase at 5000 ms each, so a silent server
                // ends the coroutine with a logged exception.
                connectTimeout = 5000
                readTimeout = 5000
            }

                connection.outputStream.bufferedWriter(Charsets.UTF_8).use { writer ->
                    writer.write(postBody)
                }

                val code = connection.responseCode
                // Any non-2xx code reads the error stream instead. If that stream is null,
                // responseText is null and is logged as an empty string.
                val responseText = if (code in 200..299) {
                    connection.inputStream?.bufferedReader(Charsets.UTF_8)?.use(BufferedReader::readText)
                } else {
                    connection.errorStream?.bufferedReader(Charsets.UTF_8)?.use(BufferedReader::readText)
                }
                connection.disconnect()
                Log.d("QinqoVM", "preciser_varo réponse serveur: ${responseText.orEmpty()}")
            } catch (e: Exception) {
                // Failures are only logged. Callers are never told whether the send succeeded.
                Log.e("QinqoVM", "Erreur POST preciser_varo", e)
            } finally {
                // Also runs when an exception skips the disconnect in the try block, so the
                // connection is closed on every path.
                connection?.disconnect()
            }
        }
    }

    /**
     * Starts as false. The show and hide functions below are the only writers shown, and the
     * dialog observes the read-only view.
     */
    val _showDebugContactDialog = MutableStateFlow(false)
    val showDebugContactDialog: StateFlow<Boolean> = _showDebugContactDialog

    fun showDebugContactDialog() {
        _showDebugContactDialog.value = true
    }

    fun hideDebugContactDialog() {
        _showDebugContactDialog.value = false
    }

    fun envoyerCoordonneesDebug(
        texteLibre: String,
        idUtilisateur: Int,
        source: String = "activation_debug",
        isBetaTesteurAccepteNomCredit: Boolean = true,
        endpoint: String = QinqoConfig.url(QinqoConfig.ENDPOINT_COORDONNEES_DEBUG + "?id_bd=1")
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            envoyerCoordonneesDebugEnvoi(
                endpoint = endpoint,
                source = source,
                texteLibre = texteLibre,
                idUtilisateur = idUtilisateur,
                isBetaTesteurAccepteNomCredit = isBetaTesteurAccepteNomCredit
            )
        }
    }

/*
 * Turns settings changes from the UI into updates of the persisted player state. Each setter
 * launches a coroutine in viewModelScope and hands qinqoDataStore.saveEtatJoueur a transform that
 * copies the current player with one field changed. Volume setters apply the value to the jukebox
 * before persisting it. The nullable callbacks are outside listeners, and the long-reading-screen
 * setter only notifies its listener.
 */
    /**
     * Listener slots stay null until a caller assigns them.
     */
    var onImmobilityDelayChanged: ((Int) -> Unit)? = null

    var onInnactivityDelayChanged: ((Int) -> Unit)? = null

    var onDocumentImmobilityDelayChanged: ((Int) -> Unit)? = null

    var onLongReadingScreenChanged: ((Boolean) -> Unit)? = null

    // --- MISE À JOUR DES ÉTATS DU SCÉNARIO ---

    fun majEtatsScenario(update: Map<String, String>) {
        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { joueur ->
                val nouveauxEtats = joueur.etatsScenario.toMutableMap().apply { putAll(update) }
                joueur.copy(etatsScenario = nouveauxEtats)
            }
        }
    }

    /** Réécrit les drapeaux du scénario du joueur avec la table donnée (copie complète). */
    fun modifierMoi(etatsScenario: Map<String, String>) {
        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { joueur -> joueur.copy(etatsScenario = etatsScenario) }
        }
    }

    // --- MUSIQUE & SON ---
    fun skipMusic(viewModel: QinqoViewModel) {
        jukebox.changerMusique(viewModel, force = true)
    }

    /**
     * The jukebox gets the raw value but the stored value is clamped; 1.4 plays as given and is
     * saved as 1.0. If the jukebox call throws, nothing is saved and the error is only logged.
     */
    fun setMusicVolume(vol: Float) = viewModelScope.launch {
        try {
            jukebox.setVolumeMusique(vol)
            // Utilisation de saveEtatJoueur
            qinqoDataStore.saveEtatJoueur { joueur ->
                joueur.copy(volumeMusique = vol.coerceIn(0f, 1f))
            }
        } catch (e: Exception) {
            Log.e("Configuration", "Erreur sauvegarde volume", e)
        }
    }

    fun setVoiceVolume(vol: Float) = viewModelScope.launch {
        try {
            jukebox.setVolumeVoix(vol)
            qinqoDataStore.saveEtatJoueur { joueur ->
                joueur.copy(volumeVoix = vol.coerceIn(0f, 1f))
            }
        } catch (e: Exception) {
            Log.e("Configuration", "Erreur sauvegarde volume", e)
        }
    }

    fun toggleNarration(on: Boolean) = viewModelScope.launch {
        qinqoDataStore.saveEtatJoueur { joueur ->
            joueur.copy(activerNarration = on)
        }
    }

    fun setNarrationSpeed(speed: Float) = viewModelScope.launch {
        try {
            // Stored speed stays within 0.5 to 1.5; 2.0 is saved as 1.5.
            qinqoDataStore.saveEtatJoueur { joueur ->
                joueur.copy(vitesseNarrateur = speed.coerceIn(0.5f, 1.5f))
            }
        } catch (e: Exception) {
            Log.e("Configuration", "Erreur sauvegarde vitesse narrateur", e)
        }
    }

    fun setQuickSleepEnabled(active: Boolean) = viewModelScope.launch {
        qinqoDataStore.saveEtatJoueur { joueur ->
            joueur.copy(quickSleepEnabled = active)
        }
    }

    fun setQuickSleepDelaySeconds(delai: Int) {
        // Quick sleep has no delay of its own: it sets the immobility delay.
        setImmobilityDelaySeconds(delai)
    }

    fun setImmobilityDelaySeconds(delai: Int) = viewModelScope.launch {
        setImmobilityDelaySeconds(delai, this@QinqoViewModel)
    }

    fun setLongReadingScreen(active: Boolean) {
        // Persists nothing; it does nothing when no listener is set.
        onLongReadingScreenChanged?.invoke(active)
    }

    fun setDocumentImmobilityDelaySeconds(delai: Int) = viewModelScope.launch {
        setDocumentImmobilityDelaySeconds(delai, this@QinqoViewModel)
    }

    fun setContinueMusicOnScreenOff(active: Boolean) = viewModelScope.launch {
        qinqoDataStore.saveEtatJoueur { joueur ->
            joueur.copy(continueMusicOnScreenOff = active)
        }
    }

    fun setEcranAccueilFinancierDesactive(active: Boolean) {
        majEtatsScenario(mapOf("ecran_accueil_financier_desactive" to active.toString()))
    }

/*
 * Holds player settings and the dedication overlay state for the UI. Each setting setter launches
 * a coroutine that rewrites the stored player state through a copy lambda, so untouched fields
 * keep their stored values. The overlay state lives in a StateFlow that the UI observes. It moves
 * from Hidden to either AskPseudo or the fetch path, depending on whether a saved pseudo exists.
 * Fetches and suggestions run on Dispatchers.IO.
 */
    fun setPseudoDedicace(p: String) {
        viewModelScope.launch { qinqoDataStore.saveEtatJoueur { it.copy(pseudoDedicace = p) } }
    }
    /**
     * Returns an empty string when no player state is loaded yet or the pseudo is null.
     */
    fun getPseudoDedicace(): String = etatJoueur.value?.pseudoDedicace ?: ""
    // Lu et écrit comme une propriété par Dedicace
    var pseudoDedicace: String
        @JvmName("lirePseudoDedicace") get() = getPseudoDedicace()
        // The player state's snapshot takes the value at once, so showDedicaceOverlay reads it
        @JvmName("definirPseudoDedicace") set(value) {
            (etatJoueur as? MutableLiveData)?.let { it.value = it.value?.copy(pseudoDedicace = value) }
            setPseudoDedicace(value)
        }

    // ── Dédicace : machine à états ────────────────────────────────────────
    sealed class DedicaceUiState {
        data object Hidden : DedicaceUiState()
        data class AskPseudo(val initial: String = "") : DedicaceUiState()
        data object Preparing : DedicaceUiState()
        /**
         * Both date and openPopup are optional, so a state can be built from just a pseudo and a
         * url.
         */
        data class ImageReady(val pseudo: String, val url: String, val date: Long? = null, val openPopup: Boolean = false) : DedicaceUiState()
        data class Error(val message: String) : DedicaceUiState()
    }

    /**
     * Starts at Hidden, so nothing shows until showDedicaceOverlay or a fetch changes the state.
     */
    internal val _dedicaceUi = MutableStateFlow<DedicaceUiState>(DedicaceUiState.Hidden)
    val dedicaceUi: StateFlow<DedicaceUiState> = _dedicaceUi

    fun showDedicaceOverlay() {
        val p = getPseudoDedicace() // Lu depuis le LiveData de l'état joueur
        // A whitespace-only pseudo such as "  " counts as missing, so the user is asked again with
        // an empty initial value.
        if (p.isNotBlank()) fetchAndShowDedicace(p) else _dedicaceUi.value = DedicaceUiState.AskPseudo()
    }

    fun hideDedicace() { _dedicaceUi.value = DedicaceUiState.Hidden }

    /**
     * Returns the launched Job, which lets callers cancel or join it.
     */
    fun fetchAndShowDedicace(pseudo: String, openPopup: Boolean = false) =
        viewModelScope.launch(Dispatchers.IO) {
            fetchAndShowDedicaceBody(pseudo, openPopup)
        }

    fun fetchSuggestions(q: String, onResult: (List<String>) -> Unit) =
        viewModelScope.launch(Dispatchers.IO) {
            fetchSuggestionsBody(q, onResult)
        }

    private fun md5(input: String): String {
        val md = MessageDigest.getInstance("MD5")
        // Each digest byte becomes two lowercase hex digits, with -1 giving "ff". The 16-byte
        // digest therefore always yields 32 characters.
        return md.digest(input.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
    }

    /** Active ou désactive la fonctionnalité de validation. */
    fun toggleValidator(on: Boolean) = viewModelScope.launch {
        qinqoDataStore.saveEtatJoueur { it.copy(activerValidateurTraduction = on) }
    }

    /** Active ou désactive l'affichage des tutoriels. */
    fun toggleTutorials(on: Boolean) = viewModelScope.launch {
        qinqoDataStore.saveEtatJoueur { it.copy(activerTutoriels = on) }
    }

    /** Purge les tutoriels vus et réactive l'affichage global. */
    fun reinitialiserTousLesTutoriels() {
        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { joueur ->
                val etats = joueur.etatsScenario.toMutableMap()
                // On cible uniquement les clés de progression "tuto_" sans effacer les choix scénaristiques
                etats.keys.filter { it.startsWith("tuto_") }.forEach { etats[it] = "false" }
                joueur.copy(
                    etatsScenario = etats,
                    activerTutoriels = true
                )
            }
        }
    }

    // ── Déclencheur de fermeture ───────────────────────────────────────────
    // Exécuté une seule fois : remplacé par une action vide avant d'être appelé.
    fun consumeOnDismissTrigger() {
        // The field is reset before the old action runs, so a trigger assigned during that action
        // is kept.
        onDismissTrigger.also { onDismissTrigger = {} }.invoke()
    }

    var verifierPlayGamesALaFin: (() -> Unit)? = null
    /**
     * Does nothing while no callback has been assigned.
     */
    fun demanderVerificationPlayGamesALaFin() { verifierPlayGamesALaFin?.invoke() }
}

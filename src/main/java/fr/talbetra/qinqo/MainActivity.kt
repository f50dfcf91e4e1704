/*
 * Hosts the whole Compose interface and ties it to the OpenAI chat service, Play Games, the music
 * jukebox, speech and the sleep overlay, starting and stopping each of them with the activity
 * lifecycle. Scenario events queued in the view model are shown one at a time: the head of
 * scenarioQueue picks a toast, alert, tutorial, yes/no dialog or overlay, and dismissing it calls
 * consumeScenario so the next event comes to the head. Play Games is checked at launch and again
 * when an ending is reached, through a callback stored on the view model; each sign-in prompt is
 * offered once per key, remembered in SharedPreferences. After the service connects, a one-time
 * coroutine creates a user id if the stored player state has none. Top-level helpers open URLs,
 * put an icon into text, read the screen timeout, parse a ContexteQinqo, and draw the simple
 * tutorial and confirmation dialogs.
 */
package fr.talbetra.qinqo

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.games.PlayGames
import com.google.android.gms.games.PlayGamesSdk
import fr.talbetra.qinqo.audio.SpeechManager
import fr.talbetra.qinqo.composables.Alerte
import fr.talbetra.qinqo.composables.AlerteAvecPage
import fr.talbetra.qinqo.data.OpenAIService
import fr.talbetra.qinqo.data.Reconnaissables
import fr.talbetra.qinqo.ui.interactivite.ConfirmationOuiNon
import fr.talbetra.qinqo.ui.interactivite.EcranNoirPseudoVeille
import fr.talbetra.qinqo.ui.interactivite.Navigation
import fr.talbetra.qinqo.ui.interactivite.QinqoDataStore
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModelFactory
import fr.talbetra.qinqo.ui.interactivite.ScenarioEvent
import fr.talbetra.qinqo.ui.interactivite.ScreenStateTracker
import fr.talbetra.qinqo.ui.interactivite.StatLogger
import fr.talbetra.qinqo.ui.interactivite.TelPoseDetector
import fr.talbetra.qinqo.ui.interactivite.VeilleInstantannee
import fr.talbetra.qinqo.ui.interactivite.gameplay.TritonRouillaudeOverlay
import fr.talbetra.qinqo.ui.interactivite.showToast
import fr.talbetra.qinqo.ui.son.Jukebox
import fr.talbetra.qinqo.ui.theme.QinqoTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import android.app.Activity
import android.net.Uri
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import fr.talbetra.qinqo.ui.interactivite.TutorialHost
import fr.talbetra.qinqo.ui.interactivite.TutorialRegistry
import fr.talbetra.qinqo.ui.interactivite.TutorialStep
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder

/**
 * Every use of the lateinit fields veilleManager, screenStateTracker and telPoseDetector is
 * guarded by an isInitialized check, so any call made before they are assigned is skipped instead
 * of throwing.
 */
class MainActivity : ComponentActivity() {

    // Elle ne s'initialise vraiment que quand on l'appelle ("by lazy")

    internal val gameDataStore by lazy { QinqoDataStore(this) }
    /**
     * Reached from onUserInteraction, the sleep overlay, mettreAudioEnArrierePlan and onDestroy;
     * all of these do nothing until it is assigned.
     */
    internal lateinit var veilleManager: VeilleInstantannee
    // Tracker d'état d'écran pour gérer la musique
    internal lateinit var screenStateTracker: ScreenStateTracker

    // Service OpenAI
    private var serviceBound = false

    /**
     * Built on first access, and the view model factory receives it, so creating the view model
     * also creates the jukebox.
     */
    val jukebox by lazy { Jukebox(this) }
    // Instance du détecteur de pose
    internal lateinit var telPoseDetector: TelPoseDetector

    /**
     * Assigned at the start of onCreate, before the system bars are hidden with it.
     */
    private lateinit var insetsController: WindowInsetsControllerCompat
    /**
     * Ensures that several onServiceConnected calls start at most one id generation; the failure
     * paths set it back to false so that a later connection can try again.
     */
    private var generationIdUtilisateurLancee = false

    // Le ViewModel reçoit l'objet jukebox en paramètre
    internal val viewModel: QinqoViewModel by viewModels {
        // The factory takes the lazy data store and jukebox, so the first access to viewModel
        // creates both of them.
        QinqoViewModelFactory(application, gameDataStore, jukebox)
    }

    /**
     * Passes the bound service to the view model, then starts the launch-time user id check, which
     * cannot run without the service.
     */
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceConnected(className: ComponentName?, service: IBinder?) {
            // The cast assumes the service returns an OpenAIService.ChatbotBinder; any other
            // binder would throw a ClassCastException here.
            val binder = service as OpenAIService.ChatbotBinder
            // On envoie le service au ViewModel
            viewModel.openAIService = binder.getService()
            serviceBound = true

            // Started here instead of in onCreate because generating the id needs
            // viewModel.openAIService, which is only set on the line above.
            genererIdUtilisateurAuLancementSiBesoin()
        }

        override fun onServiceDisconnected(arg0: ComponentName?) {
            // Only the service reference is cleared; serviceBound stays true, so onDestroy still
            // calls unbindService.
            viewModel.openAIService = null
        }
    }

    /**
     * Steps run in this order: bind the service, set up immersive mode, start Play Games, set the
     * Compose content, then read the stored player state asynchronously to set the volumes and run
     * onCreateBlock.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // True when the activity is being recreated, for example after rotation; it is passed to
        // Navigation.
        val savedInstanceEtat: Boolean=savedInstanceState != null
        insetsController = WindowInsetsControllerCompat(window, window.decorView)
        val serviceIntent = Intent(this, OpenAIService::class.java)
        // BIND_AUTO_CREATE starts the service if it is not already running; the return value only
        // tells whether the bind request was accepted, and the connection callback arrives later.
        serviceBound = bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)
        // Configuration de l'immersion
        WindowCompat.setDecorFitsSystemWindows(window, false)
        // Hides the status and navigation bars; with the swipe behaviour set below, a swipe shows
        // them for a moment before they hide again.
        insetsController.hide(WindowInsetsCompat.Type.systemBars())
        insetsController.systemBarsBehavior =
            WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        // Init Play Games
        PlayGamesSdk.initialize(this)
        // Registered again after a later successful authentication check or sign-in.
        viewModel.registerPlayGames(this)
        // The ending check needs this activity to get the sign-in client, so the view model
        // receives it as a callback and does not hold the activity directly.
        viewModel.verifierPlayGamesALaFin = {
            verifierPlayGamesALaFin()
        }
        verifierPlayGamesAuLancement()
        // Created before onStart, so the isInitialized guard in onStart finds it ready and starts
        // it.
        telPoseDetector = TelPoseDetector(this)
        setContent{
            QinqoTheme {
                // rememberSaveable keeps an open tutorial and its text across recreation, while
                // the Triton overlay state below uses plain remember and resets.
                var showTutorial = rememberSaveable { mutableStateOf(false) }
                var currentTutoTitle = rememberSaveable { mutableStateOf("") }
                var currentTutoMessage = rememberSaveable { mutableStateOf("") }

                var showTritonRouillaude = remember { mutableStateOf(false) }

                // 1. On stocke celle qu'on veut exécuter à la fin
                var tritonOnEnd = remember { mutableStateOf<(() -> Unit)?>(null) }

                // Géré par le ViewModel
                val pseudoSleep = viewModel.isPseudoSleep.collectAsState()

                Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {

                    Navigation(viewModel, savedInstanceEtat,
                        onConnectPlayGames = {
                            connecterPlayGames()
                        }
                    )

                    // On regarde si un scénario est en attente
                    val scenario = viewModel.scenarioQueue
                        .collectAsState()
                        .value
                        .firstOrNull()


                    // Only the head of the queue is handled; once consumeScenario removes it,
                    // recomposition picks up the next event.
                    when (scenario) {
                        is ScenarioEvent.Toast -> {
                            showToast(scenario.message)
                            // For toasts, alerts and alert pages, the dismiss trigger is consumed
                            // first and then the event; the tutorial's onClose does these two
                            // steps in the opposite order.
                            viewModel.consumeOnDismissTrigger()
                            viewModel.consumeScenario()
                        }

                        is ScenarioEvent.Alerte -> {
                            Alerte(scenario.message, viewModel) {
                                viewModel.consumeOnDismissTrigger()
                                viewModel.consumeScenario()
                            }
                        }

                        is ScenarioEvent.AlertePage -> {
                            AlerteAvecPage(scenario.message, scenario.page, viewModel) {
                                viewModel.consumeOnDismissTrigger()
                                viewModel.consumeScenario()
                            }
                        }

                        is ScenarioEvent.Tuto -> {
                            // The Tuto event is not consumed here; it stays at the head of the
                            // queue, which holds back later events until the overlay's onClose
                            // consumes it.
                            currentTutoMessage.value = scenario.message
                            currentTutoTitle.value = scenario.title
                            showTutorial.value = true
                        }

                        is ScenarioEvent.FermerSortilege -> {
                            // Removed right away without showing anything.
                            viewModel.consumeScenario()
                        }

                        is ConfirmationOuiNon -> {
                            // Yes/no dialog: the chosen action runs before the event is consumed,
                            // so any scenario it triggers is queued while this one is still at the
                            // head. onNon may be null.
                            AlerteConfirmation(
                                message = scenario.message,
                                viewModel = viewModel,
                                texteOui = scenario.texteOui,
                                texteNon = scenario.texteNon,
                                onOui = {
                                    scenario.onOui() // On exécute l'action
                                    viewModel.consumeScenario()
                                },
                                onNon = {
                                    scenario.onNon?.invoke()
                                    viewModel.consumeScenario()
                                }
                            )
                        }

                        is ScenarioEvent.TritonRouillaude -> {
                            // Like Tuto, the event is not consumed here; it stays at the head
                            // while the overlay is shown, and its onEnd callback is kept until the
                            // overlay finishes.
                            showTritonRouillaude.value = true
                            tritonOnEnd.value = scenario.onEnd // On la cache pour l'instant
                        }
                        else -> {}
                    }

                    if (showTritonRouillaude.value) {
                        // Runs when the overlay ends: it links the original end action to the
                        // dismiss trigger, then replaces the Triton event with a follow-up
                        // tutorial.
                        TritonRouillaudeOverlay(viewModel) {

                            // 1. On stocke la suite de la logique de fin dans le trigger MAINTENANT
                            val actionOriginale = tritonOnEnd.value
                            // Set before the tutorial is queued; that tutorial's onClose calls
                            // consumeOnDismissTrigger, which is where this stored callback can
                            // act, hiding the overlay and running the original end action.
                            viewModel.onDismissTrigger = {
                                // On cache l'image et on lance la suite
                                showTritonRouillaude.value = false
                                tritonOnEnd.value = null
                                actionOriginale?.invoke() // On exécute l'action de fin d'origine
                            }

                            // 2. Ensuite seulement, on consomme le scénario et on affiche le tuto
                            viewModel.consumeScenario()
                            // Queues the tutorial that comes after the overlay; its Tuto event
                            // fills the saved title and message and opens SimpleTutorialOverlay.
                            viewModel.triggerScenario(
                                type = "TUTO",
                                data = "Je trouve aussi qu'il a un beau regard.\nAh ! On dirait que Rouillaude et Célian ont fini leur petit numéro.",
                                data2 = "Eh ouaip !",
                            )

                        }
                    }

                    // Always composed; showTutorial only switches its visibility, and onClose
                    // hides it before consuming the event.
                    SimpleTutorialOverlay(
                        visible = showTutorial.value,
                        title = currentTutoTitle.value,
                        message = currentTutoMessage.value,
                        viewModel = viewModel,
                        onClose = {
                            showTutorial.value = false
                            viewModel.consumeScenario()
                            viewModel.consumeOnDismissTrigger()
                        }
                    )


                    // La couche de veille au-dessus de toute l'interface.
                    EcranNoirPseudoVeille(
                        isSleeping = pseudoSleep.value,
                        onUserInteraction = {
                            if (::veilleManager.isInitialized) {
                                // Touches on the black sleep layer also count as activity for the
                                // sleep manager.
                                veilleManager.onUserInteraction()
                            }
                        }
                    )

                }
            }
        }

        // Waits only for the first value of the stored player state, then applies the music
        // volume, starts speech with the voice volume and runs onCreateBlock on the main thread;
        // this can finish after onStart.
        lifecycleScope.launch{
            val etatJoueur = gameDataStore.getEtatJoueur().first()

            viewModel.jukebox.setVolumeMusique(etatJoueur.volumeMusique)


            // Called on every onCreate, including recreation, because onDestroy always shuts
            // SpeechManager down.
            SpeechManager.initialize(applicationContext, viewModel, etatJoueur.volumeVoix)
            withContext(Dispatchers.Main) {
                onCreateBlock(
                    context = this@MainActivity,
                    etatJoueur = etatJoueur
                )
            }

        }
    }

    /**
     * Cleanup order: stop the music only when really leaving, then super, the sleep manager, the
     * exit log, unbinding, the screen tracker, and finally speech.
     */
    override fun onDestroy() {
        // On vérifie si on quitte VRAIMENT l'app
        // ET si ce n'est pas juste une rotation d'écran
        if (!isChangingConfigurations) {
            // Skipped during a configuration change, so music keeps playing through a rotation.
            jukebox.stopAllForAppExit()
        }

        super.onDestroy()
        if (::veilleManager.isInitialized) {
            veilleManager.cleanup()
        }

        // The exit is logged only for a real destroy, not for recreation.
        if (!isChangingConfigurations) {
            StatLogger.log("cycle_vie", "Destroy de Qinqo", 3)
        }

        // Unbinds only if bindService accepted the request, then resets the flag so it is not
        // unbound twice.
        if (serviceBound) {
            unbindService(serviceConnection)
            serviceBound = false
        }

        if (::screenStateTracker.isInitialized) {
            screenStateTracker.cleanup()
        }
        // Runs on every destroy, rotation included; the coroutine in onCreate starts it again.
        SpeechManager.shutdown()
    }

    /**
     * Pose detection runs only while the activity is visible, between onStart and onStop.
     */
    override fun onStart() {
        super.onStart()
        if (::telPoseDetector.isInitialized) {
            telPoseDetector.start()
        }
    }

    /**
     * The pose detector always stops; audio is sent to the background unless the screen is off and
     * the player chose to keep the music on with the screen off.
     */
    override fun onStop() {
        super.onStop()
        if (::telPoseDetector.isInitialized) {
            telPoseDetector.stop()
        }

        val etatJoueur = viewModel.etatJoueur.value

        // If the player state is not loaded yet, this counts as not keeping the music on.
        val continueMusicOnScreenOff = etatJoueur?.continueMusicOnScreenOff ?: false
        // Without a screen tracker the screen counts as on, so the music is paused. Example:
        // screen off and setting true returns early; screen on, or setting false, pauses the
        // audio.
        val isScreenOff = if (::screenStateTracker.isInitialized) screenStateTracker.isScreenOff else false

        // Si l'écran est éteint ET que l'utilisateur veut continuer la musique
        if (isScreenOff && continueMusicOnScreenOff) {
            // On ne fait rien : la musique continue en arrière-plan
            return
        }

        // Dans tous les autres cas : arrêt de la musique
        mettreAudioEnArrierePlan(forceStop = false)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Each touch or key event resets the sleep timer.
     */
    override fun onUserInteraction() {
        super.onUserInteraction()
        if (::veilleManager.isInitialized) {
            veilleManager.onUserInteraction() // Indique au manager que l'utilisateur est actif
        }
    }

    // --- FONCTIONS PLAY GAMES ---

    fun verifierPlayGamesAuLancement() {
        // The two checks differ only in their preference key and message, so the launch prompt and
        // the ending prompt are each offered once, independently.
        verifierPlayGamesAvecPromptUnique(
            clePromptDejaPropose = "connexion_play_games_deja_proposee_lancement",
            messageSiNonConnecte = "Veux-tu connecter Google Play Jeux pour synchroniser tes succès ?"
        )
    }

    fun verifierPlayGamesALaFin() {
        verifierPlayGamesAvecPromptUnique(
            clePromptDejaPropose = "connexion_play_games_deja_proposee_fin",
            messageSiNonConnecte = "Tu viens d’atteindre une fin. Veux-tu connecter Google Play Jeux pour synchroniser tes succès ?"
        )
    }

    /**
     * Checks authentication without signing in; if already signed in it syncs achievements,
     * otherwise it offers a yes/no prompt once for the given key.
     */
    private fun verifierPlayGamesAvecPromptUnique(
        clePromptDejaPropose: String,
        messageSiNonConnecte: String
    ) {
        val signInClient = PlayGames.getGamesSignInClient(this)

        signInClient.isAuthenticated()
            .addOnCompleteListener { result ->
                val isAuthenticated = result.isSuccessful && result.result.isAuthenticated

                // A failed task counts as not authenticated.
                viewModel.isPlayGamesAuthenticated = isAuthenticated

                if (isAuthenticated) {
                    viewModel.isPlayGamesAuthenticated = true
                    viewModel.registerPlayGames(this)
                    viewModel.synchroniserSuccesPlayGames()
                    Log.d("PlayGames", "Déjà authentifié")
                } else {
                    Log.d("PlayGames", "Non authentifié")

                    // Once a key is marked, this prompt is never offered again, even if the player
                    // is still not signed in.
                    if (isPlayGamesPromptDejaPropose(clePromptDejaPropose)) {
                        Log.d("PlayGames", "Prompt déjà proposé pour : $clePromptDejaPropose")
                        return@addOnCompleteListener
                    }

                    // Marked before the dialog appears, so refusing or dismissing it also counts
                    // as already offered.
                    marquerPlayGamesPromptPropose(clePromptDejaPropose)

                    // Answering yes starts the interactive sign-in; answering no only logs.
                    viewModel.triggerScenarioConfirmation(
                        message = messageSiNonConnecte,
                        onOui = {
                            connecterPlayGames()
                        },
                        onNon = {
                            Log.d("PlayGames", "Utilisateur a refusé la connexion Play Games")
                        }
                    )
                }
            }
    }

    // Fonction pour déclencher la connexion
    fun connecterPlayGames() {
        // Starts the interactive sign-in; success does not sync directly but runs a new
        // authentication check first.
        val signInClient = PlayGames.getGamesSignInClient(this)

        signInClient.signIn()
            .addOnSuccessListener {
                Log.d("PlayGames", "signIn() terminé, vérification isAuthenticated avant sync")
                // Passing true shows a success toast once authentication is confirmed.
                verifierPlayGamesEtSynchroniser("apres_signIn", true)
            }
            .addOnFailureListener { e ->
                viewModel.isPlayGamesAuthenticated = false
                Log.e("PlayGames", "Connexion Play Games échouée", e)

                // Shown when sign-in fails or is cancelled.
                viewModel.triggerScenario(
                    type = "TOAST",
                    data = "Connexion Google Play Jeux annulée ou impossible"
                )
            }
    }

    /**
     * Syncs only when isAuthenticated confirms the sign-in; otherwise it shows a toast and stops
     * without syncing.
     */
    private fun verifierPlayGamesEtSynchroniser(
        source: String,
        toastSiOk: Boolean = false
    ) {
        val signInClient = PlayGames.getGamesSignInClient(this)

        signInClient.isAuthenticated()
            .addOnCompleteListener { result ->
                val isAuthenticated = result.isSuccessful && result.result.isAuthenticated

                viewModel.isPlayGamesAuthenticated = isAuthenticated

                Log.d(
                    "PlayGames",
                    "isAuthenticated source=$source success=${result.isSuccessful} isAuthed=$isAuthenticated"
                )

                // A sign-in can succeed while this check still reports not authenticated; nothing
                // is synced in that case.
                if (!isAuthenticated) {
                    Log.w("PlayGames", "Synchronisation annulée : Play Games non authentifié après $source")

                    viewModel.triggerScenario(
                        type = "TOAST",
                        data = "Google Play Jeux n’a pas confirmé la connexion"
                    )

                    return@addOnCompleteListener
                }

                viewModel.registerPlayGames(this)
                viewModel.synchroniserSuccesPlayGames()

                if (toastSiOk) {
                    viewModel.triggerScenario(
                        type = "TOAST",
                        data = "Connecté à Google Play Jeux"
                    )
                }
            }
    }

    /**
     * A private preferences file that holds one boolean for each prompt key.
     */
    private fun playGamesPromptPrefs(): SharedPreferences {
        return getSharedPreferences("play_games_prompt", Context.MODE_PRIVATE)
    }

    private fun isPlayGamesPromptDejaPropose(cle: String): Boolean {
        return playGamesPromptPrefs().getBoolean(cle, false)
    }

    private fun marquerPlayGamesPromptPropose(cle: String) {
        // apply writes to disk in the background; the in-memory value is already updated for the
        // next read.
        playGamesPromptPrefs().edit().putBoolean(cle, true).apply()
    }

    /**
     * With forceStop false, the audio is paused and audio focus is released so it can resume
     * later; with true, everything stops as when leaving the app. onStop always passes false.
     */
    fun mettreAudioEnArrierePlan(forceStop: Boolean = false) {
        // 1. On dit au Jukebox qu'on est en fond
        jukebox.updateAppInForeground(false)

        // 2. On arrête la surveillance du Jukebox
        jukebox.arreterSurveillanceJukebox()

        if (forceStop) {
            jukebox.stopAllForAppExit()
        } else {
            jukebox.pauseAll()
            jukebox.abandonAudioFocus()
        }

        // 4. On coupe la voix
        SpeechManager.interruptNarration()

        // 5. On prévient le gestionnaire de veille
        if (::veilleManager.isInitialized) {
            veilleManager.onAppBackgrounded()
        }
    }

    /**
     * Runs once per activity unless it fails; an existing positive id only logs the launch,
     * otherwise the view model generates an id through the service using the Voyante character.
     */
    private fun genererIdUtilisateurAuLancementSiBesoin() {
        if (generationIdUtilisateurLancee) return
        generationIdUtilisateurLancee = true

        // The data store is read and the network-backed generation runs on the IO dispatcher.
        lifecycleScope.launch(Dispatchers.IO) {
            val etatJoueur = gameDataStore.getEtatJoueur().first()

            // An id of 0 or below means no id exists yet.
            if (etatJoueur.idUtilisateurQinqo > 0) {
                StatLogger.log("cycle_vie", "Lancement de Qinqo", 3)
                return@launch
            }

            val service = viewModel.openAIService
            if (service == null) {
                Log.w("MainActivity", "OpenAIService indisponible, génération id utilisateur reportée")
                // Reset so that a later onServiceConnected can try again.
                generationIdUtilisateurLancee = false
                return@launch
            }

            // Unlike the other failures, the flag stays set here, so there is no further attempt
            // while this activity lives.
            val voyante = Reconnaissables.personnages.firstOrNull { it.nom == "Voyante" }
            if (voyante == null) {
                Log.w("MainActivity", "Voyante introuvable, génération id utilisateur impossible")
                return@launch
            }

            // Receives a new QinqoNavController instance, not one tied to the shown Navigation.
            val idGenere = viewModel.generateUtilisateurIdIfNonExists(
                openAI = service,
                navController = QinqoNavController(),
                personnage = voyante
            )

            // A positive result counts as success; 0 or below resets the flag so a later
            // connection can try again.
            if (idGenere > 0) {
                Log.d("MainActivity", "Id utilisateur Qinqo généré au lancement : $idGenere")

                // Courte attente avant d'enregistrer le lancement
                delay(300)

                StatLogger.log("cycle_vie", "Lancement de Qinqo", 3)
                // Sends the launch log right away instead of waiting for a later flush.
                StatLogger.flushNow()
            } else {
                Log.w("MainActivity", "Échec génération id utilisateur au lancement")
                generationIdUtilisateurLancee = false
            }
        }
    }

}

val id_bd_qinqo = 1

/**
 * Opening an activity from a context that is not an Activity requires FLAG_ACTIVITY_NEW_TASK.
 */
fun openUrl(context: Context, url: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
        if (context !is Activity) {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
    context.startActivity(intent)
}

// Replaces the first "[icone]" marker in the text with the given drawable.
fun Context.textWithIcon(
    text: String,
    drawableResId: Int
): SpannableString {
    val spannable = SpannableString(text)
    val placeholder = "[icone]"

    // Example: in "Tap [icone] here" the marker starts at 4, so the span covers 4 to 11, the seven
    // characters of the marker; text without the marker is returned unchanged.
    val start = text.indexOf(placeholder)
    if (start >= 0) {
        val drawable = ContextCompat.getDrawable(this, drawableResId)
        // ImageSpan needs bounds; the drawable's own width and height are used. If the drawable
        // cannot be loaded, the marker stays as plain text.
        drawable?.setBounds(0, 0, drawable.intrinsicWidth, drawable.intrinsicHeight)

        val imageSpan = drawable?.let {
            ImageSpan(it, ImageSpan.ALIGN_BOTTOM)
        }

        if (imageSpan != null) {
            spannable.setSpan(
                imageSpan,
                start,
                start + placeholder.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE
            )
        }
    }

    return spannable
}

/**
 * Returns the system screen-off timeout in milliseconds, or 30000 if the setting is missing or
 * cannot be read.
 */
fun getSystemScreenTimeoutMs(context: Context): Int {
    return try {
        Settings.System.getInt(context.contentResolver, Settings.System.SCREEN_OFF_TIMEOUT, 30000)
    } catch (e: Exception) {
        30000
    }
}

/**
 * A blank or null input gives null; a numeric string is used as an ordinal, so "0" gives the first
 * entry and "-1" or an index that is too large gives null without trying a name lookup; any other
 * string must match a constant name exactly, otherwise null.
 */
fun parseContexteQinqoOrNull(raw: String?): ContexteQinqo? {
    if (raw.isNullOrBlank()) return null
    raw.toIntOrNull()?.let { index ->
        return ContexteQinqo.entries.getOrNull(index)
    }
    return try {
        ContexteQinqo.valueOf(raw)
    } catch (e: IllegalArgumentException) {
        null
    }
}

/**
 * Wraps one title and message in a single-step TutorialHost; the registry is kept across
 * recompositions and the step is rebuilt only when the title or message changes. Both closing and
 * disabling all tutorials call onClose, and the quit button is hidden.
 */
@Composable
fun SimpleTutorialOverlay(
    visible: Boolean,
    title: String,
    message: String,
    viewModel: QinqoViewModel,
    onClose: () -> Unit
) {
    val tutorialRegistry = remember { TutorialRegistry() }
    val tutorialSteps = remember(title, message) {
        listOf(
            TutorialStep(
                id = "simple",
                title = title,
                message = message,
                null
            )
        )
    }
    TutorialHost(
        steps = tutorialSteps,
        visible = visible,
        viewModel = viewModel,
        registry = tutorialRegistry,
        onStepChanged = {},
        onCloseThisTutorial = onClose,
        onDisableAllTutorials = onClose,
        showQuitButton = false
    )
}

@Preview(showBackground = true)
@Composable
fun GreetingPreview() {
    QinqoTheme {
        Text("Android")
    }
}

/**
 * Tapping outside the dialog or pressing back calls onNon, the same as the no button, so every way
 * of closing the dialog leads to one of the two callbacks.
 */
@Composable
fun AlerteConfirmation(
    message: String,
    viewModel: QinqoViewModel,
    texteOui: String = "Oui",
    texteNon: String = "Non",
    onOui: () -> Unit,
    onNon: () -> Unit
) {
    AlertDialog(
        onDismissRequest = onNon,
        modifier = Modifier.border(
            width = 1.dp,
            color = LightWhiteBorder,
            shape = RoundedCornerShape(12.dp)
        ),
        confirmButton = {
            TextButton(
                onClick = onOui,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = MaterialTheme.colorScheme.onSurface
                )
            ) {
                Text(texteOui)
            }
        },
        dismissButton = {
            TextButton(
                onClick = onNon,
                colors = ButtonDefaults.textButtonColors(
                    contentColor = MaterialTheme.colorScheme.onSurface
                )
            ) {
                Text(texteNon)
            }
        },
        text = { Text(message) },
        containerColor = MaterialTheme.colorScheme.surface,
        titleContentColor = MaterialTheme.colorScheme.onSurface,
        textContentColor = MaterialTheme.colorScheme.onSurface
    )
}

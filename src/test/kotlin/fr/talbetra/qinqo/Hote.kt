package fr.talbetra.qinqo

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.provider.Settings
import androidx.datastore.preferences.core.edit
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import fr.talbetra.qinqo.data.OpenAIService
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.dataStore
import fr.talbetra.qinqo.ui.interactivite.statsDataStore
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.net.URL

/**
 * The host's part, under Robolectric: the stub server of stubs/ (started once for the JVM, the
 * app's setting `qinqo.serveur` pointed at it), the manifest's startup provider and the bound
 * OpenAIService, which Robolectric does not create by itself as a device does.
 */
object Hote {
    fun serveur(): String = System.getProperty("qinqo.serveur") ?: synchronized(this) {
        System.getProperty("qinqo.serveur") ?: demarrerServeur()
    }

    /** Where the stub server keeps what it is sent (one folder a JVM). */
    val donnees = File("target/stub-data/" + ProcessHandle.current().pid())

    private fun demarrerServeur(): String {
        donnees.apply { deleteRecursively(); mkdirs() }
        val process = ProcessBuilder("java", "stubs/server/StubServer.java", "0", donnees.path)
            .redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val sortie = process.inputStream.bufferedReader()
        val ligne = generateSequence { sortie.readLine() }.first { "listening on" in it }
        Thread { sortie.forEachLine { } }.apply { isDaemon = true }.start()
        val adresse = ligne.substringAfter("listening on ").trim()
        System.setProperty("qinqo.serveur", adresse)
        return adresse
    }

    /** The requests the stub server received, one JSON object each. */
    fun requetes(): List<String> = URL(serveur() + "/_stub/requests").readText().lines().filter { it.isNotBlank() }

    fun preparer(garderFichiers: Boolean = false) {
        serveur()
        appareilNeuf(garderFichiers)
        // The startup provider initialises WorkManager, whose instance outlives one test.
        if (!WorkManager.isInitialized()) {
            Robolectric.setupContentProvider(InitializationProvider::class.java, "fr.talbetra.qinqo.androidx-startup")
        }
        lierService()
        fr.talbetra.qinqo.composables.SourceImageSubstitut.fournir = fr.talbetra.qinqo.stubs.CameraImage::image
    }

    /**
     * A first start on a device: the app's DataStores and scenario cache are process-wide and outlive
     * one Robolectric test, so they are emptied (the start keeps the device's files instead); the
     * device has an ANDROID_ID, runs the app in its default process (WorkManager ignores work in any
     * other), is online, and can read media files.
     */
    private fun appareilNeuf(garderFichiers: Boolean) {
        val app = ApplicationProvider.getApplicationContext<Context>()
        ScenarioStateRuntimeCache.values.clear()
        if (!garderFichiers) runBlocking {
            app.dataStore.edit { it.clear() }
            app.statsDataStore.edit { it.clear() }
        }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718")
        ShadowApplication.setProcessName(app.packageName)
        app.applicationInfo.processName = app.packageName
        val reseau = app.getSystemService(ConnectivityManager::class.java)!!
        val capacites = ShadowNetworkCapabilities.newInstance()
        shadowOf(capacites).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(capacites).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(reseau).setNetworkCapabilities(reseau.activeNetwork, capacites)
    }

    private fun lierService() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        val service = Robolectric.setupService(OpenAIService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, OpenAIService::class.java), service.onBind(Intent(app, OpenAIService::class.java))
        )
    }

    /** A rule that does the host's part before the activity of the rule it wraps starts. */
    class Regle : ExternalResource() {
        override fun before() = preparer()
    }
}

/** The player state as last emitted. */
fun AndroidComposeTestRule<*, MainActivity>.etat(): EtatJoueur =
    activity.viewModel.etatJoueur.value ?: EtatJoueur()

/** Taps through the first start, as a player would: no Play Games, the full version, the home screen. */
fun AndroidComposeTestRule<*, *>.allerALAccueil() {
    refuserPlayGames()
    onNodeWithText("Oui, je possède la version complète").performClick()
    attendreTexte("Paramètres")
}

private val playGamesRefuse = java.util.WeakHashMap<AndroidComposeTestRule<*, *>, Boolean>()

/** Answers the launch's Play Games prompt with "Non" (once a test), so the story queue moves on. */
fun AndroidComposeTestRule<*, *>.refuserPlayGames() {
    if (playGamesRefuse.put(this, true) == true) return
    val question = "Veux-tu connecter Google Play Jeux pour synchroniser tes succès ?"
    val preferences = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences("play_games_prompt", 0)
    // The app marks the prompt as offered just before showing it: unanswered, it is on screen.
    waitUntil(10_000) { preferences.getBoolean("connexion_play_games_deja_proposee_lancement", false) }
    waitForIdle()
    if (onAllNodesWithText(question).fetchSemanticsNodes().isEmpty()) return
    onNodeWithText("Non").performClick()
    waitUntil(5_000) { onAllNodesWithText(question).fetchSemanticsNodes().isEmpty() }
}

fun AndroidComposeTestRule<*, *>.attendreTexte(texte: String, substring: Boolean = false) = try {
    waitUntil(10_000) { onAllNodesWithText(texte, substring).fetchSemanticsNodes().isNotEmpty() }
} catch (e: androidx.compose.ui.test.ComposeTimeoutException) {
    val ecran = onAllNodes(androidx.compose.ui.test.hasText("", substring = true), useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { it.config.getOrElse(androidx.compose.ui.semantics.SemanticsProperties.Text) { emptyList() } }
    throw AssertionError("« $texte » absent ; à l'écran : $ecran", e)
}

/** Waits, the main looper running, until the player's saved scenario state `cle` is `valeur`: it is saved after the screen shows the step. */
fun AndroidComposeTestRule<*, MainActivity>.attendreEtat(cle: String, valeur: String) = try {
    waitUntil(10_000) {
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
        waitForIdle()
        activity.viewModel.etatJoueur.value?.etatsScenario?.get(cle) == valeur
    }
} catch (e: androidx.compose.ui.test.ComposeTimeoutException) {
    throw AssertionError("$cle : « $valeur » attendu, « ${activity.viewModel.etatJoueur.value?.etatsScenario?.get(cle)} » trouvé", e)
}

package fr.talbetra.qinqo

import android.app.Application
import android.content.ComponentName
import android.content.Intent
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkManager
import fr.talbetra.qinqo.data.OpenAIService
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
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

    private fun demarrerServeur(): String {
        val donnees = File("target/stub-data").apply { deleteRecursively(); mkdirs() }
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

    fun preparer() {
        serveur()
        // The startup provider initialises WorkManager, whose instance outlives one test.
        if (!WorkManager.isInitialized()) {
            Robolectric.setupContentProvider(InitializationProvider::class.java, "fr.talbetra.qinqo.androidx-startup")
        }
        lierService()
        fr.talbetra.qinqo.composables.SourceImageSubstitut.fournir = fr.talbetra.qinqo.stubs.CameraImage::image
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

/** Taps through the first start's version choice, as a player would, to the home screen. */
fun AndroidComposeTestRule<*, *>.allerALAccueil() {
    onNodeWithText("Oui, je possède la version complète").performClick()
    attendreTexte("Paramètres")
}

fun AndroidComposeTestRule<*, *>.attendreTexte(texte: String, substring: Boolean = false) =
    waitUntil(10_000) { onAllNodesWithText(texte, substring).fetchSemanticsNodes().isNotEmpty() }

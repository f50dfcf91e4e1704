/*
 * Launches the main activity under Robolectric and checks the first-run path: version choice, demo
 * info, receiving the API key and player id, and the Play Games offer. Outgoing requests are read
 * back from Hote.requetes() and matched on pieces of their text. The full version is seen through
 * is_varo=0 and the demo through is_varo=1. The fournisseurInjoignable watcher sits between
 * Hote.Regle and the compose rule, so the server property it changes is already in place when the
 * activity starts.
 */
package fr.talbetra.qinqo

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import android.provider.Settings
import org.robolectric.shadows.ShadowApplication
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import fr.talbetra.qinqo.ui.interactivite.dataStore
import fr.talbetra.qinqo.ui.interactivite.statsDataStore
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowMediaPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Launch, version choice and demo info, player id and API key, Play Games prompt. */
@RunWith(RobolectricTestRunner::class)
class AppliLancementTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /** For a test whose name holds "SansFournisseur", the key provider cannot be reached at launch. */
    private val fournisseurInjoignable = object : TestWatcher() {
        var avant: String? = null
        override fun starting(description: Description) {
            // Matches by substring of the method name; among these tests only
            // lancementSansFournisseurDeCle contains it.
            if ("SansFournisseur" !in description.methodName) return
            // For every other test avant stays null, so finished writes nothing back.
            avant = System.getProperty("qinqo.serveur")
            System.setProperty("qinqo.serveur", "http://127.0.0.1:1")
        }
        override fun finished(description: Description) {
            avant?.let { System.setProperty("qinqo.serveur", it) }
        }
    }

    /**
     * Order is Hote.Regle, then the watcher, then compose, so property changes happen before
     * launch and are restored after the activity closes.
     */
    @get:Rule
    val regles: RuleChain = RuleChain.outerRule(Hote.Regle()).around(fournisseurInjoignable).around(compose)

    private val vm get() = compose.activity.viewModel
    private fun etat(cle: String) = vm.etatJoueur.value?.etatsScenario?.get(cle)
    /**
     * showedToast looks at every toast shown so far, not only the latest one.
     */
    private fun attendreToast(texte: String) = compose.waitUntil(10_000) { ShadowToast.showedToast(texte) }

    @Test
    fun premierLancementChoixDeVersionPuisAccueil() {
        // Goes home on a first launch without seeded states; the full version is then recorded and
        // requested from the provider with is_varo=0.
        compose.allerALAccueil()
        compose.onNodeWithText("Examiner une case").assertExists()
        compose.waitUntil(10_000) { etat("version_qinqo") == "complete" }
        compose.waitUntil(10_000) {
            Hote.requetes().any { "fournisseur_cle_api.php?id_bd=1&preciser_varo=1" in it && "is_varo=0" in it }
        }
        // The full version hides the demo buttons and offers the version choice again.
        compose.onNodeWithText("Acheter la version complète").assertDoesNotExist()
        compose.onNodeWithText("Choix de la version").performScrollTo().assertExists()
    }

    @Test
    fun versionDemoDepuisLesInfosDeDemo() {
        // Choosing the demo opens the demo info screen, whose copy button is awaited next.
        compose.onNodeWithText("Non, je veux tester le mode démo").performClick()
        compose.attendreTexte("COPIER LE LIEN")
        // A later save of the player state leaves the demo screen open.
        compose.runOnUiThread { vm.majEtatsScenario(mapOf("tuto_intro_passer" to "true")) }
        compose.attendreEtat("tuto_intro_passer", "true")
        compose.onNodeWithText("COPIER LE LIEN").assertExists()
        compose.onNodeWithText("COPIER LE LIEN").performScrollTo().performClick()
        compose.waitUntil(10_000) {
            // The copied link must contain "obtenir_demo"; a missing clip or item makes the check
            // false, so the wait continues.
            val presse = compose.activity.getSystemService(android.content.ClipboardManager::class.java)
            presse!!.primaryClip?.getItemAt(0)?.text?.contains("obtenir_demo") == true
        }
        // The next click waits until the copy confirmation text has gone.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Lien copié dans le presse-papiers").fetchSemanticsNodes().isEmpty() }
        // Confirming the download leads to the settings, with version_qinqo set to "demo" and a
        // provider request carrying is_varo=1.
        compose.onNodeWithText("J'AI TÉLÉCHARGÉ LE PDF COMPLET").performScrollTo().performClick()
        compose.attendreTexte("Paramètres")
        compose.waitUntil(10_000) { etat("version_qinqo") == "demo" }
        compose.waitUntil(10_000) {
            Hote.requetes().any { "fournisseur_cle_api.php?id_bd=1&preciser_varo=1" in it && "is_varo=1" in it }
        }
        compose.onNodeWithText("PDF de démo").performScrollTo().assertExists()
        compose.onNodeWithText("Acheter la version complète").performScrollTo().assertExists()
    }

    @Test
    fun cleEtIdentifiantRecusDuFournisseurAuLancement() {
        // The key and the id are saved one after the other
        compose.waitUntil(15_000) { vm.etatJoueur.value?.let { it.apiKeyOpenIA.startsWith("sk-stub-") && it.idUtilisateurQinqo > 0 } == true }
        compose.waitUntil(10_000) { Hote.requetes().any { "fournisseur_cle_api.php?id_bd=1" in it && "preciser_varo" !in it && "identifiant_smartphone=" in it } }
    }

    @Test
    fun lancementSansFournisseurDeCle() {
        // With the provider unreachable, the launch ends with the error toast while the key stays
        // empty and the id stays 0.
        compose.refuserPlayGames()
        attendreToast("Erreur récupération API key")
        // orEmpty makes a missing player state compare equal to an empty key too.
        assertEquals("", vm.etatJoueur.value?.apiKeyOpenIA.orEmpty())
        assertEquals(0, vm.etatJoueur.value?.idUtilisateurQinqo)
    }

    @Test
    fun propositionPlayGamesAuLancementUneSeuleFois() {
        compose.attendreTexte("Veux-tu connecter Google Play Jeux pour synchroniser tes succès ?")
        // Accepting starts a connection attempt, which ends with the cancel toast and leaves the
        // player unauthenticated.
        compose.onNodeWithText("Oui").performClick()
        compose.waitForIdle()
        attendreToast("Connexion Google Play Jeux annulée ou impossible")
        assertEquals(false, vm.isPlayGamesAuthenticated)
        // Offered once: a later check asks no more, while the ending has its own prompt.
        compose.runOnUiThread { compose.activity.verifierPlayGamesAuLancement() }
        compose.waitForIdle()
        assertTrue(vm.scenarioQueue.value.isEmpty())
        // The ending check queues its own prompt even after the launch offer, and "Non" empties
        // the queue.
        compose.runOnUiThread { compose.activity.verifierPlayGamesALaFin() }
        compose.attendreTexte("Tu viens d’atteindre une fin. Veux-tu connecter Google Play Jeux pour synchroniser tes succès ?")
        compose.onNodeWithText("Non").performClick()
        compose.waitUntil(5_000) { vm.scenarioQueue.value.isEmpty() }
    }
}

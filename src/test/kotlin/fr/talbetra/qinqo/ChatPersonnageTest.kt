package fr.talbetra.qinqo

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import org.junit.Assert.assertFalse
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ChatPersonnageTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val regles: RuleChain = RuleChain.outerRule(Hote.Regle()).around(compose).around(ChatFin(compose))

    @Test
    fun messageVideOuHorsLigneNonEnvoye() {
        compose.ouvrirChat("Chichiteuse, la clerc")
        compose.envoyer("   ")
        chatReseau(false)
        compose.envoyer("Bonjour.")
        compose.attendreTexte("Wifi non connecté")
        assertFalse(Hote.requetes().any { "/v1/responses" in it && "Bonjour." in it })
        assertFalse(Hote.requetes().any { "/v1/responses" in it && "\"   \"" in it })
    }
}

/** Lets the app's pending work (saves resumed on the main looper) end before the activity does. */
class ChatFin(private val compose: AndroidComposeTestRule<*, *>) : ExternalResource() {
    override fun after() = repeat(30) { compose.waitForIdle(); ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); Thread.sleep(20) }
}

/** A device on a validated network (wifi on), or on none. */
fun chatReseau(connecte: Boolean) {
    val cm = ApplicationProvider.getApplicationContext<Context>().getSystemService(ConnectivityManager::class.java)!!
    val caps = ShadowNetworkCapabilities.newInstance()
    if (connecte) {
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
    }
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}

/** Waits for a condition while the main looper's clock runs (the view model's coroutines resume there). */
fun AndroidComposeTestRule<*, *>.chatAttendre(ms: Long = 10_000, condition: () -> Boolean) =
    try { waitUntil(ms) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); condition() } }
    catch (e: Throwable) { throw AssertionError("À l'écran : " + chatTextes(), e) }

/**
 * From the first start to the chat: home screen, the Play Games prompt declined, tutorials off, the
 * character met (as examining its panel would), then its chat opened from the characters list.
 */
fun AndroidComposeTestRule<*, MainActivity>.ouvrirChat(nom: String, etats: Map<String, String> = emptyMap()) {
    allerALAccueil()
    chatAttendre { etat().etatsScenario["version_qinqo"] == "complete" }
    if (onAllNodesWithText("Veux-tu connecter Google Play Jeux", substring = true).fetchSemanticsNodes().isNotEmpty())
        onNodeWithText("Non").performClick()
    runOnUiThread {
        activity.viewModel.toggleTutorials(false)
        if (etats.isNotEmpty()) activity.viewModel.majEtatsScenario(etats)
        activity.viewModel.ajouterPersonnageByNom(nom, QinqoNavController())
    }
    chatAttendre { !etat().activerTutoriels && etat().personnagesRencontres.any { it.nom == nom } && etats.all { (k, v) -> etat().etatsScenario[k] == v } }
    chatAttendre { onAllNodesWithText("Personnages").fetchSemanticsNodes().isNotEmpty() }
    onNodeWithText("Personnages").performClick()
    attendreTexte(nom)
    onNodeWithText(nom).performClick()
    chatAttendre { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
}

/** The texts shown (not those typed in a field). */
fun AndroidComposeTestRule<*, *>.chatTextes(): List<String> =
    onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { it.config[SemanticsProperties.Text].map { t -> t.text } }

/** Types a message and taps the send button (the right-most button of the screen's lower half). */
fun AndroidComposeTestRule<*, *>.envoyer(texte: String) {
    onNode(hasSetTextAction()).performTextInput(texte)
    val boutons = onAllNodes(hasClickAction()).fetchSemanticsNodes()
    val bas = boutons.maxOf { it.boundsInRoot.bottom } / 2
    val envoi = boutons.filter { it.boundsInRoot.top > bas }.maxBy { it.boundsInRoot.right }
    onAllNodes(hasClickAction())[boutons.indexOf(envoi)].performClick()
}

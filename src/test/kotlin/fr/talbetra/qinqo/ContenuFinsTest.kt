/*
 * Covers the endings screen for a new player with chosen endings set as obtained. ecranDesFins
 * turns short ending names into scenario flags, adds is_une_fin, and waits until every value has
 * reached the player state before tapping Fins. Endings are then opened by content description,
 * and the tests check the dialog of an owned and an unowned ending, the secret ending revealed
 * once all four flags are set, and the intents started for sharing and rating, read back through
 * the activity's shadow.
 */
package fr.talbetra.qinqo

import android.content.Intent
import android.webkit.WebView
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The endings screen, its secret ending, share, rate dialog and credits. */
@RunWith(RobolectricTestRunner::class)
class ContenuFinsTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val regles: RuleChain = RuleChain.outerRule(Hote.Regle()).around(ContenuEtatNeuf()).around(compose)

    private val vm get() = compose.activity.viewModel

    private fun ecranDesFins(vararg fins: String) {
        compose.accueil()
        vm.toggleTutorials(false)
        // For example "domination" becomes "fin_domination_obtenue" to "true", next to
        // "is_une_fin" to "true".
        val etats = mapOf("is_une_fin" to "true") + fins.associate { "fin_${it}_obtenue" to "true" }
        vm.majEtatsScenario(etats)
        compose.waitUntil(10_000) { etats.all { (k, v) -> vm.etatJoueur.value?.etatsScenario?.get(k) == v } }
        compose.toucher("Fins")
    }

    private fun fin(nom: String) {
        // On timeout the error lists every text on screen, so the failure shows which screen the
        // test was really on; the first matching node is clicked.
        try { compose.waitUntil(5_000) { compose.onAllNodesWithContentDescription(nom).fetchSemanticsNodes().isNotEmpty() } }
        catch (e: Throwable) { throw AssertionError("$nom absent : " + compose.textesALEcran(), e) }
        compose.onAllNodesWithContentDescription(nom).onFirst().performClick()
        compose.waitForIdle()
    }

    @Test
    fun finObtenueMontreSonRecitLesAutresNon() {
        ecranDesFins("domination")
        fin("Monarchie éclairée")
        compose.attendreTexte("La destruction du Trou bleu", substring = true)
        // Back closes the dialog.
        androidx.test.espresso.Espresso.pressBack()
        compose.waitForIdle()
        fin("Armageddon")
        compose.attendreTexte("Cette fin n’a pas encore été obtenue.")
        // The secret square is not there before the four endings.
        assertTrue(compose.onAllNodesWithContentDescription("Cultiver son jardin").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun quatreFinsReveleLaFinSecreteEtSonIndice() {
        // All four ordinary endings are set, the condition for the secret one.
        ecranDesFins("domination", "essor_bourgeois", "equilibre_forces", "armageddon")
        // The message is closed by tapping it; then the reveal sound, then the stored reveal.
        compose.attendreTexte("Bravo ! Tu as obtenu toutes les fins de Qinqo.", substring = true)
        // Each poll taps the message while it is still shown, then ends on the flag check, so the
        // wait finishes only once fin_cultiver_son_jardin_revelee reads true in the player state,
        // whatever the taps did.
        compose.waitUntil(15_000) {
            compose.onAllNodesWithText("Bravo ! Tu as obtenu toutes les fins de Qinqo.", substring = true).fetchSemanticsNodes()
                .isNotEmpty() && run { compose.onAllNodesWithText("Bravo ! Tu as obtenu toutes les fins de Qinqo.", substring = true).onFirst().performClick(); true }
            compose.waitForIdle()
            vm.etatJoueur.value?.etatsScenario?.get("fin_cultiver_son_jardin_revelee") == "true"
        }
        fin("Cultiver son jardin")
        compose.attendreTexte("est la fin cachée de Qinqo", substring = true)
        compose.toucher("Lire le fameux message en faux-qinqois")
        compose.waitUntil(10_000) { compose.vueDeType(WebView::class.java)?.let { shadowOf(it).lastLoadDataWithBaseURL } != null }
        // The message opens in a WebView whose HTML, loaded with a base URL, contains
        // faux-qinqois.
        assertTrue(shadowOf(compose.vueDeType(WebView::class.java)).lastLoadDataWithBaseURL.data.contains("faux-qinqois"))
    }

    @Test
    fun partagerNoterEtCredits() {
        ecranDesFins("armageddon")
        compose.toucherPlusBas("Partager Qinqo")
        compose.waitUntil(5_000) { shadowOf(compose.activity).peekNextStartedActivity() != null }
        // The started intent is a chooser; the ACTION_SEND intent it wraps is read from its
        // EXTRA_INTENT.
        val choix = shadowOf(compose.activity).nextStartedActivity
        val partage = choix.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, partage.action)
        assertTrue(partage.getStringExtra(Intent.EXTRA_TEXT)!!.contains("https://www.editeur-bd.example/qinqo"))

        compose.toucherPlusBas("Noter la BD")
        // The option tapped in the rate dialog starts an ACTION_VIEW intent, and OK then closes
        // the dialog.
        compose.toucher("Babelio")
        compose.waitUntil(5_000) { shadowOf(compose.activity).peekNextStartedActivity() != null }
        assertEquals(Intent.ACTION_VIEW, shadowOf(compose.activity).nextStartedActivity.action)
        compose.toucher("OK")

        compose.toucherPlusBas("Crédits")
        // The credits are loaded by URL rather than as data, so lastLoadedUrl is checked and not
        // the data load.
        compose.waitUntil(10_000) { compose.vueDeType(WebView::class.java)?.let { shadowOf(it).lastLoadedUrl } != null }
        assertEquals("file:///android_asset/docs/credits.html", shadowOf(compose.vueDeType(WebView::class.java)).lastLoadedUrl)
    }
}

package fr.talbetra.qinqo

import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** J19: the dedication, asked by a long press on Sortilèges, found on the stub server and shown. */
@RunWith(RobolectricTestRunner::class)
class ContenuDedicaceTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val regles: RuleChain = RuleChain.outerRule(Hote.Regle()).around(ContenuEtatNeuf()).around(compose)

    private val vm get() = compose.activity.viewModel

    /** The author's site form: the reader asked for a dedication there, so the server holds one. */
    private fun demandeSurLeSite(pseudo: String) {
        val c = URL(Hote.serveur() + "/demande_dedicace.php?id_bd=1").openConnection() as HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true
        c.outputStream.use { it.write("pseudo=${java.net.URLEncoder.encode(pseudo, "UTF-8")}".toByteArray()) }
        assertEquals(200, c.responseCode)
    }

    private fun appuiLongSurSortileges() {
        compose.accueil()
        vm.toggleTutorials(false)
        compose.attendreTexte("Sortilèges")
        compose.onAllNodesWithText("Sortilèges").onFirst().performTouchInput { down(center) }
        compose.mainClock.advanceTimeBy(3_500)
        compose.waitUntil(10_000) { vm.dedicaceUi.value !is QinqoViewModel.DedicaceUiState.Hidden }
        compose.onAllNodesWithText("Sortilèges").onFirst().performTouchInput { up() }
        compose.attendreTexte("Entre ici ton nom ou ton pseudo associé à la dédicace :")
    }

    private fun saisir(texte: String) {
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput(texte)
        compose.waitForIdle()
    }

    @Test
    fun dedicaceTrouveeParSuggestionPuisMontree() {
        demandeSurLeSite("Lectrice Assidue")
        appuiLongSurSortileges()
        saisir("Lect")
        compose.toucher("Lectrice Assidue")
        compose.waitUntil(10_000) { vm.dedicaceUi.value is QinqoViewModel.DedicaceUiState.ImageReady }
        val image = (vm.dedicaceUi.value as QinqoViewModel.DedicaceUiState.ImageReady).url
        assertTrue(Hote.requetes().any { "getSuggestion=Lect" in it })
        compose.waitUntil(10_000) { Hote.requetes().any { "/dedicaces/$image" in it } }
        // The pseudo is kept for the next time.
        compose.waitUntil(5_000) { vm.getPseudoDedicace() == "Lectrice Assidue" }

        // A tap on the image opens its popup, whose buttons now carry their labels.
        compose.onAllNodes(androidx.compose.ui.test.hasClickAction()).onFirst().performTouchInput { click(center) }
        compose.attendreTexte("Ta dédicace")
        compose.waitUntil(10_000) {
            compose.onAllNodes(androidx.compose.ui.test.hasText("Télécharger") and androidx.compose.ui.test.isEnabled())
                .fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun pseudoInconnuDonneLErreurEtLeLienDeDemande() {
        appuiLongSurSortileges()
        // Under three letters, no suggestion is asked.
        saisir("Zz")
        Thread.sleep(400)
        compose.waitForIdle()
        assertTrue(Hote.requetes().none { "getSuggestion=Zz" in it })
        saisir("orglub")
        compose.toucher("OK")
        compose.attendreTexte("Aucune dédicace associée à ce pseudo")
        compose.toucher("Demander une dédicace")
        compose.waitUntil(5_000) { shadowOf(compose.activity).peekNextStartedActivity() != null }
        val lien = shadowOf(compose.activity).nextStartedActivity.data.toString()
        assertTrue(lien, lien.endsWith("/demande_dedicace.php?id_bd=1"))
    }
}

package fr.talbetra.qinqo

import android.content.Intent
import android.provider.MediaStore
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.net.HttpURLConnection
import java.net.URL

/** The dedication, asked by a long press on Sortilèges, found on the stub server, shown, saved and shared. */
@RunWith(RobolectricTestRunner::class)
class ContenuDedicaceTest {
    // Effects resume on the test's main thread, as on a device: with the default unconfined dispatcher a
    // result posted from Dispatchers.IO (a toast, the dedication's state) would recompose on that worker thread.
    private val compose = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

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

    /** The pseudo dialog gone, the image fills the screen: a tap there opens its popup. */
    private fun imageAffichee() {
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText("Entre ici ton nom ou ton pseudo associé à la dédicace :").fetchSemanticsNodes().isEmpty()
        }
        compose.waitForIdle()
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
        imageAffichee()
        compose.onAllNodes(androidx.compose.ui.test.hasClickAction()).onFirst().performTouchInput { click(center) }
        compose.attendreTexte("Ta dédicace")
        compose.waitUntil(10_000) {
            compose.onAllNodes(androidx.compose.ui.test.hasText("Télécharger") and androidx.compose.ui.test.isEnabled())
                .fetchSemanticsNodes().isNotEmpty()
        }
    }

    /** A phone's screen height: the popup's buttons below the image all stand on screen. */
    @Test
    @Config(qualifiers = "h640dp")
    fun dedicaceTelechargeePuisPartagee() {
        demandeSurLeSite("Brumelle Voyageuse")
        appuiLongSurSortileges()
        saisir("Brumelle Voyageuse")
        compose.toucher("OK")
        compose.waitUntil(10_000) { vm.dedicaceUi.value is QinqoViewModel.DedicaceUiState.ImageReady }
        imageAffichee()
        compose.onAllNodes(androidx.compose.ui.test.hasClickAction()).onFirst().performTouchInput { click(center) }
        compose.attendreTexte("Ta dédicace")
        compose.waitUntil(10_000) {
            compose.onAllNodes(androidx.compose.ui.test.hasText("Partager") and androidx.compose.ui.test.isEnabled())
                .fetchSemanticsNodes().isNotEmpty()
        }
        val resolver = shadowOf(compose.activity.contentResolver)

        // Saved into the gallery: a JPEG entry in Pictures, published once written.
        compose.toucher("Télécharger")
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "La dédicace est téléchargé sur ton téléphone !" }
        val enregistree = resolver.insertStatements.single().contentValues
        assertTrue(enregistree.toString(), enregistree.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).matches(Regex("Dedicace_Qinqo_Brume_\\d+\\.jpg")))
        assertEquals("image/jpeg", enregistree.getAsString(MediaStore.MediaColumns.MIME_TYPE))
        assertEquals("Pictures", enregistree.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertEquals(0, resolver.updateStatements.last().contentValues.getAsInteger(MediaStore.MediaColumns.IS_PENDING))

        // Shared through the chooser, with the image written to MediaStore as the stream.
        compose.toucher("Partager")
        compose.waitUntil(5_000) { shadowOf(compose.activity).peekNextStartedActivity() != null }
        val choix = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, choix.action)
        val partage = choix.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, partage.action)
        assertEquals("image/*", partage.type)
        val flux = partage.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java)!!
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.authority, flux.authority)
        assertEquals(2, resolver.insertStatements.size)
        assertTrue(partage.getStringExtra(Intent.EXTRA_TEXT)!!.contains("#Qinqo"))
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
        // One tap asks for another pseudo.
        compose.toucher("Changer de pseudo")
        compose.attendreTexte("Entre ici ton nom ou ton pseudo associé à la dédicace :")
    }
}

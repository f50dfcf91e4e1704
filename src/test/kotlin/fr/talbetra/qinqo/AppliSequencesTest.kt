package fr.talbetra.qinqo

import android.content.pm.ActivityInfo
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.media3.common.Player
import androidx.media3.ui.PlayerView
import android.view.View
import android.view.ViewGroup
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Comic sequences and videos: the sequence viewer, the full-screen video, the overlay video, and their stop dialog. */
@RunWith(RobolectricTestRunner::class)
class AppliSequencesTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val regles: RuleChain = RuleChain.outerRule(Hote.Regle()).around(compose)

    private val vm get() = compose.activity.viewModel
    private fun existe(texte: String) = compose.onAllNodesWithText(texte).fetchSemanticsNodes().isNotEmpty()

    private fun attendre(ms: Long = 10_000, condition: () -> Boolean) = compose.waitUntil(ms) { compose.lbPasser(100); condition() }

    private fun retour() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    /** The home screen after the first start, tutorials off as a player who has seen them. */
    private fun accueil() {
        compose.refuserPlayGames()
        vm.toggleTutorials(false)
        compose.waitUntil(10_000) { vm.etatJoueur.value?.activerTutoriels == false }
        compose.allerALAccueil()
    }

    private fun toucherEcran() {
        compose.onRoot().performTouchInput { click() }
        compose.lbPasser(200)
    }

    private fun vues(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { vues(g.getChildAt(it)) } } ?: emptyList())

    /** The spell the story teaches, cast from the home screen: it plays the notebook's comic sequence. */
    private fun rappelDuCarnet() {
        accueil()
        compose.runOnUiThread { vm.ajouterSortilegeByNom("Rappel du carnet", QinqoNavController()) }
        compose.waitUntil(10_000) { vm.etatJoueur.value!!.sortilegesConnus.any { it.nom == "Rappel du carnet" } }
        compose.lbLancerSort("Rappel du carnet")
    }

    /** "Rappel du carnet", cast from home: the three panels of the notebook's return, one a tap, then the documents. */
    @Test
    fun sequenceBDCaseParCasePuisDocuments() {
        rappelDuCarnet()
        attendre { vm.uiState.value.sequenceBDCourante?.nom == "reapparition_carnet" && !existe("Paramètres") }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, compose.activity.requestedOrientation)
        // The first panel fades in by itself; each tap brings the next one, the tap after the last ends.
        compose.lbPasser(1500)
        toucherEcran(); compose.lbPasser(1500)
        toucherEcran(); compose.lbPasser(1500)
        assertEquals("reapparition_carnet", vm.uiState.value.sequenceBDCourante?.nom)
        toucherEcran()
        attendre { ShadowToast.getTextOfLatestToast() == "Carnet récupéré" }
        assertNull(vm.uiState.value.sequenceBDCourante)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, compose.activity.requestedOrientation)
        compose.attendreEtat("carnet_rappele", "true")
    }

    @Test
    fun sequenceBDArreteeParRetour() {
        rappelDuCarnet()
        attendre { vm.uiState.value.sequenceBDCourante != null && !existe("Paramètres") }
        retour()
        compose.attendreTexte("Arrêter la lecture ?")
        compose.onNodeWithText("Non").performClick()
        attendre { !existe("Arrêter la lecture ?") }
        assertEquals("reapparition_carnet", vm.uiState.value.sequenceBDCourante?.nom)
        retour()
        compose.attendreTexte("Arrêter la lecture ?")
        compose.onNodeWithText("Oui").performClick()
        attendre { ShadowToast.getTextOfLatestToast() == "Carnet récupéré" }
        assertNull(vm.uiState.value.sequenceBDCourante)
    }

    /** "Prière du Forgeron" at the rusty door: the door's video, full screen, played by the player to its end. */
    @Test
    @Config(qualifiers = "w800dp-h360dp-land-mdpi")
    fun videoPleinEcranJoueeJusquAuBout() {
        compose.lbOuvrir("Porte rouillée")
        compose.lbLancerSort("Prière du Forgeron")
        attendre { vm.uiState.value.videoBDCourante?.videoRes == R.raw.video_porte_ouvertue && vm.videoPlayer.value?.isPlaying == true }
        compose.waitUntil(5_000) { vues(compose.activity.window.decorView).any { it is PlayerView && it.player === vm.videoPlayer.value } }
        attendre { existe("Pages 68 à 69 débloquées !") }
        compose.waitUntil(10_000) { vm.etatJoueur.value!!.isSuccesObtenu("Au fond de la mine") }
    }

    @Test
    @Config(qualifiers = "w800dp-h360dp-land-mdpi")
    fun videoPleinEcranArreteeParRetour() {
        compose.lbOuvrir("Porte rouillée")
        compose.lbLancerSort("Prière du Forgeron")
        attendre { vm.uiState.value.videoBDCourante != null && vm.videoPlayer.value?.isPlaying == true }
        retour()
        compose.attendreTexte("Arrêter la lecture ?")
        compose.onNodeWithText("Oui").performClick()
        attendre { existe("Pages 68 à 69 débloquées !") }
        assertNull(vm.videoPlayer.value)
        assertNull(vm.uiState.value.videoBDCourante)
    }

    /** The field's valve: the overlay video plays to its end and opens the pipe; turned again, Back stops it and the pipe closes. */
    @Test
    @Config(qualifiers = "w800dp-h360dp-land-mdpi")
    fun videoSuperposeeJoueePuisArretee() {
        compose.lbOuvrir("Canalisation du champ de Vile-Motte")
        attendre { vm.videoReady.value }
        compose.lbToucher(823f, 366f)
        attendre { vm.videoOverlay.value?.videoRes == R.raw.video_canalisation_champ1_tourne }
        attendre { existe("J'entends l'eau couler.") }
        assertNull(vm.videoOverlay.value)
        compose.attendreEtat("tuyau_champ1_ouvert", "true")
        compose.onNode(hasText("Ok") and hasClickAction()).performClick()
        attendre { !existe("J'entends l'eau couler.") }

        compose.lbToucher(823f, 366f)
        attendre { vm.videoOverlay.value != null && vm.videoReady.value }
        val etats = mutableListOf<Int>()
        compose.runOnUiThread {
            vm.videoPlayer.value!!.addListener(object : Player.Listener {
                override fun onPlaybackStateChanged(playbackState: Int) { etats.add(playbackState) }
            })
        }
        retour()
        compose.attendreTexte("Arrêter la lecture ?")
        compose.onNodeWithText("Oui").performClick()
        attendre { existe("L'eau s'est arrêtée.") }
        assertNull(vm.videoOverlay.value)
        assertFalse(Player.STATE_ENDED in etats)
        compose.attendreEtat("tuyau_champ1_ouvert", "false")
    }

    /** No place plays an overlay backwards yet: the view model's own entry, from the last frame back to the first, then its end once. */
    @Test
    @Config(qualifiers = "w800dp-h360dp-land-mdpi")
    fun videoSuperposeeEnSensInverse() {
        accueil()
        var fins = 0
        var premieres = 0
        val positions = mutableListOf<Long>()
        compose.runOnUiThread {
            vm.lancerVideoSuperposition(compose.activity.applicationContext, R.raw.video_canalisation_champ1_tourne,
                jouerEnSensInverse = true, onEnd = { fins++ }, onFirstFrame = { premieres++ })
        }
        attendre { positions.add(vm.videoPlayer.value?.currentPosition ?: -1); vm.videoOverlay.value == null }
        val vues = positions.filter { it > 0 }
        assertTrue(vues.distinct().size >= 3 && vues == vues.sortedDescending())
        assertEquals(1, fins)
        assertTrue(premieres >= 1)
        assertNull(vm.videoPlayer.value)
    }
}

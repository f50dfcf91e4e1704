package fr.talbetra.qinqo

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

// Helpers shared by the LieuxA* tests: reach a place as a player does, tap its zones, end its video.

/** The player state as last emitted. */
fun AndroidComposeTestRule<*, MainActivity>.etat(): EtatJoueur =
    activity.viewModel.etatJoueur.value ?: EtatJoueur()

/** Gives the player the place (as the story does), then opens it from the home screen's places list. */
fun AndroidComposeTestRule<*, MainActivity>.ouvrirLieu(nom: String, etats: Map<String, String> = emptyMap()) {
    allerALAccueil()
    runOnUiThread {
        if (etats.isNotEmpty()) activity.viewModel.majEtatsScenario(etats)
        activity.viewModel.ajouterLieuByNom(nom, QinqoNavController())
    }
    waitUntil(10_000) { etat().lieuxAccessibles.any { it.nom == nom } && etats.all { (k, v) -> etat().etatsScenario[k] == v } }
    waitUntil(10_000) {
        onAllNodes(hasText("Lieux") and hasClickAction()).fetchSemanticsNodes().isNotEmpty()
    }
    onNode(hasText("Lieux") and hasClickAction()).performClick()
    waitUntil(10_000) { onAllNodes(hasContentDescription(nom)).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithContentDescription(nom).performClick()
    waitUntil(10_000) { activity.viewModel.uiState.value.nomLieuCourant == nom }
    waitForIdle()
}

/** Taps the point (x, y) of the place's 1600×720 (or 720×1600) reference frame, as LieuGestionnaire scales it. */
fun AndroidComposeTestRule<*, MainActivity>.toucherLieu(x: Float, y: Float) {
    val taille = onRoot().fetchSemanticsNode().size
    val (rw, rh) = if (taille.width > taille.height) 1600f to 720f else 720f to 1600f
    val echelle = minOf(taille.width / rw, taille.height / rh)
    val ox = (taille.width - rw * echelle) / 2f
    val oy = (taille.height - rh * echelle) / 2f
    onRoot().performTouchInput { click(Offset(ox + x * echelle, oy + y * echelle)) }
    waitForIdle()
}

/** Lets the main looper's clock run (delays of the view model and of the place). */
fun AndroidComposeTestRule<*, MainActivity>.laisserPasser(ms: Long) {
    var reste = ms
    while (reste > 0) {
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
        waitForIdle()
        reste -= 100
    }
}

/** The overlay video the place started plays to its end (ExoPlayer plays nothing under Robolectric). */
fun AndroidComposeTestRule<*, MainActivity>.finirVideo(): Int {
    waitUntil(10_000) { laisserPasser(100); activity.viewModel.videoOverlay.value != null }
    val video = activity.viewModel.videoOverlay.value!!
    runOnUiThread { video.onEnd?.invoke() }
    waitForIdle()
    return video.videoRes
}

/** Casts a formula by typing it in the invocation overlay that is open. */
fun AndroidComposeTestRule<*, MainActivity>.ecrireFormule(formule: String) {
    onNodeWithText("Passer en écriture manuelle").performClick()
    onNode(hasText("Formule du sortilège…") and androidx.compose.ui.test.hasSetTextAction()).performTextInput(formule)
    onNodeWithText("Lancer le sortilège").performClick()
    waitForIdle()
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h360dp-land-mdpi")
class LieuxAEcranTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val regles: RuleChain = RuleChain.outerRule(Hote.Regle()).around(compose)

    @Test
    fun statueSortilegeOuvreLaCache() {
        compose.ouvrirLieu("Statue")
        compose.onNodeWithContentDescription("Lancer un sortilège").performClick()
        compose.ecrireFormule("Quand le jour apparaît, alors cet endroit est ouvert")
        assertEquals(R.raw.video_ouverture_statue, compose.finirVideo())
        compose.waitUntil(10_000) { compose.etat().isSuccesObtenu("Zoologiste") }
        assertEquals("true", compose.etat().etatsScenario["cache_justin_ouverte"])
    }
}

package fr.talbetra.qinqo

import android.Manifest
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performTextClearance
import androidx.test.core.app.ApplicationProvider
import fr.talbetra.qinqo.data.model.Symbole
import org.junit.Assert.assertFalse
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSpeechRecognizer
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import kotlinx.coroutines.launch
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

// Helpers shared by the LieuxA* tests: reach a place as a player does, tap its zones, end its video.

/** The version choice, answered again whenever it comes back, until the home screen stays with the choice saved. */
fun AndroidComposeTestRule<*, MainActivity>.accueilStable() {
    waitUntil(20_000) {
        if (existe("Oui, je possède la version complète")) onNodeWithText("Oui, je possède la version complète").performClick()
        etat().etatsScenario["version_qinqo"] == "complete" && existe("Examiner une case")
    }
}

/** Gives the player the place (as the story does), then opens it from the home screen's places list. */
fun AndroidComposeTestRule<*, MainActivity>.ouvrirLieu(nom: String, etats: Map<String, String> = emptyMap()) {
    ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
    accueilStable()
    // The Play Games prompt of the launch is declined, the tutorials are switched off in the settings.
    waitForIdle()
    if (onAllNodesWithText("Veux-tu connecter Google Play Jeux", substring = true).fetchSemanticsNodes().isNotEmpty())
        onNodeWithText("Non").performClick()
    runOnUiThread {
        activity.viewModel.toggleTutorials(false)
        if (etats.isNotEmpty()) activity.viewModel.majEtatsScenario(etats)
        activity.viewModel.ajouterLieuByNom(nom, QinqoNavController())
    }
    waitUntil(10_000) { !etat().activerTutoriels && etat().lieuxAccessibles.any { it.nom == nom } && etats.all { (k, v) -> etat().etatsScenario[k] == v } }
    accueilStable()
    waitUntil(10_000) { onAllNodes(hasText("Lieux") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
    onNode(hasText("Lieux") and hasClickAction()).performClick()
    waitUntil(10_000) { onAllNodes(hasContentDescription(nom)).fetchSemanticsNodes().isNotEmpty() }
    videosVues.clear()
    @OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
    kotlinx.coroutines.GlobalScope.launch(kotlinx.coroutines.Dispatchers.Unconfined) {
        activity.viewModel.videoOverlay.collect { if (it != null) videosVues.add(it) }
    }
    onNodeWithContentDescription(nom).performClick()
    waitUntil(10_000) { activity.viewModel.uiState.value.nomLieuCourant == nom }
    waitForIdle()
}

/** Taps the point (x, y) of the place's 1600×720 (or 720×1600) reference frame, as LieuGestionnaire scales it. */
fun AndroidComposeTestRule<*, MainActivity>.toucherLieu(x: Float, y: Float) {
    // a dialog being dismissed leaves first
    waitUntil(5_000) { onAllNodes(androidx.compose.ui.test.isRoot()).fetchSemanticsNodes().size == 1 }
    lbToucher(x, y)
    // the tap's sound runs its action after the sound's delay on the main looper
    laisserPasser(300)
}

/** Lets the main looper's clock run (delays of the view model and of the place). */
fun AndroidComposeTestRule<*, MainActivity>.laisserPasser(ms: Long) {
    var reste = ms
    while (reste > 0) {
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
        // delays in the screens' own coroutine scopes follow the compose clock
        mainClock.advanceTimeBy(100)
        waitForIdle()
        reste -= 100
    }
}

/** The overlay videos the app published since the place was opened (the app may close one by itself). */
val videosVues = java.util.Collections.synchronizedList(mutableListOf<fr.talbetra.qinqo.data.model.VideoBD>())

/**
 * The latest overlay video shows its first frame and plays to its end (ExoPlayer plays nothing under
 * Robolectric); a video the app already closed is left as it is.
 */
fun AndroidComposeTestRule<*, MainActivity>.finirVideo(): Int {
    waitUntil(60_000) { laisserPasser(100); videosVues.isNotEmpty() }
    val video = videosVues.removeAt(videosVues.lastIndex)
    if (activity.viewModel.videoOverlay.value === video) {
        runOnUiThread { video.onFirstFrame?.invoke() }
        waitForIdle()
        runOnUiThread { video.onEnd?.invoke() }
    }
    laisserPasser(1000)
    return video.videoRes
}

/** Casts a formula by typing it in the invocation overlay that is open. */
fun AndroidComposeTestRule<*, MainActivity>.ecrireFormule(formule: String) {
    onNodeWithText("Passer en écriture manuelle").performClick()
    onNode(hasSetTextAction()).performTextInput(formule)
    onNodeWithText("Lancer le sortilège").performClick()
    waitForIdle()
}

/** A speech recogniser is installed and the microphone allowed, as on a device with voice input. */
fun voixDisponible() {
    val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    val service = ResolveInfo().apply {
        serviceInfo = ServiceInfo().apply { packageName = "com.exemple.voix"; name = "com.exemple.voix.Service" }
    }
    shadowOf(app.packageManager).addResolveInfoForIntent(Intent(RecognitionService.SERVICE_INTERFACE), service)
}

/** Taps the medallion of the open invocation and says the phrase. */
fun AndroidComposeTestRule<*, MainActivity>.dicter(phrase: String) {
    onNodeWithContentDescription("Invoquer un sortilège").performClick()
    waitForIdle()
    val reconnaissance = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
    reconnaissance.triggerOnReadyForSpeech(Bundle())
    reconnaissance.triggerOnResults(Bundle().apply {
        putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(phrase))
    })
    waitForIdle()
}

fun AndroidComposeTestRule<*, MainActivity>.retourSysteme() {
    runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
    waitForIdle()
}

fun AndroidComposeTestRule<*, MainActivity>.existe(texte: String) =
    onAllNodesWithText(texte, substring = true).fetchSemanticsNodes().isNotEmpty()

fun AndroidComposeTestRule<*, MainActivity>.existeDescription(texte: String) =
    onAllNodesWithContentDescription(texte).fetchSemanticsNodes().isNotEmpty()

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h360dp-land-mdpi")
class LieuxAEcranTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val regles: RuleChain = RuleChain.outerRule(Hote.Regle()).around(compose)

    @Test
    fun lieuOuvertDepuisLaListeRetourFermeUneCoucheALaFois() {
        compose.ouvrirLieu("Prison sacrificielle")
        // Spell book, then back closes it and stays at the place
        compose.onNodeWithText("Sortilèges").performClick()
        compose.attendreTexte("Invoquer un sortilège")
        compose.retourSysteme()
        assertFalse(compose.existe("Invoquer un sortilège"))
        assertTrue(compose.existe("Sortilèges"))
        // Memos: the overlay brings its own back button; the place's back closes the memos first
        compose.onNodeWithContentDescription("Mémos").performClick()
        compose.waitForIdle()
        assertEquals(2, compose.onAllNodesWithContentDescription("Retour").fetchSemanticsNodes().size)
        compose.onAllNodesWithContentDescription("Retour")[0].performClick()
        compose.waitForIdle()
        assertEquals(1, compose.onAllNodesWithContentDescription("Retour").fetchSemanticsNodes().size)
        assertTrue(compose.existe("Sortilèges"))
        // Nothing open: back leaves for the places list
        compose.onNodeWithContentDescription("Retour").performClick()
        compose.waitUntil(10_000) { !compose.existe("Sortilèges") && compose.existeDescription("Prison sacrificielle") }
    }

    @Test
    fun dictionnaireSurUnLieuATraduireEtRetour() {
        compose.ouvrirLieu("Cuve d'eau")
        compose.onNodeWithText("Dictionnaire").performClick()
        compose.waitUntil(10_000) { compose.existeDescription("Filtrer les symboles") }
        compose.retourSysteme()
        assertFalse(compose.existeDescription("Filtrer les symboles"))
        assertTrue(compose.existe("Dictionnaire"))
    }

    @Test
    fun statueMauvaiseFormulePuisLaBonneOuvreLaCache() {
        compose.ouvrirLieu("Statue")
        compose.onNodeWithContentDescription("Lancer un sortilège").performClick()
        compose.ecrireFormule("Abracadabra")
        compose.attendreTexte("??")
        assertTrue(videosVues.isEmpty())
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("Quand le jour apparaît, alors cet endroit est ouvert")
        compose.onNodeWithText("Lancer le sortilège").performClick()
        assertEquals(R.raw.video_ouverture_statue, compose.finirVideo())
        compose.waitUntil(10_000) { compose.etat().isSuccesObtenu("Zoologiste") }
        compose.attendreEtat("cache_justin_ouverte", "true")
        compose.attendreTexte("Pages 60 à 61 débloquées !")
    }

    @Test
    fun statueRetourQuitteLeLieuQuandRienNEstOuvert() {
        compose.ouvrirLieu("Statue")
        compose.onNodeWithContentDescription("Lancer un sortilège").performClick()
        compose.attendreTexte("Passer en écriture manuelle")
        compose.retourSysteme()
        assertFalse(compose.existe("Passer en écriture manuelle"))
        assertTrue(compose.existeDescription("Lancer un sortilège"))
        compose.retourSysteme()
        compose.waitUntil(10_000) { !compose.existeDescription("Lancer un sortilège") }
    }

    @Test
    fun steleBriseeFormuleDicteeSeulementFaitPartirGargapenca() {
        voixDisponible()
        compose.ouvrirLieu("Stèle brisée")
        // The invocation button, bottom left of the place
        compose.toucherLieu(88f, 632f)
        compose.waitUntil(10_000) { compose.existeDescription("Invoquer un sortilège") }
        assertFalse(compose.existe("Passer en écriture manuelle"))
        compose.dicter("va et parle en paix")
        assertEquals(R.raw.video_gargapenca_part, compose.finirVideo())
        compose.waitUntil(10_000) { compose.etat().isSuccesObtenu("Gargapenca") }
        compose.attendreEtat("gargapence_parti", "true")
        compose.attendreTexte("Pages 42 à 49 débloquées !")
    }

    @Test
    fun disquesRotatifsMauvaisSymbolesPuisLaSolution() {
        compose.ouvrirLieu("Disques rotatifs")
        fun sens(c: Char) = Symbole.getSymboleByChar(c)!!.traductionCorrectePrincipale
        // Four symbols that are not the solution: the disks turn, nothing opens
        compose.onNodeWithText("Invoquer").performClick()
        compose.ecrireFormule(listOf('M', '9', 'E', 'Z').joinToString(" ") { sens(it) })
        compose.laisserPasser(6000)
        assertTrue(videosVues.isEmpty())
        assertEquals(null, compose.etat().etatsScenario["dalle_rotative_resolue"])
        compose.onNodeWithText("Invoquer").performClick()
        compose.ecrireFormule(listOf('6', '9', 'E', 'Z').joinToString(" ") { sens(it) })
        assertEquals(R.raw.video_ouverture_dalle_eglise, compose.finirVideo())
        compose.waitUntil(10_000) { compose.etat().isSuccesObtenu("Crypte secrète") }
        compose.attendreEtat("dalle_rotative_resolue", "true")
    }

    @Test
    fun disquesRotatifsTrouPuisDocumentEtRetour() {
        compose.ouvrirLieu("Disques rotatifs")
        compose.retourSysteme()
        compose.waitUntil(10_000) { !compose.existe("Invoquer") }
        compose.onNodeWithContentDescription("Disques rotatifs").performClick()
        compose.attendreTexte("Invoquer")
        compose.toucherLieu(580f, 520f)
        compose.waitUntil(10_000) { compose.etat().etatsScenario["pierres_tournantes_trou_revele"] == "true" }
        compose.toucherLieu(580f, 520f)
        compose.waitUntil(10_000) { compose.etat().documentsPossedes.any { it.nom == "Les secrets de l'alliance Romba - Sans-Langage" } }
    }
}

/*
 * Plays the puzzle places of the story in landscape, through the same screen a player uses. Each
 * test opens a place with ouvrirLieu and acts on it by taps, drags or formulas given in the
 * place's reference frame. It ends the overlay video with finirVideo, then waits on the view
 * model's state for the scenario keys, achievements and documents the solution sets. The tests
 * share the global videosVues list, which ouvrirLieu clears, so each video check only sees videos
 * published after that test's place was opened.
 */
package fr.talbetra.qinqo

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Drags from (x, y) by (dx, dy) in the place's reference frame. */
fun AndroidComposeTestRule<*, MainActivity>.glisserLieu(x: Float, y: Float, dx: Float, dy: Float) {
    // The root's size in pixels picks the frame: a root wider than tall takes 1600×720, otherwise
    // 720×1600.
    val taille = onRoot().fetchSemanticsNode().size
    val (rw, rh) = if (taille.width > taille.height) 1600f to 720f else 720f to 1600f
    // e fits the whole frame inside the root, and ox, oy centre it on the axis with room to spare.
    // Under this file's 800×360 dp mdpi config the root is 800×360 px, so e = min(0.5, 0.5) = 0.5
    // and ox = oy = 0, and the tile point (792, 214) lands at (396, 107).
    val e = minOf(taille.width / rw, taille.height / rh)
    val ox = (taille.width - rw * e) / 2f
    val oy = (taille.height - rh * e) / 2f
    // steps of at most 4 px, so the drag starts (past the touch slop) still inside the tile pressed
    val pas = (maxOf(Math.abs(dx), Math.abs(dy)) * e / 4f).toInt().coerceAtLeast(1)
    onRoot().performTouchInput {
        down(Offset(ox + x * e, oy + y * e))
        // For a 168-unit drag at e = 0.5 the finger travels 84 px in pas = 21 moves of 4 px each;
        // coerceAtLeast(1) keeps a zero-length drag to one move and avoids dividing by zero.
        repeat(pas) { moveBy(Offset(dx * e / pas, dy * e / pas)) }
        up()
    }
    waitForIdle()
}

/** Opens the place's spell book and types a formula into its invocation. */
fun AndroidComposeTestRule<*, MainActivity>.lancerSortilegeAuLieu(formule: String) {
    // Each step waits for the next overlay's text, because ecrireFormule first clicks the
    // manual-writing button and so needs the invocation to be open.
    onNodeWithText("Sortilèges").performClick()
    waitUntil(10_000) { existe("Invoquer un sortilège") }
    onNodeWithText("Invoquer un sortilège").performClick()
    waitUntil(10_000) { existe("Passer en écriture manuelle") }
    ecrireFormule(formule)
}

/**
 * The root is 800×360 px here, half the 1600×720 reference frame, so every coordinate below is
 * halved on screen.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h360dp-land-mdpi")
class LieuxAEnigmesTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * Hote.Regle is the outer rule: its setup runs before the compose rule launches MainActivity,
     * and its teardown runs after the activity is closed.
     */
    @get:Rule
    val regles: RuleChain = RuleChain.outerRule(Hote.Regle()).around(compose)

    /**
     * The same tap at (1290, 420) is tried before and after the fire formula: only once the plank
     * is burnt does it give the testament.
     */
    @Test
    fun prisonFlammeBruleLaPlanchePuisLeTestament() {
        compose.ouvrirLieu("Prison sacrificielle")
        // The plank is still there: it only shakes
        compose.toucherLieu(1290f, 420f)
        // Half a second lets any delayed action of the tap run, so a document given late would
        // still be caught by the check below.
        compose.laisserPasser(500)
        assertTrue(compose.etat().documentsPossedes.none { it.nom == "Le testament d’Os à Chien" })
        compose.lancerSortilegeAuLieu("Un souffle, un bruit, le feu s'ensuit.")
        assertEquals(R.raw.video_plaque_bois_brule, compose.finirVideo())
        compose.waitUntil(10_000) { compose.etat().etatsScenario["cache_prison_plaque_bois_enlevee"] == "true" }
        compose.attendreTexte("Parfait ! La plaque de bois est maintenant en cendres.")
        // The test waits for the invocation overlay to close as well, so the second tap reaches
        // the place and not an overlay.
        compose.onNodeWithText("Ok").performClick()
        compose.waitUntil(10_000) { !compose.existe("Invoquer un sortilège") }
        compose.toucherLieu(1290f, 420f)
        compose.waitUntil(10_000) { compose.etat().documentsPossedes.any { it.nom == "Le testament d’Os à Chien" } }
    }

    @Test
    fun canalisationOuvrePuisFermeLeTuyau() {
        compose.ouvrirLieu("Canalisation vers la statue")
        compose.toucherLieu(784f, 246f)
        assertEquals(R.raw.video_canalisation_justin, compose.finirVideo())
        compose.attendreTexte("J'entends l'eau couler.")
        compose.attendreEtat("tuyau_justin_ouvert", "true")
        // every alert raised by the valve is dismissed before turning it again
        compose.waitUntil(10_000) {
            // Only the first Ok is clicked on each pass. The loop goes on until a single root is
            // left, meaning no dialog window is still open to catch the next tap.
            if (compose.existe("Ok")) compose.onAllNodesWithText("Ok")[0].performClick()
            compose.laisserPasser(100)
            compose.onAllNodes(androidx.compose.ui.test.isRoot()).fetchSemanticsNodes().size == 1
        }
        compose.toucherLieu(784f, 246f)
        // The closing video's resource is not checked, but finirVideo is still needed so the app
        // receives the video's end.
        compose.finirVideo()
        compose.attendreTexte("L'eau s'est arrêtée.")
        compose.attendreEtat("tuyau_justin_ouvert", "false")
    }

    @Test
    fun monteChargeAuNiveauDeLaCraieDescendALaMine() {
        // Of the four pipes the lift reads, only Justin's is open, and the lever brings the lift
        // down to the mine.
        compose.ouvrirLieu("Monte-charge", mapOf(
            "tuyau_justin_ouvert" to "true", "tuyau_eglise_ouvert" to "false",
            "tuyau_cite_sans_langage_ouvert" to "false", "tuyau_champ1_ouvert" to "false"
        ))
        compose.toucherLieu(490f, 470f)
        assertEquals(R.raw.video_descente_monte_charge, compose.finirVideo())
        compose.waitUntil(10_000) { compose.etat().isSuccesObtenu("Sous la roche") }
        compose.attendreEtat("is_acces_mine_permis", "true")
    }

    @Test
    fun monteChargeTropDEauLeLevierRevientEtLaCuveLeDit() {
        // With a second pipe open, the tap plays no video and leaves mine access unset.
        compose.ouvrirLieu("Monte-charge", mapOf(
            "tuyau_justin_ouvert" to "true", "tuyau_eglise_ouvert" to "true",
            "tuyau_cite_sans_langage_ouvert" to "false", "tuyau_champ1_ouvert" to "false"
        ))
        compose.toucherLieu(490f, 470f)
        compose.laisserPasser(2000)
        assertTrue(videosVues.isEmpty())
        assertEquals(null, compose.etat().etatsScenario["is_acces_mine_permis"])
        // The path to the water tank, whose level is read from the same pipes
        compose.toucherLieu(890f, 270f)
        // The tap at (890, 270) leads to the water tank. The test waits for the current place to
        // change, then for the tank's message about the chalk.
        compose.laisserPasser(1500)
        compose.waitUntil(10_000) { compose.activity.viewModel.uiState.value.nomLieuCourant == "Cuve d'eau" }
        compose.laisserPasser(2000)
        compose.attendreTexte("J'ai dépassé la craie", substring = true)
    }

    /**
     * waitUntil throws on timeout. The catch asserts the same value again, so a failure reports
     * the expected and actual tile order instead of a bare timeout.
     */
    private fun ordre(attendu: String) = try {
        compose.waitUntil(5_000) { compose.etat().etatsScenario["pierre_tombale_ordre_tuiles"] == attendu }
    } catch (e: Throwable) {
        assertEquals(attendu, compose.etat().etatsScenario["pierre_tombale_ordre_tuiles"])
    }

    /**
     * Slots are 84 units apart. A drag of −84·k from slot i moves that tile k slots up, and the
     * tiles in between shift down by one.
     */
    @Test
    fun pierreTombaleOrdreDesTuilesPuisSortilege() {
        compose.ouvrirLieu("Pierre tombale")
        // Initial order PIERRE ABAISSER JE TOMBALE VOULOIR; slot i is centred at (792, 214 + 84 i).
        // A tile dragged one slot down takes that slot; it is dragged back up.
        compose.glisserLieu(792f, 214f, 0f, 84f)
        ordre("abaisser|pierre|je|tombale|vouloir")
        compose.glisserLieu(792f, 214f + 84, 0f, -84f)
        ordre("pierre|abaisser|je|tombale|vouloir")
        // Each drag below moves one tile up
        compose.glisserLieu(792f, 214f + 84 * 2, 0f, -168f)
        ordre("je|pierre|abaisser|tombale|vouloir")
        assertEquals(null, compose.etat().etatsScenario["pierre_tombale_resolue"])
        // VOULOIR goes from slot 4 to slot 1, then TOMBALE, left in slot 4, goes to slot 3. This
        // gives je|vouloir|pierre|tombale|abaisser, the order after which pierre_tombale_resolue
        // is set.
        compose.glisserLieu(792f, 214f + 84 * 4, 0f, -252f)
        ordre("je|vouloir|pierre|abaisser|tombale")
        compose.glisserLieu(792f, 214f + 84 * 4, 0f, -84f)
        ordre("je|vouloir|pierre|tombale|abaisser")
        compose.waitUntil(10_000) { compose.etat().etatsScenario["pierre_tombale_resolue"] == "true" }
        compose.onNodeWithContentDescription("Lancer un sortilège").performClick()
        compose.waitUntil(10_000) { compose.existe("Passer en écriture manuelle") }
        compose.ecrireFormule("Je veux que la pierre tombale s'abaisse")
        assertEquals(R.raw.video_ouverture_pierre_tombale, compose.finirVideo())
        compose.waitUntil(10_000) { compose.etat().isSuccesObtenu("Au-delà de la mort") }
        compose.attendreEtat("pierre_tombale_ouverte", "true")
    }

    @Test
    fun ecranDeLEgliseFlammeCacheDiapositivesEtVision() {
        // This state makes the Vision du Traducteur spell known before the place opens.
        compose.ouvrirLieu("Écran de l'église", mapOf("Sortilège connu : Vision du Traducteur" to "true"))
        compose.laisserPasser(500)
        // Nothing projected: no slide symbols, no Vision button
        assertEquals(null, compose.etat().etatsScenario["diapos_eglise_projetees"])
        assertTrue(!compose.existe("Vision"))
        // Known symbols are counted before the projection, and slide 1 must add at least one.
        val symbolesAvant = compose.etat().symboblesConnus.size
        compose.lancerSortilegeAuLieu("Un souffle, un bruit, le feu s'ensuit.")
        // The lit candlestick is read from the view model's flow, not from the scenario keys.
        compose.waitUntil(10_000) { compose.activity.viewModel.bougeoirEgliseAllumee.value }
        compose.waitUntil(10_000) { !compose.existe("Invoquer un sortilège") }
        // The cover on the lit candlestick starts the projection at slide 1
        compose.toucherLieu(1009f, 558f)
        compose.waitUntil(10_000) { compose.etat().etatsScenario["diapos_eglise_projetees"] == "true" }
        compose.attendreEtat("numero_diapo_projetee_eglise", "1")
        compose.waitUntil(10_000) { compose.etat().symboblesConnus.size > symbolesAvant }
        // Tapping the candlestick moves to the next slide
        compose.toucherLieu(845f, 520f)
        compose.waitUntil(10_000) { compose.etat().etatsScenario["numero_diapo_projetee_eglise"] == "2" }
        // The slide's text can be read with the Vision
        compose.waitUntil(10_000) { compose.existe("Vision") }
        compose.onNodeWithText("Vision").performClick()
        compose.waitForIdle()
        // Back closes what Vision opened, and the place keeps its Vision button.
        compose.retourSysteme()
        assertTrue(compose.existe("Vision"))
    }
    @Test
    fun bibliothequeDeLIleDuSavoirMauvaisLivrePuisLeBon() {
        compose.ouvrirLieu("Bibliothèque de l'Île du Savoir")
        // The "+" button, bottom right, turns to the next section; book 27 of the lower shelf sits at x 1210
        fun sectionSuivante() { compose.toucherLieu(1508f, 628f); compose.waitForIdle() }
        repeat(3) { sectionSuivante() }
        compose.waitUntil(10_000) { compose.existeDescription("Fond bibliothèque section 4") }
        // The same spot holds a different book in each section. In section 4 its editor line opens
        // a text and no document is awaited; in section 5 the book gives the document.
        compose.toucherLieu(1232f, 550f)
        compose.waitUntil(10_000) { compose.existe("Éditeur:") }
        compose.onNodeWithText("Éditeur:", substring = true).performClick()
        compose.attendreTexte("La suite est franchement barbante", substring = true)
        compose.onNodeWithText("Ok").performClick()
        compose.waitUntil(10_000) { !compose.existe("Éditeur:") }
        sectionSuivante()
        compose.waitUntil(10_000) { compose.existeDescription("Fond bibliothèque section 5") }
        compose.toucherLieu(1232f, 550f)
        compose.waitUntil(10_000) { compose.existe("Il est possible d'isoler les populations") }
        compose.onNodeWithText("Éditeur:", substring = true).performClick()
        compose.attendreTexte("C'est la biographie de Félicien", substring = true)
        compose.onNodeWithText("Ok").performClick()
        compose.waitUntil(10_000) { compose.etat().documentsPossedes.any { it.nom == "La stratégie de privatiser les savoir-faire" } }
    }
    @Test
    fun ecranDeLObservatoireCacheAvantLaFlammePuisDictionnaire() {
        compose.ouvrirLieu("Écran de l'observatoire")
        compose.toucherLieu(800f, 580f)
        compose.attendreTexte("On dirait une sorte de bougeoir", substring = true)
        compose.onNodeWithText("Ok").performClick()
        // The cover goes on the unlit candlestick: its key is set, but nothing is projected and no
        // Dictionnaire button shows.
        compose.toucherLieu(1063f, 629f)
        compose.waitUntil(10_000) { compose.etat().etatsScenario["diapos_observatoire_cache_sur_bougeoir"] == "true" }
        assertEquals(null, compose.etat().etatsScenario["diapos_observatoire_projetees"])
        assertTrue(!compose.existe("Dictionnaire"))
        // Lit with the cover already on: the projection starts by itself
        compose.lancerSortilegeAuLieu("Un souffle, un bruit, le feu s'ensuit.")
        // Lighting the candlestick with the cover already on starts the projection with no further
        // tap.
        compose.waitUntil(10_000) { compose.etat().etatsScenario["diapos_observatoire_projetees"] == "true" }
        compose.waitUntil(10_000) { compose.existe("Dictionnaire") }
    }
}

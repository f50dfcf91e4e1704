/*
 * Extension helpers on the Compose test rule drive MainActivity the way a player would. They
 * advance the main looper's clock, wait for text, open a place through the home screen and the
 * places list, and tap points in the place's reference frame. They also cast a spell by typing its
 * formula and fire a video's callbacks, and the landscape test class below uses them. Nearly every
 * wait polls with waitUntil and calls lbPasser inside the condition, because the view model's and
 * the place's delays only advance when the shadow main looper is idled. Each test calls lbOuvrir
 * first, since the other helpers expect a place to be on screen. The class also changes the JVM's
 * default time zone and restores it after each test.
 */
package fr.talbetra.qinqo

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsInfo
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import fr.talbetra.qinqo.data.QinquoisManager
import fr.talbetra.qinqo.data.Reconnaissables
import fr.talbetra.qinqo.data.model.VideoBD
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone
import java.util.concurrent.TimeUnit

// Helpers of the LieuxB* tests: reach a place as a player does, tap its zones, cast a spell, end a video.

/** Lets the main looper's clock run (delays of the view model and of the place). */
internal fun AndroidComposeTestRule<*, MainActivity>.lbPasser(ms: Long) {
    // The clock runs in 100 ms steps, so `ms` is rounded up to the next multiple of 100: 250 gives
    // three steps (250, 150, 50), which is 300 ms. Zero or a negative value runs no step. After
    // each step, waitForIdle lets Compose recompose before the next 100 ms.
    var reste = ms
    while (reste > 0) {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        waitForIdle()
        reste -= 100
    }
}

/**
 * Polls for up to 15 s, running 100 ms of clock on each try, until some node's text matches
 * `texte` exactly or as a substring. If nothing matches in time, waitUntil throws
 * ComposeTimeoutException and the test fails.
 */
internal fun AndroidComposeTestRule<*, MainActivity>.lbAttendre(texte: String, substring: Boolean = false) =
    waitUntil(15_000) { lbPasser(100); onAllNodesWithText(texte, substring).fetchSemanticsNodes().isNotEmpty() }

/** Gives the player the place (as the story does), tutorials off, then opens it from the home screen's places list. */
internal fun AndroidComposeTestRule<*, MainActivity>.lbOuvrir(nom: String, etats: Map<String, String> = emptyMap(), accueil: Boolean = true) {
    // The player state must be loaded (etatJoueur non-null) before tutorials can be switched off
    // on it.
    if (accueil) {
        waitUntil(10_000) { activity.viewModel.etatJoueur.value != null }
        activity.viewModel.toggleTutorials(false)
        // The first start's version choice, and the Play Games prompt the app may show over it
        waitUntil(20_000) {
            // Each poll answers whichever first-start prompt is showing at that moment. The wait
            // ends only when all four hold: tutorials are off, no prompt is left, the version
            // choice is gone and "Paramètres" is on screen.
            lbPasser(100)
            if (onAllNodesWithText("Google Play Jeux", substring = true).fetchSemanticsNodes().isNotEmpty())
                onNode(hasText("Non") and hasClickAction()).performClick()
            else if (onAllNodesWithText("Oui, je possède la version complète").fetchSemanticsNodes().isNotEmpty())
                onNodeWithText("Oui, je possède la version complète").performClick()
            !etat().activerTutoriels && onAllNodesWithText("Google Play Jeux", substring = true).fetchSemanticsNodes().isEmpty() &&
                onAllNodesWithText("Paramètres").fetchSemanticsNodes().isNotEmpty() &&
                onAllNodesWithText("Oui, je possède la version complète").fetchSemanticsNodes().isEmpty()
        }
    }
    // Tutorials are switched off again here, so the accueil = false path gets this too. Scenario
    // states are merged before the place is added, and the place is added with a fresh
    // QinqoNavController.
    runOnUiThread {
        activity.viewModel.toggleTutorials(false)
        if (etats.isNotEmpty()) activity.viewModel.majEtatsScenario(etats)
        activity.viewModel.ajouterLieuByNom(nom, QinqoNavController())
    }
    // With an empty `etats` map, `all` is true, so this waits only for the place to be listed and
    // for tutorials to be off.
    waitUntil(10_000) { etat().lieuxAccessibles.any { it.nom == nom } && etats.all { (k, v) -> etat().etatsScenario[k] == v } && !etat().activerTutoriels }
    if (accueil) {
        // From the home screen, the clickable "Lieux" text opens the places list.
        waitUntil(10_000) { onAllNodes(hasText("Lieux") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        onNode(hasText("Lieux") and hasClickAction()).performClick()
    } else {
        // From the place open, Back returns to the places list
        runOnUiThread { activity.onBackPressedDispatcher.onBackPressed() }
    }
    // The place's entry in the list is found by a content description equal to its name. After the
    // tap, the test waits until the view model reports that place as the current one.
    waitUntil(10_000) { onAllNodes(hasContentDescription(nom)).fetchSemanticsNodes().isNotEmpty() }
    onNodeWithContentDescription(nom).performClick()
    waitUntil(10_000) { activity.viewModel.uiState.value.nomLieuCourant == nom }
    waitForIdle()
}

/** Taps the point (x, y) of the place's reference frame (1600×720 or 720×1600), as LieuGestionnaire scales it. */
internal fun AndroidComposeTestRule<*, MainActivity>.lbToucher(x: Float, y: Float) {
    // Root size is in pixels. A wider-than-tall root uses the 1600×720 frame; any other root, a
    // square one included, uses 720×1600. The scale is the smaller of the two ratios, so the frame
    // fits, and the offsets centre it in the leftover band. Example: a 800×360 px root gives a
    // scale of min(0.5, 0.5) = 0.5 and zero offsets, so the point (800, 300) is tapped at (400,
    // 150).
    val taille = onRoot().fetchSemanticsNode().size
    val (rw, rh) = if (taille.width > taille.height) 1600f to 720f else 720f to 1600f
    val echelle = minOf(taille.width / rw, taille.height / rh)
    val ox = (taille.width - rw * echelle) / 2f
    val oy = (taille.height - rh * echelle) / 2f
    onRoot().performTouchInput { click(Offset(ox + x * echelle, oy + y * echelle)) }
    waitForIdle()
}

/** Opens the place's spell book, then the invocation, and writes the spell's formula. */
internal fun AndroidComposeTestRule<*, MainActivity>.lbLancerSort(nom: String, bouton: Boolean = true) {
    // Pass bouton = false when the caller has already opened the spell book some other way. The
    // formula comes from Reconnaissables.sortileges; `first` throws NoSuchElementException when no
    // spell has that name.
    if (bouton) onNode(hasText("Sortilèges") and hasClickAction()).performClick()
    lbAttendre("Invoquer un sortilège")
    onNodeWithText("Invoquer un sortilège").performClick()
    lbAttendre("Passer en écriture manuelle")
    onNodeWithText("Passer en écriture manuelle").performClick()
    onNode(hasSetTextAction()).performTextInput(Reconnaissables.sortileges.first { it.nom == nom }.formule)
    onNodeWithText("Lancer le sortilège").performClick()
    waitForIdle()
}

/** The video the reaction started is ended at once, as its player's listener ends it, without waiting for the clip. */
internal fun AndroidComposeTestRule<*, MainActivity>.lbFinirVideo(): Int {
    // Polls until a video shows up, taking the overlay before the current BD video. The loop
    // returns only once `video` is set, which is why the `!!` calls below follow it.
    val vm = activity.viewModel
    var video: VideoBD? = null
    waitUntil(20_000) { lbPasser(100); video = vm.videoOverlay.value ?: vm.uiState.value.videoBDCourante; video != null }
    // onFirstFrame is called before onEnd, the order in which a player reports them. Then 300 ms
    // of clock lets the reaction to the video's end run.
    runOnUiThread { video!!.onFirstFrame?.invoke(); video!!.onEnd?.invoke() }
    lbPasser(300)
    // The resource is returned so that tests can assert which clip the place's reaction chose.
    return video!!.videoRes
}

/** Waits, the clock running, until the player holds the success `nom`. */
internal fun AndroidComposeTestRule<*, MainActivity>.lbSucces(nom: String) = waitUntil(10_000) { lbPasser(100); etat().isSuccesObtenu(nom) }

/**
 * Taps the clickable "Ok", then runs 300 ms of clock so that the dialog's dismissal and anything
 * it triggers can proceed.
 */
internal fun AndroidComposeTestRule<*, MainActivity>.lbOk() {
    onNode(hasText("Ok") and hasClickAction()).performClick()
    lbPasser(300)
}

/**
 * Landscape tests at 800×360 dp, mdpi. This rule keeps the default dispatcher.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h360dp-land-mdpi")
class LieuxBPaysageTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * RuleChain makes Hote.Regle the outer rule: it starts before the activity rule launches
     * MainActivity and finishes after that rule is done.
     */
    @get:Rule
    val regles: RuleChain = RuleChain.outerRule(Hote.Regle()).around(compose)

    private val fuseau: TimeZone = TimeZone.getDefault()

    @After
    fun remettreFuseau() = TimeZone.setDefault(fuseau)


    @Test
    fun grotteFlammeArdenteAllumeEtOuvreLaGrotte() {
        // Casting "Flamme ardente" must set grotteAllumee and start the cave-entrance clip. Ending
        // the clip then unlocks pages, grants the success and records the scenario state.
        compose.lbOuvrir("Entrée de la grotte")
        compose.onNodeWithContentDescription("Background Image").assertExists()
        compose.lbLancerSort("Flamme ardente")
        compose.waitUntil(10_000) { compose.activity.viewModel.grotteAllumee.value }
        assertEquals(R.raw.video_entree_grotte, compose.lbFinirVideo())
        compose.lbAttendre("Pages 12 à 17 débloquées !")
        compose.lbSucces("La clé des champs")
        compose.attendreEtat("deja_entree_dans_grotte", "true")
    }

    @Test
    fun grotteAutreSortilegeNePrendPas() {
        // A spell the place does not accept only shows the refusal message, and grotteAllumee
        // stays false.
        compose.lbOuvrir("Entrée de la grotte")
        compose.lbLancerSort("Prière du Forgeron")
        compose.lbAttendre("Le sortilège ne prend pas. Ça n’est pas adapté, je pense.")
        assertFalse(compose.activity.viewModel.grotteAllumee.value)
    }

    @Test
    fun plaqueMetalliqueAfficheLHeureEnQinqois() {
        // The year is cut to its last two digits, and Calendar.MONTH is zero-based, so January (0)
        // becomes 1. Each value, written in Qinqois, must be on screen.
        compose.lbOuvrir("Plaque métallique")
        val maintenant = Calendar.getInstance()
        listOf(maintenant.get(Calendar.YEAR) % 100, maintenant.get(Calendar.MONTH) + 1, maintenant.get(Calendar.DAY_OF_MONTH))
            .forEach { compose.onAllNodesWithText(QinquoisManager.nombreDecimal2Qinqois(it)).fetchSemanticsNodes().isNotEmpty().let(::assertTrue) }
        // 2.5 s of clock run before the wait, which then checks that the player knows the listed
        // symbols.
        compose.lbPasser(2500)
        compose.waitUntil(10_000) { compose.etat().symboblesConnus.map { it.caractere }.containsAll(listOf('r', 's', 't', 'u')) }
    }

    @Test
    fun compterSurSesDoigtsMontreLesMains() {
        // 70 iterations of 500 ms cover 35 s of the Compose clock; the assertion message reports
        // the second as it / 2. mainClock.advanceTimeBy moves only the Compose clock, not the
        // looper.
        compose.lbOuvrir("Compter sur ses doigts")
        // Over a whole cycle of the count, both hands stay drawn over the background: the box
        // holds its three images (the hands have no description).
        repeat(70) {
            // The background's parent layout node is read through layoutInfo.parentInfo, and its
            // child count must be 3.
            val boite = compose.onNodeWithContentDescription("Fond comptage de doigts").fetchSemanticsNode().layoutInfo.parentInfo as SemanticsInfo
            assertEquals("seconde ${it / 2}", 3, boite.childrenInfo.size)
            compose.mainClock.advanceTimeBy(500)
        }
    }

    @Test
    fun peintureRecolleePuisBoutonsDansLOrdre() {
        // Tapping the canvas first brings up the refix dialog. "Étreinte Collante" then sets the
        // scenario state, and the torn painting must be gone.
        compose.lbOuvrir("Peinture")
        compose.lbToucher(800f, 300f)
        compose.lbAttendre("Je dois refixer cette toile correctement")
        compose.lbOk()
        compose.lbLancerSort("Étreinte Collante")
        compose.waitUntil(10_000) { compose.lbPasser(100); compose.etat().etatsScenario["peinture_doigts_tableau_recolle"] == "true" }
        compose.onNodeWithContentDescription("Tableau déchiré").assertDoesNotExist()
        // These x values are in the 1600-wide reference frame. All four buttons sit at y = 65, and
        // each tap is followed by 200 ms of clock.
        val boutons = mapOf(1 to 532f, 2 to 757f, 3 to 929f, 4 to 1107f)
        listOf(2, 1, 4, 3).forEach { compose.lbToucher(boutons.getValue(it), 65f); compose.lbPasser(200) }
        assertEquals(R.raw.video_porte_secrete_mur_peinture_doigts, compose.lbFinirVideo())
        compose.lbAttendre("Pages 52 à 57 débloquées !")
        compose.lbSucces("Lire sur les doigts")
        compose.attendreEtat("tableau_doigts_ouvert", "true")
    }

    /**
     * The order 1, 2, 3, 4 is wrong. Even after 3 more seconds of clock, no video overlay appears
     * and the state stays unset.
     */
    @Test
    fun peintureMauvaisOrdreSansEffet() {
        compose.lbOuvrir("Peinture")
        val boutons = mapOf(1 to 532f, 2 to 757f, 3 to 929f, 4 to 1107f)
        listOf(1, 2, 3, 4).forEach { compose.lbToucher(boutons.getValue(it), 65f); compose.lbPasser(200) }
        compose.lbPasser(3000)
        assertEquals(null, compose.activity.viewModel.videoOverlay.value)
        assertEquals(null, compose.etat().etatsScenario["tableau_doigts_ouvert"])
    }

    /** Puts the device clock's zone so that local time now is `jour` at hh:mm. */
    private fun regler(jour: Int, hh: Int, mm: Int) {
        // Builds the zone offset that makes local time equal the target. `cible` starts from the
        // same UTC instant with only the hour and minute replaced, so its seconds and milliseconds
        // stay in place.
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        val cible = (utc.clone() as Calendar).apply { set(Calendar.HOUR_OF_DAY, hh); set(Calendar.MINUTE, mm) }
        // Moves forward one day at a time until the weekday matches, which takes at most six
        // steps.
        while (cible.get(Calendar.DAY_OF_WEEK) != jour) cible.add(Calendar.DAY_OF_MONTH, 1)
        var ecart = cible.timeInMillis - utc.timeInMillis
        // A gap of more than 3 days loses a week, so the offset lies between about −4 and +3 days
        // and fits in an Int. Example: now is Monday 08:00 UTC and the target is Saturday 18:15.
        // The gap is 5 d 10 h 15 min, which becomes −1 d 13 h 45 min, and UTC plus that offset is
        // Saturday 18:15.
        if (ecart > 3 * 86_400_000L) ecart -= 7 * 86_400_000L
        // The gap becomes the raw offset of a zone with ID "Maree", so local time = UTC + ecart =
        // the target time.
        TimeZone.setDefault(SimpleTimeZone(ecart.toInt(), "Maree"))
    }

    @Test
    fun plageMareeHauteHorsDeLaFenetre() {
        // At this time the beach tap must give the high-tide message. A tap on the island then
        // says it is out of reach, and the discovery state stays unset.
        regler(Calendar.MONDAY, 10, 0)
        compose.lbOuvrir("Plage de l'île")
        compose.lbToucher(900f, 300f)
        compose.lbAttendre("C'est marée haute on dirait.")
        compose.lbOk()
        compose.lbToucher(1000f, 140f)
        compose.lbAttendre("Comment atteindre cette île ? C'est bien trop loin pour y aller à la nage.")
        assertEquals(null, compose.etat().etatsScenario["marree_basse_decouverte_ile_savoir"])
    }

    @Test
    fun plageMareeBasseLeSamediA18h15() {
        // At this time, opening the place alone unlocks the pages, grants the success and sets the
        // discovery state.
        regler(Calendar.SATURDAY, 18, 15)
        compose.lbOuvrir("Plage de l'île")
        compose.lbAttendre("Pages 50 à 51 débloquées !")
        compose.lbSucces("Ouverture marine")
        compose.attendreEtat("marree_basse_decouverte_ile_savoir", "true")
    }

    @Test
    fun postItDonneLeSortDuBureauEtLOuvre() {
        // Tapping the note shows its text and teaches the spell. After "Ok", the book is opened
        // from its icon, so lbLancerSort runs with bouton = false.
        compose.lbOuvrir("Post-it")
        compose.lbToucher(600f, 300f)
        compose.lbAttendre("21h - Bureau de Maître De Mornay", substring = true)
        compose.waitUntil(10_000) { compose.etat().sortilegesConnus.any { it.nom == "Sort d'ouverture du bureau" } }
        compose.lbOk()
        compose.onNodeWithContentDescription("Sortilèges").performClick()
        compose.lbLancerSort("Sort d'ouverture du bureau", bouton = false)
        compose.lbAttendre("Pages 1 à 7 débloquées !")
        compose.lbSucces("Bon début")
        compose.attendreEtat("debut_bd", "true")
    }

    @Test
    fun telepheriqueEnergieDeuxPorteFermeeLevierLeDemarre() {
        // Each tap at the same point raises niveauEnergie by one, and the test waits for 1 and
        // then for 2. The dashboard is then opened without going home: Back returns to the places
        // list.
        compose.lbOuvrir("Alimentation du téléphérique")
        val vm = compose.activity.viewModel
        compose.lbToucher(866f, 302f)
        compose.waitUntil(10_000) { compose.lbPasser(100); vm.niveauEnergie.value == 1 }
        compose.lbToucher(866f, 302f)
        compose.waitUntil(10_000) { compose.lbPasser(100); vm.niveauEnergie.value == 2 }
        compose.lbOuvrir("Tableau de bord du téléphérique", accueil = false)
        // The first tap closes the cabin door. After "Ok", the tap at (1100, 400) starts the
        // cable-car clip.
        compose.lbToucher(400f, 270f)
        compose.lbAttendre("J'ai fermé la porte de la télécabine")
        compose.lbOk()
        compose.lbToucher(1100f, 400f)
        assertEquals(R.raw.video_telepherique, compose.lbFinirVideo())
        compose.lbAttendre("Pages 22 à 25 débloquées !", substring = true)
        compose.attendreEtat("deja_passe_telepherique", "true")
    }

    @Test
    fun tiroirCodeHBOuvreLeTiroirEtDonneLeDossier() {
        // Two tap points share one x in the reference frame, one above the other.
        compose.lbOuvrir("Tiroir de la cache de Justin")
        val h = 690f to 422f
        val b = 690f to 504f
        // Une erreur (H B B) fait repartir la séquence du début
        listOf(h, b, b).forEach { compose.lbToucher(it.first, it.second); compose.lbPasser(200) }
        "HBHHHBBH".forEach { val p = if (it == 'H') h else b; compose.lbToucher(p.first, p.second); compose.lbPasser(200) }
        // Ending the clip must open the drawer in the scenario and show the folder. Tapping the
        // folder adds its document and marks it as taken.
        assertEquals(R.raw.video_ouverture_tiroir, compose.lbFinirVideo())
        compose.waitUntil(10_000) { compose.lbPasser(100); compose.etat().etatsScenario["is_tiroir_justin_ouvert"] == "true" }
        compose.waitUntil(10_000) { compose.lbPasser(100); compose.onAllNodes(hasContentDescription("Dossier dans le tiroir")).fetchSemanticsNodes().isNotEmpty() }
        compose.lbToucher(750f, 400f)
        compose.waitUntil(10_000) { compose.lbPasser(100); compose.etat().documentsPossedes.any { it.nom == "Topim et l'incident du Trou bleu" } }
        compose.attendreEtat("is_tiroir_justin_dossier_deja_pris", "true")
    }
}

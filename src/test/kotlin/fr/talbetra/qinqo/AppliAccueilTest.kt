/*
 * Runs the main activity under Robolectric and drives it from the home screen. Each test first
 * calls avantAccueil to seed story states and set the tutorial switch, then clicks through the UI.
 * It checks results in the view model's player state, the scenario queue or the shown texts. Most
 * checks poll with waitUntil for up to 10 s rather than reading once, so saves and dialogs that
 * follow a click or a vm call are given time to appear. Story keys are read back through etat,
 * which looks them up in etatsScenario.
 */
package fr.talbetra.qinqo

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Home screen, navigation and Back, story event queue. */
@RunWith(RobolectricTestRunner::class)
class AppliAccueilTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val regles: RuleChain = RuleChain.outerRule(Hote.Regle()).around(compose)

    /**
     * The getter reads the activity on every use, so vm is usable only once the compose rule has
     * started MainActivity.
     */
    private val vm get() = compose.activity.viewModel
    /**
     * Yields null when the player state or the key is missing, so a wait comparing it with "true"
     * keeps polling instead of failing.
     */
    private fun etat(cle: String) = vm.etatJoueur.value?.etatsScenario?.get(cle)

    /** Before the home screen: the story states given, tutorials off unless asked. */
    private fun avantAccueil(etats: Map<String, String> = emptyMap(), tutos: Boolean = false) {
        compose.refuserPlayGames()
        // When tutos is true nothing is written here, so the wait below passes only if the player
        // state already has tutorials on.
        if (!tutos) vm.toggleTutorials(false)
        if (etats.isNotEmpty()) vm.majEtatsScenario(etats)
        // With an empty map, etats.all is true, so only the tutorial flag is waited on; otherwise
        // every given key must read back its exact value.
        compose.waitUntil(10_000) {
            vm.etatJoueur.value!!.activerTutoriels == tutos && etats.all { (k, v) -> etat(k) == v }
        }
        // The home screen is reached only after the seeded state has been read back, so it is
        // composed with those states.
        compose.allerALAccueil()
    }

    /**
     * Sends Back through the activity's dispatcher on the UI thread, the same path a system Back
     * press takes.
     */
    private fun retourSysteme() = compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }

    @Test
    fun tutorielIntroPasseEstRetenu() {
        avantAccueil(tutos = true)
        compose.attendreTexte("Bienvenue, voyageur !")
        // Quitting only this tutorial records tuto_intro_passer but leaves activerTutoriels true,
        // unlike the next test where the whole switch goes off.
        compose.onNodeWithText("X").performClick()
        compose.onNodeWithText("Quitter ce tutoriel").performClick()
        compose.waitUntil(10_000) { etat("tuto_intro_passer") == "true" }
        compose.onNodeWithText("Bienvenue, voyageur !").assertDoesNotExist()
        assertTrue(vm.etatJoueur.value!!.activerTutoriels)
    }

    @Test
    fun tutorielIntroDesactiveTousLesTutoriels() {
        avantAccueil(tutos = true)
        compose.attendreTexte("Bienvenue, voyageur !")
        compose.onNodeWithText("X").performClick()
        compose.onNodeWithText("Désactiver tous les tutoriels").performClick()
        compose.waitUntil(10_000) { vm.etatJoueur.value?.activerTutoriels == false }
        compose.onNodeWithText("Bienvenue, voyageur !").assertDoesNotExist()
    }

    @Test
    fun ongletsEnteteActifsSelonLesListes() {
        avantAccueil()
        // The matcher needs both the text and a click action, so a "Lieux" label that cannot be
        // clicked does not count as an active tab.
        val lieuxCliquable = hasText("Lieux") and hasClickAction()
        assertTrue(compose.onAllNodes(lieuxCliquable).fetchSemanticsNodes().isEmpty())
        // Adding a place makes the place list non-empty, which is what turns the tab clickable.
        vm.ajouterLieuByNom("Post-it", QinqoNavController())
        compose.waitUntil(10_000) { compose.onAllNodes(lieuxCliquable).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(lieuxCliquable).performClick()
        compose.attendreTexte("Post-it")
    }

    @Test
    fun aideFaiteVoyanteObligatoireAvantLesOnglets() {
        // The help tutorial is shown once the Breach is passed; passing it makes the seer's visit
        // mandatory before the header tabs.
        avantAccueil(mapOf("is_la_breche_passee" to "true", "tuto_intro_passer" to "true"), tutos = true)
        vm.ajouterLieuByNom("Post-it", QinqoNavController())
        // Waits for the help tutorial's "X" close button, which appears once the Breach and intro
        // states are seeded.
        compose.waitUntil(10_000) { compose.onAllNodesWithText("X").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithText("X").performClick()
        compose.onNodeWithText("Quitter ce tutoriel").performClick()
        compose.waitUntil(10_000) { etat(CLE_TUTO_AIDE_PASSER_TEST) == "true" }
        // The tab becomes clickable, but clicking it keeps the player home while the seer's visit
        // is still pending.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Lieux") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText("Lieux") and hasClickAction()).performClick()
        compose.waitForIdle()
        // Still home, with the seer hint shown instead.
        compose.attendreTexte("La voyante")
        compose.onNodeWithText("Examiner une case").assertExists()
        Thread.sleep(1_600) // a tutorial's first step takes taps after 1.5 s
        compose.onNodeWithText("La voyante").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("La voyante").fetchSemanticsNodes().isEmpty() }
        // The help menu leads to the seer, whose visit lifts the block.
        compose.onNodeWithContentDescription("Aide").performClick()
        compose.onNodeWithText("Voyante").performClick()
        compose.waitUntil(10_000) { etat(fr.talbetra.qinqo.composables.CLE_VOYANTE_DEJA_VISITEE) == "true" }
    }

    @Test
    fun popupNotesBdVueUneFois() {
        // Seeding is_moitiee_jeu makes the home screen open the comic review popup; after OK, its
        // key is saved and the popup does not come back.
        avantAccueil(mapOf("is_moitiee_jeu" to "true"))
        compose.attendreTexte("Donne ton avis sur la BD")
        compose.onNodeWithText("OK").performClick()
        compose.waitUntil(10_000) { etat("notes_bd_affichees_accueil_complete_moitie") == "true" }
        compose.onNodeWithText("Donne ton avis sur la BD").assertDoesNotExist()
    }

    @Test
    fun retourDepuisParametresPuisQuitterAccueil() {
        avantAccueil()
        compose.onNodeWithText("Paramètres").performClick()
        compose.attendreTexte("Démarrer le mode guidé")
        compose.onNodeWithContentDescription("Retour").performClick()
        compose.attendreTexte("Examiner une case")
        // The first Back asks whether to quit and "Non" keeps the activity alive; the second Back
        // is answered "Oui", which finishes it.
        retourSysteme()
        compose.attendreTexte("Quitter le jeu ?")
        compose.onNodeWithText("Non").performClick()
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Quitter le jeu ?").fetchSemanticsNodes().isEmpty() }
        assertFalse(compose.activity.isFinishing)
        retourSysteme()
        compose.attendreTexte("Quitter le jeu ?")
        compose.onNodeWithText("Oui").performClick()
        compose.waitUntil(5_000) { compose.activity.isFinishing }
    }

    @Test
    fun fileDesEvenementsDuRecit() {
        avantAccueil()
        // A toast, an alert and a confirmation are queued in that order; the toast is no dialog,
        // so the alert is the first text waited for.
        vm.triggerScenario("TOAST", "Un toast")
        vm.triggerScenario("ALERTE", "Une alerte")
        // onOui queues another alert, so "Choisi : oui" shows only after the confirmation is
        // answered.
        vm.triggerScenarioConfirmation(message = "Continuer ?", onOui = { vm.triggerScenario("ALERTE", "Choisi : oui") }, onNon = {})
        compose.attendreTexte("Une alerte")
        assertEquals("Un toast", ShadowToast.getTextOfLatestToast())
        compose.onNodeWithText("Ok").performClick()
        compose.attendreTexte("Continuer ?")
        compose.onNodeWithText("Oui").performClick()
        compose.attendreTexte("Choisi : oui")
        compose.onNodeWithText("Ok").performClick()
        compose.waitUntil(5_000) { vm.scenarioQueue.value.isEmpty() }
        // A page alert, then a tutorial overlay, each closed by the player.
        vm.triggerScenario("ALERTE_PAGE", "Pages 3 à 5 débloquées !", "3")
        compose.attendreTexte("Pages 3 à 5 débloquées !")
        compose.onNodeWithText("Ok").performClick()
        vm.triggerScenario("TUTO", "Un conseil du récit")
        compose.attendreTexte("Un conseil du récit")
        // While the tutorial text is displayed, its event still counts in the queue, and the test
        // ends without closing it.
        compose.waitUntil(5_000) { vm.scenarioQueue.value.size == 1 }
    }
}

/**
 * File-private alias of the help tutorial's key, so the test can read it back through etat.
 */
private const val CLE_TUTO_AIDE_PASSER_TEST = fr.talbetra.qinqo.composables.CLE_TUTO_AIDE_PASSER

/*
 * Drives the main activity under Robolectric through the settings screen and checks that each
 * control changes the player state exposed by the view model, that a saved state reads back from a
 * fresh data store and survives recreation, and that usage statistics stop being queued after
 * opting out. Saves complete asynchronously, so every check polls with waitUntil rather than
 * asserting at once. The sliders and switches are found by their index in semantics order, so the
 * tests depend on the order of controls on the screen.
 */
package fr.talbetra.qinqo

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import fr.talbetra.qinqo.data.MessagePersonnage
import fr.talbetra.qinqo.data.Reconnaissables
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoDataStore
import fr.talbetra.qinqo.ui.interactivite.StatsQueue
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.launch
import androidx.lifecycle.viewModelScope
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Save and restore, settings, usage statistics. */
@RunWith(RobolectricTestRunner::class)
class AppliParametresTest {
    /**
     * Not annotated itself: it runs only through the chain below, which fixes its order relative
     * to Hote.Regle.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    /**
     * The outer rule's setup runs before the activity is launched and its teardown after the
     * compose rule has finished.
     */
    @get:Rule
    val regles: RuleChain = RuleChain.outerRule(Hote.Regle()).around(compose)

    /**
     * A getter, so each use reads the current activity; after the recreation in etatJoueurRelu it
     * returns the new activity's view model.
     */
    private val vm get() = compose.activity.viewModel
    private val contexte get() = ApplicationProvider.getApplicationContext<Context>()

    /**
     * Marks the intro as passed, waits until etatJoueur shows the flag, and only then navigates,
     * so home is reached with the flag already set; the guided-mode text is the sign that the
     * settings screen is displayed.
     */
    private fun versParametres() {
        compose.refuserPlayGames()
        vm.majEtatsScenario(mapOf("tuto_intro_passer" to "true"))
        compose.waitUntil(10_000) { vm.etatJoueur.value?.etatsScenario?.get("tuto_intro_passer") == "true" }
        compose.allerALAccueil()
        compose.onNodeWithText("Paramètres").performClick()
        compose.attendreTexte("Démarrer le mode guidé")
    }

    /**
     * n counts every node exposing SetProgress, in semantics order; the value goes through the
     * slider's own SetProgress action, so it is a slider position, not the stored unit (see the
     * delay sliders below).
     */
    private fun curseur(n: Int, valeur: Float) {
        compose.waitForIdle()
        val curseurs = compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress))
        curseurs[n].performSemanticsAction(SemanticsActions.SetProgress) { it(valeur) }
    }

    /**
     * The index counts all toggleable nodes; scrolling first brings switches below the fold on
     * screen before the click.
     */
    private fun interrupteur(n: Int) {
        compose.waitForIdle()
        compose.onAllNodes(isToggleable())[n].performScrollTo().performClick()
    }

    @Test
    fun reglagesEnregistres() {
        versParametres()
        curseur(0, 0.3f)
        compose.waitUntil(10_000) { vm.etatJoueur.value!!.volumeMusique == 0.3f }
        // Narration, statistics, quick sleep, music on screen off: each switch tapped twice.
        val lus = listOf<(EtatJoueur) -> Boolean>({ it.activerNarration }, { it.envoyerDonneesUtilisationAnonymement }, { it.quickSleepEnabled }, { it.continueMusicOnScreenOff })
        // Switch i + 1 matches reader i. Each switch is read before the tap and the wait needs the
        // value to change, so two taps flip it and flip it back, leaving it as it started.
        lus.forEachIndexed { i, lu ->
            repeat(2) { val avant = lu(compose.etat()); interrupteur(i + 1); compose.waitUntil(10_000) { lu(compose.etat()) != avant } }
        }
        // Sliders 3 and 4 map position to seconds: 0.5 gives 110 s and 0 gives 10 s. The second
        // pair is also a distinct value, so each wait needs a fresh change.
        for ((pos, s) in listOf(0.5f to 110, 0f to 10)) {
            curseur(3, pos)
            compose.waitUntil(10_000) { compose.etat().immobilityDelaySeconds == s }
            curseur(4, pos)
            compose.waitUntil(10_000) { compose.etat().documentImmobilityDelaySeconds == s }
        }
        // The documents' text size typed digit by digit: "0" and "0." lie outside 0.5..2.5 and change nothing.
        val taille = compose.onNodeWithContentDescription("Taille du texte dans les documents").performScrollTo()
        // Cleared first so the typed digits do not append to the current value.
        taille.performTextClearance()
        "0.8".forEach { taille.performTextInput(it.toString()) }
        compose.waitUntil(10_000) { compose.etat().tailleTexteDocuments == 0.8f }
        // Each skip waits for the current track's name to differ from the one read before the tap;
        // a null name before counts as changed once a track is reported.
        repeat(2) {
            val avant = vm.jukebox.getInfosMusiqueCourante()?.nom
            compose.onNodeWithText("Passer la musique").performScrollTo().performClick()
            compose.waitUntil(10_000) { vm.jukebox.getInfosMusiqueCourante()?.nom != avant }
        }
        // Tutorials off, then on with the reset: home shows them again.
        interrupteur(5)
        // Waits for the first tap to take effect before the second tap, which turns tutorials back
        // on.
        compose.waitUntil(10_000) { !compose.etat().activerTutoriels }
        interrupteur(5)
        compose.onNodeWithText("Réinitialiser").performClick()
        // The reset sets tuto_intro_passer back to "false", which is why home shows the intro
        // again after Back.
        compose.attendreEtat("tuto_intro_passer", "false")
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.attendreTexte("Bienvenue, voyageur !")
    }

    @Test
    fun memoireDesPersonnagesVidee() {
        // The message is added only once the player state is loaded.
        compose.waitUntil(10_000) { vm.etatJoueur.value != null }
        vm.ajouterMessageConversation(Reconnaissables.personnages.first(), MessagePersonnage("user", "Bonjour"))
        compose.waitUntil(10_000) { compose.etat().conversationsPersonnages.isNotEmpty() }
        versParametres()
        compose.onNodeWithText("Vider la mémoire des personnages").performScrollTo().performClick()
        compose.waitUntil(10_000) { compose.etat().conversationsPersonnages.isEmpty() }
    }

    @Test
    fun patchRouillaudeDonneLesPages() {
        versParametres()
        val pages = listOf("Pages arrachées du carnet", "Mot de Félicien")
        // Precondition: neither page is owned before the patch.
        assertTrue(compose.etat().documentsPossedes.none { it.nom in pages })
        // The toast follows the save: after the second one, each page is still owned once.
        repeat(2) {
            // The toast count is taken before each tap, so the wait sees a new toast even when its
            // text equals the previous one.
            val toasts = ShadowToast.shownToastCount()
            compose.onNodeWithText("Patch Rouillaude : donner les pages").performScrollTo().performClick()
            compose.attendreEtat("rouillaude_pages_remises", "true")
            compose.waitUntil(10_000) { ShadowToast.shownToastCount() > toasts }
            assertEquals("Patch Rouillaude appliqué", ShadowToast.getTextOfLatestToast())
            // pages.map { 1 } is [1, 1]: after each tap, each page is owned exactly once, so the
            // second application adds no duplicate.
            assertEquals(pages.map { 1 }, pages.map { n -> compose.etat().documentsPossedes.count { it.nom == n } })
        }
    }

    @Test
    fun modeGuideRelanceLesTutoriels() {
        versParametres()
        compose.onNodeWithText("Démarrer le mode guidé").performScrollTo().performClick()
        // The guided mode sets the same flag that versParametres set to "true" back to "false", so
        // the tutorial and intro texts appear again.
        compose.waitUntil(10_000) { vm.etatJoueur.value!!.etatsScenario["tuto_intro_passer"] == "false" }
        compose.attendreTexte("Examiner une case")
        compose.attendreTexte("Bienvenue, voyageur !")
    }

    @Test
    fun playGamesDepuisLesParametresRefuse() {
        versParametres()
        compose.onNodeWithText("Se connecter à Google Play Jeux").performScrollTo().performClick()
        compose.waitForIdle()
        // Under Robolectric the sign-in from settings does not succeed; the test expects the
        // cancel toast and no authentication.
        compose.waitUntil(10_000) { ShadowToast.showedToast("Connexion Google Play Jeux annulée ou impossible") }
        assertFalse(vm.isPlayGamesAuthenticated)
    }

    @Test
    fun etatJoueurRelu() {
        // No frame runs until the state is saved, so the launch sees the saved state. It is saved in
        // the view model's scope, not by blocking the main thread: a save queued before it runs its
        // transform on the main thread.
        compose.mainClock.autoAdvance = false
        // The save below transforms the loaded state, so it waits for the first state to exist.
        compose.waitUntil(10_000) { vm.etatJoueur.value != null }
        vm.viewModelScope.launch {
            // The transform copies the current state; etatsScenario adds version_qinqo to the
            // existing map instead of replacing it.
            vm.qinqoDataStore.saveEtatJoueur {
                it.copy(
                    volumeMusique = 0.25f, volumeVoix = 0.5f, activerNarration = true, vitesseNarrateur = 1.25f,
                    activerValidateurTraduction = false, quickSleepEnabled = false, inactivityDelaySeconds = 30,
                    immobilityDelaySeconds = 40, documentImmobilityDelaySeconds = 200, tailleTexteDocuments = 1.5f,
                    continueMusicOnScreenOff = true, isBetaTesteur = true, activerTutoriels = false,
                    pseudoDedicace = "Lou", envoyerDonneesUtilisationAnonymement = false,
                    etatsScenario = it.etatsScenario + ("version_qinqo" to "complete")
                )
            }
        }
        // Each poll idles the main looper for 100 ms so the coroutine resumes and the save
        // finishes; "Lou" in the view model's state shows the transform has run.
        compose.waitUntil(10_000) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); vm.etatJoueur.value?.pseudoDedicace == "Lou" }
        // Automatic advance is restored before reading back and recreating the activity.
        compose.mainClock.autoAdvance = true
        // Reads the first emission through a new QinqoDataStore on the application context, apart
        // from the view model's instance.
        val relu = runBlocking { QinqoDataStore(contexte).getEtatJoueur().first() }
        assertEquals(0.25f, relu.volumeMusique)
        assertEquals(0.5f, relu.volumeVoix)
        assertTrue(relu.activerNarration)
        assertEquals(1.25f, relu.vitesseNarrateur)
        assertFalse(relu.activerValidateurTraduction)
        assertFalse(relu.quickSleepEnabled)
        // The three delays are compared as one list so a failure shows all of them at once.
        assertEquals(listOf(30, 40, 200), listOf(relu.inactivityDelaySeconds, relu.immobilityDelaySeconds, relu.documentImmobilityDelaySeconds))
        assertEquals(1.5f, relu.tailleTexteDocuments)
        assertTrue(relu.continueMusicOnScreenOff)
        assertTrue(relu.isBetaTesteur)
        assertFalse(relu.activerTutoriels)
        assertEquals("Lou", relu.pseudoDedicace)
        assertFalse(relu.envoyerDonneesUtilisationAnonymement)
        assertEquals("complete", relu.etatsScenario["version_qinqo"])
        // Restored on a recreated activity: the home screen, not the version choice.
        compose.activityRule.scenario.recreate()
        compose.attendreTexte("Paramètres")
        // version_qinqo is "complete" in the restored state, so the version-choice question is not
        // shown.
        compose.onNodeWithText("Oui, je possède la version complète").assertDoesNotExist()
    }

    @Test
    fun statistiquesEnvoyeesParLeTravailleur() {
        // At launch the player id is fetched, then "Lancement de Qinqo" is queued and flushed by
        // the StatFlushWorker to the stats endpoint.
        compose.waitUntil(20_000) { Hote.requetes().any { "ajouter_stat_utilisation.php?id_bd=1" in it } }
        // An empty first batch of up to 50 entries means the worker has flushed the queue.
        compose.waitUntil(20_000) { runBlocking { StatsQueue.peekBatch(contexte, 50) }.isEmpty() }
        // Opted out: nothing more is queued.
        vm.setEnvoyerDonneesUtilisationAnonymement(false)
        compose.waitUntil(10_000) { vm.etatJoueur.value?.envoyerDonneesUtilisationAnonymement == false }
        fr.talbetra.qinqo.ui.interactivite.StatLogger.log("test", "apres refus", 5)
        // A fixed pause, since the check is that nothing arrives: a poll could not tell a late
        // entry from none.
        Thread.sleep(300)
        // No queued entry may contain the label logged after opting out.
        assertTrue(runBlocking { StatsQueue.peekBatch(contexte, 50) }.none { "apres refus" in it.toString() })
    }
}

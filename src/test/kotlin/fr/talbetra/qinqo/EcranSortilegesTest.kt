/*
 * Checks the spell invocation screen in two ways: writing a formula after refusing the microphone,
 * and dictating one at a place through Robolectric's speech recognizer. The helpers are called in
 * order: accueilAvecSortilege reaches the home screen and teaches a spell through the view model,
 * invoquerDepuisLAccueil opens the spell book and its invocation screen, fermerTutoriel dismisses
 * the tutorial when it is shown, and ecrire types a formula and launches it. Results are read both
 * from screen texts and from the view model's sortilegeEffect, isRouilleEnlevee and uiState. The
 * same formula is expected to act at the grille place and to fail with the spell's rust message
 * anywhere else.
 */
package fr.talbetra.qinqo

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.content.pm.PackageManager
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(RobolectricTestRunner::class)
class EcranSortilegesTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val regles: RuleChain = RuleChain.outerRule(Hote.Regle()).around(compose)

    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * Typed exactly as written. The dictation test instead sends a lowercase copy without
     * punctuation and still expects the effect.
     */
    private val forgeron = "Par ce vers que je murmure, Le fer perd toutes ses blessures."


    /** Home screen, with the spell the story would have taught the player. */
    private fun accueilAvecSortilege(nom: String) {
        compose.accueilSansInvite()
        // A new QinqoNavController is passed rather than the activity's. The spell is only visible
        // once etatJoueur emits again, hence the wait that follows.
        compose.runOnUiThread { compose.activity.viewModel.ajouterSortilegeByNom(nom, QinqoNavController()) }
        compose.waitUntil(10_000) { compose.etat().sortilegesConnus.any { it.nom == nom } }
    }

    /** From the home screen's "Sortilèges" button, the spell book, then its invocation screen. */
    private fun invoquerDepuisLAccueil() {
        compose.onNodeWithText("Sortilèges").performClick()
        // Seeing the spell's name in the book confirms the learned spell is listed before the
        // invocation is opened.
        compose.attendreTexte("Prière du Forgeron")
        compose.onNodeWithText("Invoquer un sortilège").performClick()
        // This button's text marks the invocation screen as loaded.
        compose.attendreTexte("Passer en écriture manuelle")
        fermerTutoriel()
    }

    /** The invocation's tutorial, closed by its "X" as a player does. */
    private fun fermerTutoriel() {
        compose.waitForIdle()
        // The tutorial is closed only when an "X" is on screen; the first match is tapped, then
        // the quit choice confirms it.
        if (compose.onAllNodesWithText("X").fetchSemanticsNodes().isNotEmpty()) {
            compose.onAllNodesWithText("X")[0].performClick()
            compose.onNodeWithText("Quitter ce tutoriel").performClick()
            compose.waitForIdle()
        }
    }

    private fun ecrire(formule: String) {
        // onNode expects exactly one text field, which the invocation screen has once manual
        // writing is on.
        compose.onNode(hasSetTextAction()).performTextInput(formule)
        compose.onNodeWithText("Lancer le sortilège").performClick()
        compose.waitForIdle()
    }

    @Test
    fun livreDeSortilegesPuisFormuleEcriteSansEffetALAccueil() {
        accueilAvecSortilege("Prière du Forgeron")
        invoquerDepuisLAccueil()
        // Dictation with the microphone refused: the manual writing is offered
        compose.onNodeWithContentDescription("Invoquer un sortilège").performClick()
        val demande = shadowOf(compose.activity).lastRequestedPermission
        assertTrue(Manifest.permission.RECORD_AUDIO in demande.requestedPermissions)
        compose.runOnUiThread {
            compose.activity.onRequestPermissionsResult(demande.requestCode, demande.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        compose.attendreTexte("Rester en dictée vocale")
        // The same text is also on the screen behind the dialog, so the matcher keeps only the
        // button inside the dialog.
        compose.onNode(hasText("Passer en écriture manuelle") and hasAnyAncestor(isDialog())).performClick()
        // An unknown formula: failure sound and "??"
        ecrire("Abracadabra")
        compose.attendreTexte("??")
        // The known spell at no place that it suits: no effect, and the spell's own failure message
        compose.onNode(hasSetTextAction()).performTextClearance()
        ecrire(forgeron)
        compose.attendreTexte("Ce sort ne marche que sur la rouille.")
        // sortilegeEffect may be null or false; comparing with true accepts both as "no effect".
        assertFalse(compose.activity.viewModel.sortilegeEffect.value == true)
    }

    @Test
    fun formuleDicteeAuLieuPuisPlusDeLieuApresLeRetour() {
        // The permission is granted and a RecognitionService is made resolvable, so the recognizer
        // lookup finds a service and dictation starts without a dialog.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val service = ResolveInfo().apply {
            serviceInfo = ServiceInfo().apply { packageName = "com.exemple.voix"; name = "com.exemple.voix.Service" }
        }
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(RecognitionService.SERVICE_INTERFACE), service)
        accueilAvecSortilege("Prière du Forgeron")
        compose.runOnUiThread { compose.activity.viewModel.ajouterLieuByNom("Code de la grille", QinqoNavController()) }
        compose.waitUntil(10_000) { compose.etat().lieuxAccessibles.any { it.nom == "Code de la grille" } }
        // Only the clickable "Lieux" node is tapped, since the same text can appear elsewhere
        // without a click action.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText("Lieux") and hasClickAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasText("Lieux") and hasClickAction()).performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("Code de la grille")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Code de la grille").performClick()
        compose.attendreTexte("Sortilèges")

        // The place's spell book, its invocation, and the formula spoken to the medallion
        compose.onNodeWithText("Sortilèges").performClick()
        compose.onNodeWithText("Invoquer un sortilège").performClick()
        fermerTutoriel()
        compose.onNodeWithContentDescription("Invoquer un sortilège").performClick()
        compose.waitForIdle()
        // This is the recognizer created by the microphone tap. It reports ready, then one
        // recognized phrase under RESULTS_RECOGNITION.
        val reconnaissance = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        reconnaissance.triggerOnReadyForSpeech(Bundle())
        reconnaissance.triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("par ce vers que je murmure le fer perd toutes ses blessures"))
        })
        compose.waitForIdle()
        // sortilegeEffect holds a nullable value, so it is compared with true rather than asserted
        // directly.
        assertEquals(true, compose.activity.viewModel.sortilegeEffect.value)
        assertTrue(compose.activity.viewModel.isRouilleEnlevee.value)

        // Back home, the same spell no longer acts at the place left
        repeat(6) {
            // Up to six back presses, stopping once the home button is visible. return@repeat only
            // skips the press, so the remaining rounds just re-check.
            if (compose.onAllNodesWithText("Examiner une case").fetchSemanticsNodes().isNotEmpty()) return@repeat
            compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
            compose.waitForIdle()
        }
        assertEquals(null, compose.activity.viewModel.uiState.value.nomLieuCourant)
        // The rust flag is reset so that a true value afterwards could only come from the second
        // invocation.
        compose.runOnUiThread { compose.activity.viewModel.isRouilleEnlevee.value = false }
        invoquerDepuisLAccueil()
        // With the microphone already granted, no refusal dialog appears, so the screen's own
        // button switches to manual writing.
        compose.onNodeWithText("Passer en écriture manuelle").performClick()
        ecrire(forgeron)
        compose.attendreTexte("Ce sort ne marche que sur la rouille.")
        assertFalse(compose.activity.viewModel.isRouilleEnlevee.value)
    }
}

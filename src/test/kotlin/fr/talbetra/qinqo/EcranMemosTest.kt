package fr.talbetra.qinqo

import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.longClick
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The home screen, past the first start's version choice and the launch's Play Games prompt (declined). */
internal fun AndroidComposeTestRule<*, *>.accueilSansInvite() {
    // Tutorials off, as a player who has seen them: the home tutorial would cover the buttons.
    (activity as MainActivity).viewModel.toggleTutorials(false)
    allerALAccueil()
    val invite = "Veux-tu connecter Google Play Jeux pour synchroniser tes succès ?"
    try {
        waitUntil(3_000) { onAllNodesWithText(invite).fetchSemanticsNodes().isNotEmpty() }
        onNodeWithText("Non").performClick()
        waitUntil(3_000) { onAllNodesWithText(invite).fetchSemanticsNodes().isEmpty() }
    } catch (e: ComposeTimeoutException) {
        // No prompt at this start
    }
}

@RunWith(RobolectricTestRunner::class)
class EcranMemosTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val regles: RuleChain = RuleChain.outerRule(Hote.Regle()).around(compose)

    private fun notes() = compose.etat().mesNotes

    private fun retour() {
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitForIdle()
    }

    @Test
    fun memoAjouteModifiePuisSupprime() {
        compose.accueilSansInvite()
        compose.onNodeWithText("Mémos").performClick()
        compose.attendreTexte("Aucun mémo. Ajoutez votre premier mémo.")

        // The add button opens a new memo in the editor
        compose.onNodeWithText("Ajouter").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 2 }
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Courses")
        // Saved shortly after each entry
        compose.waitUntil(10_000) { notes().singleOrNull()?.titre == "Courses" }
        compose.onAllNodes(hasSetTextAction())[1].performTextReplacement("Pain, sel")
        compose.waitUntil(10_000) { notes().singleOrNull()?.let { it.titre == "Courses" && it.contenu == "Pain, sel" } == true }
        retour()
        compose.attendreTexte("Courses")

        // Edited: the list shows the new title
        compose.onNodeWithText("Courses").performClick()
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size == 2 }
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("Courses du marché")
        compose.waitUntil(10_000) { notes().singleOrNull()?.titre == "Courses du marché" }
        retour()
        compose.attendreTexte("Courses du marché")
        assertEquals(1, notes().size)

        // Long press, then the dialog's confirmation: the memo is gone
        compose.onNodeWithText("Courses du marché").performTouchInput { longClick() }
        compose.toucher("Supprimer")
        compose.attendreTexte("Aucun mémo. Ajoutez votre premier mémo.")
        compose.waitUntil(10_000) { notes().isEmpty() }
    }
}

/*
 * Shared helpers for the Contenu* tests: a JUnit rule that resets the catalogue symbols, and
 * extensions on the Compose test rule that walk a new player to the home screen, tap nodes found
 * by their text, find a classic View in the activity's hierarchy and list the texts on screen.
 * Each tap helper first waits for its text, and it waits for idle after the click, so the next
 * check sees the screen after recomposition.
 */
package fr.talbetra.qinqo

import android.content.Context
import android.provider.Settings
import org.robolectric.shadows.ShadowApplication
import org.robolectric.shadows.ShadowMediaPlayer
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ApplicationProvider
import fr.talbetra.qinqo.data.Reconnaissables
import fr.talbetra.qinqo.ui.interactivite.dataStore
import fr.talbetra.qinqo.ui.interactivite.statsDataStore
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource

/**
 * A new player for each test of the Contenu* files, beyond Hote.preparer's first start: the catalogue
 * symbols, on which a load writes the player's translations, are put back to their first values.
 */
class ContenuEtatNeuf : ExternalResource() {
    override fun before() {
        // In every chain this rule sits inside Hote.Regle and outside the compose rule, so it runs
        // before the activity starts. The symbols are held by the Reconnaissables object, so
        // without this reset the values written in one test would carry into the next.
        Reconnaissables.symboles.forEach { it.traductionJoueur = "?"; it.couleur = 1 }
    }
}

/** A new player: the first start's version choice, then the home screen. */
fun AndroidComposeTestRule<*, *>.accueil() {
    attendreTexte("Veux-tu connecter Google Play Jeux pour synchroniser tes succès ?")
    // Answers Non to the first-start sync prompt, then waits for the prompt to be gone.
    onNodeWithText("Non").performClick()
    waitUntil(5_000) { onAllNodesWithText("Veux-tu connecter Google Play Jeux", true).fetchSemanticsNodes().isEmpty() }
    val vm = (activity as MainActivity).viewModel
    // Taps the full-version answer whenever it is shown, and keeps polling until version_qinqo
    // reads complete in the player state.
    waitUntil(15_000) {
        if (onAllNodesWithText("Oui, je possède la version complète").fetchSemanticsNodes().isNotEmpty())
            onAllNodesWithText("Oui, je possède la version complète").onFirst().performClick()
        waitForIdle()
        vm.etatJoueur.value?.etatsScenario?.get("version_qinqo") == "complete"
    }
    attendreTexte("Paramètres")
}

fun AndroidComposeTestRule<*, *>.toucher(texte: String, substring: Boolean = false) {
    // On failure the error lists the texts on screen; the first matching node is the one clicked.
    try { attendreTexte(texte, substring) } catch (e: Throwable) { throw AssertionError("« $texte » absent ; à l'écran : " + textesALEcran(), e) }
    onAllNodesWithText(texte, substring).onFirst().performClick()
    waitForIdle()
}

fun <T : View> AndroidComposeTestRule<*, *>.vueDeType(type: Class<T>): T? {
    // Depth-first search from the window's decor view: the first view of the type in child order
    // wins, and null comes back when there is none.
    fun chercher(v: View): T? = if (type.isInstance(v)) type.cast(v) else (v as? ViewGroup)?.let { g ->
        (0 until g.childCount).firstNotNullOfOrNull { chercher(g.getChildAt(it)) }
    }
    return chercher(activity.window.decorView)
}

/** A button further down a scrolled screen: scrolled into view, then tapped. */
fun AndroidComposeTestRule<*, *>.toucherPlusBas(texte: String) {
    attendreTexte(texte)
    onAllNodesWithText(texte).onFirst().performScrollTo().performClick()
    waitForIdle()
}

fun AndroidComposeTestRule<*, *>.textesALEcran(): List<String> =
    onAllNodes(androidx.compose.ui.test.SemanticsMatcher.keyIsDefined(androidx.compose.ui.semantics.SemanticsProperties.Text), useUnmergedTree = true)
        .fetchSemanticsNodes().flatMap { it.config[androidx.compose.ui.semantics.SemanticsProperties.Text].map { t -> t.text } }

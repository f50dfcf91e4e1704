/*
 * Drives the symbol dictionary. Symbols are taken from the Reconnaissables catalogue by character,
 * given to a new player through ajouterSymboles, and translated through the dialog opened by
 * tapping the symbol. The checks read both the screen and the player's own symbol objects through
 * symbole, whose traductionJoueur and couleur the dialog writes. The last test reaches the same
 * dialog from a document: the page bridge hands over a traced phrase, and the test clicks inside
 * the rendered text at the position of a link.
 */
package fr.talbetra.qinqo

import android.webkit.WebView
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.click
import androidx.compose.ui.text.TextLayoutResult
import fr.talbetra.qinqo.data.Reconnaissables
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The symbol dictionary, its filters, translations checked by similarity, Vision du Traducteur. */
@RunWith(RobolectricTestRunner::class)
class ContenuSymbolesTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val regles: RuleChain = RuleChain.outerRule(Hote.Regle()).around(ContenuEtatNeuf()).around(compose)

    private val vm get() = compose.activity.viewModel
    /**
     * Throws if the player does not know a symbol with this character.
     */
    private fun symbole(c: Char) = vm.etatJoueur.value!!.symboblesConnus.first { it.caractere == c }

    private fun accueilAvecSymboles(vararg cs: Char) {
        compose.accueil()
        vm.toggleTutorials(false)
        vm.ajouterSymboles(Reconnaissables.symboles.filter { it.caractere in cs }, QinqoNavController())
        // Waits until the player holds exactly cs.size symbols and the tutorials are off.
        compose.waitUntil(10_000) { vm.etatJoueur.value?.symboblesConnus?.size == cs.size && vm.etatJoueur.value?.activerTutoriels == false }
    }

    /** Confirmed with the Valider button, or with a hardware keyboard's Enter key. */
    private fun traduire(c: Char, texte: String, entree: Boolean = false) {
        compose.toucher(c.toString())
        compose.attendreTexte("Traduction du symbole")
        // With empty text nothing is typed, so the field keeps whatever it had.
        if (texte.isNotEmpty()) compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput(texte)
        if (entree) compose.onAllNodes(hasSetTextAction()).onFirst().performKeyInput { pressKey(Key.Enter) }
        else compose.toucher("Valider")
        // Done once the dialog's title has left the screen.
        compose.waitUntil(5_000) { compose.onAllNodesWithText("Traduction du symbole").fetchSemanticsNodes().isEmpty() }
    }

    private fun filtre(nom: String) {
        compose.onAllNodesWithContentDescription("Filtrer les symboles").onFirst().performClick()
        compose.toucher(nom)
    }

    /**
     * True when any node shows exactly this character as its text.
     */
    private fun visible(c: Char) = compose.onAllNodesWithText(c.toString()).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun dictionnaireTraductionJugeeParSimilariteEtFiltres() {
        accueilAvecSymboles('0', '1', '2')
        compose.toucher("Symboles")
        // A synonym is close enough: the main translation is stored, in green (0).
        traduire('0', "individu")
        compose.waitUntil(5_000) { symbole('0').traductionJoueur == "homme" && symbole('0').couleur == 0 }
        compose.attendreTexte("homme")
        // A wrong word is kept as typed with its colour, also when Enter confirms it; an empty one becomes "?".
        traduire('1', "chaise", entree = true)
        compose.waitUntil(5_000) { symbole('1').traductionJoueur == "chaise" && symbole('1').couleur == 1 }
        traduire('2', "")
        // An empty entry is stored as "?".
        compose.waitUntil(5_000) { symbole('2').traductionJoueur == "?" }

        // Bien traduits keeps only '0'; Non traduits keeps the wrong '1' and the empty '2'; Rouge
        // matches none of the three here.
        filtre("Bien traduits")
        compose.waitUntil(5_000) { visible('0') && !visible('1') && !visible('2') }
        filtre("Non traduits")
        compose.waitUntil(5_000) { !visible('0') && visible('1') && visible('2') }
        filtre("Rouge")
        compose.attendreTexte("Aucun symbole pour ce filtre.", substring = true)
        // Filtering changes only what is shown: the stored translation is still the word typed.
        assertEquals("chaise", symbole('1').traductionJoueur)
    }

    @Test
    fun troisiemeBonneTraductionConseilleLaVisionDuTraducteur() {
        accueilAvecSymboles('0', '1', '2')
        compose.toucher("Symboles")
        // Tutorials are switched back on and tuto_symboles_passer is set; the three symbols are
        // then translated with each one's main catalogue answer.
        vm.toggleTutorials(true)
        vm.majEtatsScenario(mapOf("tuto_symboles_passer" to "true"))
        compose.waitUntil(5_000) { vm.etatJoueur.value?.activerTutoriels == true && vm.etatJoueur.value?.etatsScenario?.get("tuto_symboles_passer") == "true" }
        for (c in listOf('0', '1', '2')) traduire(c, Reconnaissables.symboles.first { it.caractere == c }.traductionCorrectePrincipale)
        compose.attendreTexte("Bien joué ! Mais tu te faciliteras la vie en maîtrisant la Vision du Traducteur.", substring = true)
    }

    @Test
    fun visionDuTraducteurDansUnDocumentTraduitLeSymboleTouche() {
        accueilAvecSymboles('0')
        vm.ajouterDocumentsSilencieusementByNoms(listOf("Mot de Félicien"))
        vm.majEtatsScenario(mapOf("Sortilège connu : Vision du Traducteur" to "true"))
        compose.waitUntil(5_000) { vm.etatJoueur.value?.documentsPossedes?.isNotEmpty() == true &&
            vm.etatJoueur.value?.etatsScenario?.get("Sortilège connu : Vision du Traducteur") == "true" }
        compose.toucher("Documents")
        compose.toucher("Mot de Félicien")
        compose.waitUntil(10_000) { compose.vueDeType(WebView::class.java) != null }
        // The page hands over the Qinqois phrase the player traced.
        val web = compose.vueDeType(WebView::class.java)!!
        val pont = shadowOf(web).getJavascriptInterface("AndroidQinqo")
        // Calls the bridge directly; the UI thread runs the call, as with the bridge helper in the
        // documents test.
        compose.runOnUiThread { pont.javaClass.methods.first { it.name == "pickupGesture" }.invoke(pont, "0") }
        // The owned glyph, not yet translated, is a link: "0 ?".
        val lien = "0\u00A0?"
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(lien, substring = true)).fetchSemanticsNodes().isNotEmpty() }
        val noeud = compose.onAllNodes(hasText(lien, substring = true)).onFirst()
        // GetTextLayoutResult fills the list with the node's text layout, which turns a character
        // index into a box in the text's own coordinates.
        val mises = mutableListOf<TextLayoutResult>()
        noeud.fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!.invoke(mises)
        val texte = noeud.fetchSemanticsNode().config[SemanticsProperties.Text].joinToString("") { it.text }
        // The box of the link's first character, at its first place in the node's joined text; its
        // centre is a point inside the link, which the click then hits.
        val boite = mises.first().getBoundingBox(texte.indexOf(lien))
        noeud.performTouchInput { click(boite.center) }
        compose.attendreTexte("Traduction du symbole")
        compose.onAllNodes(hasSetTextAction()).onFirst().performTextInput("homme")
        compose.toucher("Valider")
        compose.waitUntil(5_000) { symbole('0').traductionJoueur == "homme" && symbole('0').couleur == 0 }
        // Once validated, the link reads with the new word, and no link with a question mark is
        // left.
        compose.attendreTexte("0\u00A0homme", substring = true)
        assertTrue(compose.onAllNodes(hasText(lien, substring = true)).fetchSemanticsNodes().isEmpty())
        assertEquals(0, symbole('0').couleur)
    }
}

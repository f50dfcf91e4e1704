package fr.talbetra.qinqo

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.printToString
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatPersonnageTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val regles: RuleChain = RuleChain.outerRule(Hote.Regle()).around(compose)

    @Test
    fun discuterAvecUnPersonnage() {
        compose.allerALAccueil()
        compose.ouvrirChat("Vile-Motte, l’agriculteur")
        compose.envoyer("Bonjour Vile-Motte.")
        compose.attendreTexte("Bonjour Vile-Motte.")
        val requetes = Hote.requetes()
        assertTrue(requetes.any { "fournisseur_cle_api" in it })
        assertTrue(requetes.any { "/v1/conversations" in it })
        assertTrue(requetes.any { "/v1/responses" in it && "Bonjour Vile-Motte" in it })
    }
}

/** Meets the character (as examining its panel would), then opens its chat from the characters list. */
fun AndroidComposeTestRule<*, *>.ouvrirChat(nom: String) {
    val vm = (activity as MainActivity).viewModel
    runOnUiThread { vm.ajouterPersonnageByNom(nom, QinqoNavController()) }
    waitUntil(10_000) { vm.etatJoueur.value?.personnagesRencontres?.any { it.nom == nom } == true }
    onNodeWithText("Personnages").performClick()
    attendreTexte(nom)
    onNodeWithText(nom).performClick()
    waitUntil(10_000) { onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
}

/** Types a message and taps the send button (the right-most button at the bottom of the screen). */
fun AndroidComposeTestRule<*, *>.envoyer(texte: String) {
    onNode(hasSetTextAction()).performTextInput(texte)
    val boutons = onAllNodes(hasClickAction()).fetchSemanticsNodes()
    println(onRoot().printToString())
    val envoi = boutons.maxWith(compareBy({ it.boundsInRoot.bottom.toInt() / 50 }, { it.boundsInRoot.right }))
    onAllNodes(hasClickAction())[boutons.indexOf(envoi)].performClick()
}

package fr.talbetra.qinqo

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatHistoriqueTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val regles: RuleChain = RuleChain.outerRule(Hote.Regle()).around(ChatAppareilNeuf()).around(compose).around(ChatFin(compose))

    @Test
    fun historiquePuisOubli() {
        compose.ouvrirChat("Chichiteuse, la clerc")
        compose.envoyer("Que la paix soit avec toi.")
        compose.chatAttendre { compose.chatEtat().conversationsPersonnages["CHICHITEUSE"]?.historique?.size == 2 }
        compose.onNodeWithContentDescription("Historique de la conversation").performClick()
        // The history lists the player's message and the reply.
        compose.chatAttendre { compose.chatTextes().count { "Que la paix soit avec toi." in it } >= 2 }
        // Forgetting the characters' memory empties the saved conversation and the session.
        compose.runOnUiThread { compose.activity.viewModel.viderMemoireTousLesPersonnages() }
        compose.chatAttendre { compose.chatEtat().conversationsPersonnages.isEmpty() && compose.session("Chichiteuse, la clerc").messages.isEmpty() }
    }

    @Test
    fun formuleDAmourLanceLeSortilege() {
        compose.ouvrirChat("Pis-Poche, l'enfant")
        compose.envoyer("Dans leurs tourments jaillit une lueur, qui leur révèle un amour vainqueur")
        compose.chatAttendre { compose.activity.viewModel.sortilegeEffect.value == true }
        assertFalse(Hote.requetes().any { "/v1/responses" in it && "tourments" in it })
    }

    @Test
    fun laVoyanteRecoitLEtatDuJoueur() {
        compose.ouvrirChat("Chichiteuse, la clerc", mapOf("is_la_breche_passee" to "true"))
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.chatAttendre { compose.bulle("Personnages") || compose.bulle("Chichiteuse, la clerc") }
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.chatAttendre { compose.onAllNodes(hasContentDescription("Aide")).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Aide").performClick()
        compose.chatAttendre { compose.bulle("Voyante") }
        compose.onNode(hasText("Voyante") and hasClickAction()).performClick()
        compose.chatAttendre { compose.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isNotEmpty() }
        compose.envoyer("Que vois-tu ?")
        // The seer's request opens with the player's progress (the stub keeps a request's beginning).
        compose.chatAttendre { Hote.requetes().any { "/v1/responses" in it && "tat actuel du joueur" in it } }
        val requete = Hote.requetes().last { "/v1/responses" in it && "tat actuel du joueur" in it }
        assertTrue(requete, "Voyante" in requete && "gpt-5.1" in requete)
    }
}

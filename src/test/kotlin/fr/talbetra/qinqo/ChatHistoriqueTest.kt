/*
 * Sends the love formula to Pis-Poche and checks that it sets the view model's spell effect and
 * that no request to /v1/responses carries the formula.
 */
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

    /**
     * ChatFin is innermost, so its after step lets pending main-looper work end before the compose
     * rule closes the activity.
     */
    @get:Rule
    val regles: RuleChain = RuleChain.outerRule(Hote.Regle()).around(compose).around(ChatFin(compose))

    @Test
    fun formuleDAmourLanceLeSortilege() {
        compose.ouvrirChat("Pis-Poche, l'enfant")
        compose.envoyer("Dans leurs tourments jaillit une lueur, qui leur révèle un amour vainqueur")
        compose.chatAttendre { compose.activity.viewModel.sortilegeEffect.value == true }
        // The formula's word "tourments" must not appear in any recorded response request.
        assertFalse(Hote.requetes().any { "/v1/responses" in it && "tourments" in it })
    }

}

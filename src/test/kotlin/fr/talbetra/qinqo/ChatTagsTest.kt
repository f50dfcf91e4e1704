package fr.talbetra.qinqo

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import fr.talbetra.qinqo.data.Reconnaissables
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatTagsTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val regles: RuleChain = RuleChain.outerRule(Hote.Regle()).around(ChatAppareilNeuf()).around(compose).around(ChatFin(compose))

    private val vileMotte = "Vile-Motte, l’agriculteur"
    private fun humeur(cle: String) = Reconnaissables.personnages.first { it.nom == vileMotte }.humeurs[cle]

    @Test
    fun humeurPuisRejet() {
        compose.ouvrirChat(vileMotte)
        compose.envoyer("#HUMEUR:JOIE# Content de te voir !")
        compose.chatAttendre { compose.bulle("Content de te voir !") }
        assertFalse(compose.bulle("#HUMEUR"))
        assertEquals(humeur("JOIE"), compose.session(vileMotte).currentHumeurRes.value)

        compose.envoyer("#REJETER# Va-t'en !")
        compose.chatAttendre { compose.bulle("Va-t'en !") }
        assertEquals(humeur("COLERE"), compose.session(vileMotte).currentHumeurRes.value)
        // The character sends the player back to the list once the last bubble is passed.
        compose.bulleSuivante()
        compose.chatAttendre { compose.activity.viewModel.let { true } && !compose.bulle("Va-t'en !") }
        compose.attendreTexte(vileMotte)
    }

    @Test
    fun sortilegeDonneEnDiscutant() {
        compose.ouvrirChat(vileMotte)
        compose.envoyer("#SORTILEGE_FLAMME# Retiens bien ce sort.")
        compose.chatAttendre { compose.bulle("Retiens bien ce sort.") }
        compose.bulleSuivante()
        compose.chatAttendre { compose.bulle("N'oublie pas la formule de Flamme Ardente") }
        compose.chatAttendre {
            compose.chatEtat().sortilegesConnus.any { it.nom == "Flamme ardente" } &&
                compose.chatEtat().etatsScenario["Sortilège connu : Flamme ardente"] == "true"
        }
    }

    @Test
    fun pisPochePartParcourirLaCite() {
        compose.ouvrirChat("Pis-Poche, l'enfant")
        compose.envoyer("#PARCOURIR# Va chercher le vase chez le potier.")
        // The journey's hidden request goes to the model with the player's instructions; its answer
        // becomes the action run when Pis-Poche comes back.
        compose.chatAttendre { Hote.requetes().any { "/v1/responses" in it && "gpt-5.1" in it && "Va chercher le vase chez le potier." in it } }
        assertTrue(compose.activity.viewModel.parcoursPisPocheEnAttente || compose.activity.viewModel.actionFinParcoursPisPoche != null)
        compose.chatAttendre { compose.activity.viewModel.actionFinParcoursPisPoche != null || !compose.activity.viewModel.parcoursPisPocheEnAttente }
    }
}

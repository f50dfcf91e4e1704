/*
 * Tests the spell places of part 2. Each test opens a place, makes the player know the spells it
 * needs, then casts a spell the place refuses before the one it accepts. Refusals are checked by
 * their messages and dismissed with "Ok". Accepted spells are checked by the scenario state they
 * set, the clip returned by lbFinirVideo, the pages unlocked and the success granted. Casting goes
 * through lancer, which closes an invocation left open before lbLancerSort starts the next one.
 */
package fr.talbetra.qinqo

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// The spell places of part 2 and the endings they lead to, reached as a player does.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h360dp-land-mdpi")
class LieuxBSortsTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val regles: RuleChain = RuleChain.outerRule(Hote.Regle()).around(compose)

    /** The player learns the spells (as the story gives them), so the book knows their failures. */
    private fun connaitre(vararg noms: String) {
        // Spells are added on the UI thread, each with a fresh QinqoNavController. The wait ends
        // once every given name is among the known spells.
        compose.runOnUiThread { noms.forEach { compose.activity.viewModel.ajouterSortilegeByNom(it, QinqoNavController()) } }
        compose.waitUntil(10_000) { noms.all { n -> compose.etat().sortilegesConnus.any { it.nom == n } } }
    }

    /** Casts a spell from the place's book. An invocation left open is closed by the book's button first: in
     *  landscape, the recognised spell's icon and a long formula push its buttons off the screen. */
    private fun lancer(nom: String) {
        // If "Lancer le sortilège" is still showing, an invocation is open. Tapping "Sortilèges"
        // closes it, so that lbLancerSort can start from the book's entry.
        if (compose.onAllNodesWithText("Lancer le sortilège").fetchSemanticsNodes().isNotEmpty()) {
            compose.onNode(hasText("Sortilèges") and hasClickAction()).performClick()
            compose.waitForIdle()
        }
        compose.lbLancerSort(nom)
    }

    @Test
    fun dalleInvocatoireMeurtrePuisRetourUDonneLaFinEssorBourgeois() {
        // Four casts run in order: the first Cicatrice is refused, then Étreinte sets the murder
        // state and the third spell sets destinee_breche to "U". Only after that does the same
        // Cicatrice cast lead to the ending, its clip and its success.
        compose.lbOuvrir("Dalle invocatoire")
        compose.onNodeWithContentDescription("Background Image").assertExists()
        connaitre("La Cicatrice de la Brèche", "L’Étreinte du Néant", "Sortilège de Bertrand Copli")
        // Destinée encore vers Qinqo : la Cicatrice ne mène nulle part
        lancer("La Cicatrice de la Brèche")
        compose.lbAttendre("je n’ai pas de raison d’aller dans la Brèche", substring = true)
        compose.lbOk()
        lancer("L’Étreinte du Néant")
        compose.attendreEtat("meurtre_justin_lance", "true")
        compose.lbAttendre("Voilà c'est fait. Justin, ta fin est proche", substring = true)
        compose.lbOk()
        lancer("Sortilège de Bertrand Copli")
        compose.attendreEtat("destinee_breche", "U")
        compose.lbAttendre("Je n'ai plus qu'à prononcer Cicatrice de la Brèche", substring = true)
        compose.lbOk()
        lancer("La Cicatrice de la Brèche")
        compose.attendreEtat("fin_essor_bourgeois_obtenue", "true")
        assertEquals(R.raw.video_dalle_invocatoire_retour_u, compose.lbFinirVideo())
        compose.lbAttendre("Pages 74 à 77 débloquées !")
        compose.lbSucces("FIN Essor bourgeois")
    }

    /**
     * This method's qualifiers replace the class's, so this test alone runs in portrait.
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp-port")
    fun porteRouilleePriereDuForgeronOuvreLaMine() {
        // "Passe-Partout" is refused with the locks message, while "Prière du Forgeron" plays the
        // door clip, unlocks pages and grants the success.
        compose.lbOuvrir("Porte rouillée")
        compose.onNodeWithContentDescription("Background Image").assertExists()
        connaitre("Passe-Partout", "Prière du Forgeron")
        lancer("Passe-Partout")
        compose.lbAttendre("Ce truc n'ouvre que les portes verrouillées par des serrures.")
        compose.lbOk()
        lancer("Prière du Forgeron")
        assertEquals(R.raw.video_porte_ouvertue, compose.lbFinirVideo())
        compose.lbAttendre("Pages 68 à 69 débloquées !")
        compose.lbSucces("Au fond de la mine")
    }

    @Test
    fun pierresDEnchantementRecoiventLePacte() {
        // A spell that needs an invocation slab is refused. The pact is stored under
        // sortilege_dans_pierre_invocation before its clip plays.
        compose.lbOuvrir("Pierres d'enchantement")
        connaitre("L’Étreinte du Néant", "Pacte des Savoirs Jumeaux")
        lancer("L’Étreinte du Néant")
        compose.lbAttendre("Il me faut une dalle d'invocation.", substring = true)
        compose.lbOk()
        lancer("Pacte des Savoirs Jumeaux")
        compose.attendreEtat("sortilege_dans_pierre_invocation", "Pacte des Savoirs Jumeaux")
        assertEquals(R.raw.video_pierres_enchantees, compose.lbFinirVideo())
        compose.lbAttendre("Le sort est à présent dans les pierres", substring = true)
    }

    @Test
    fun laBrecheCicatriceEnSortEtDonneBonjourQinqo() {
        // Second entry: the first hint, and the visit counted
        compose.lbOuvrir("La Brèche", etats = mapOf("la_breche_nombre_ouvertures" to "1"))
        compose.attendreEtat("is_la_breche_passee", "true")
        compose.attendreEtat("la_breche_nombre_ouvertures", "2")
        compose.lbAttendre("Je dois pouvoir sortir de cet endroit avec un sortilège.")
        compose.lbOk()
        connaitre("Passe-Partout", "La Cicatrice de la Brèche")
        lancer("Passe-Partout")
        compose.lbAttendre("Il me faudrait un sortilège pour rouvrir la Brèche", substring = true)
        compose.lbOk()
        lancer("La Cicatrice de la Brèche")
        assertEquals(R.raw.video_la_breche, compose.lbFinirVideo())
        compose.lbAttendre("Pages 8 à 11 débloquées !")
        compose.lbSucces("Bonjour Qinqo")
        compose.attendreEtat("sortie_la_breche_effectuee", "true")
        compose.attendreEtat("contexte", "CHAMPS")
    }

    @Test
    fun gravureDuGouffreDonneSesSymboles() {
        compose.lbOuvrir("Gravure du gouffre")
        compose.onNodeWithContentDescription("Background Image").assertExists()
        // Opening the engraving alone teaches the three listed symbols.
        compose.waitUntil(10_000) { compose.lbPasser(100); compose.etat().symboblesConnus.map { it.caractere }.containsAll(listOf('5', 'z', '}')) }
    }

    @Test
    fun feuilleDansLesBoisMontreSonFond() {
        // Only checks that the place's background image exists.
        compose.lbOuvrir("Feuille dans les bois")
        compose.onNodeWithContentDescription("Background Image").assertExists()
    }
}

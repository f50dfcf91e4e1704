/*
 * Part 2's upright places are tested in portrait, 360×800 dp, so lbToucher works in the 720×1600
 * frame. Each test opens its place through lbOuvrir, then acts by tapping or by casting a spell.
 * It checks the dialog text, the scenario states, the document or success granted and the clip
 * chosen.
 */
package fr.talbetra.qinqo

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// The places of part 2 drawn upright (forceOrientation = 1), reached as a player does.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp-port")
class LieuxBPortraitTest {
    /**
     * Default dispatcher. The outer Hote.Regle wraps the activity rule, as in the other LieuxB
     * classes.
     */
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val regles: RuleChain = RuleChain.outerRule(Hote.Regle()).around(compose)

    @Test
    fun prisonnierDessecheDonneLeDocument() {
        compose.lbOuvrir("Prisonnier desséché")
        // (248, 995) is a point in the 720×1600 portrait frame. The tap shows the pocket message
        // and gives the document.
        compose.lbToucher(248f, 995f)
        compose.lbAttendre("Il avait quelque chose dans la poche", substring = true)
        compose.waitUntil(10_000) { compose.lbPasser(100); compose.etat().documentsPossedes.any { it.nom == "La Chance équilibrée du prisonnier" } }
    }

    @Test
    fun serrureDePrisonPassePartoutLibere() {
        // The "isEnPrison" state is merged before the place is added. "Passe-Partout" then plays
        // the door clip and sets it to "false".
        compose.lbOuvrir("Serrure de prison", etats = mapOf("isEnPrison" to "true"))
        compose.lbLancerSort("Passe-Partout")
        assertEquals(R.raw.video_ouverture_porte_prison, compose.lbFinirVideo())
        compose.lbAttendre("Pages 64 à 65 débloquées !")
        compose.lbSucces("Enfin libre")
        compose.attendreEtat("isEnPrison", "false")
    }

    @Test
    fun serrureDePrisonChanceEquilibreeRefusee() {
        compose.lbOuvrir("Serrure de prison", etats = mapOf("isEnPrison" to "true"))
        // This spell first asks for confirmation. Answering "Oui" still ends in a refusal, and
        // "isEnPrison" stays "true".
        compose.lbLancerSort("Chance Équilibrée")
        compose.lbAttendre("vraiment très précieux", substring = true)
        compose.onNode(hasText("Oui") and hasClickAction()).performClick()
        compose.lbAttendre("je ne lancerai pas ce sort", substring = true)
        compose.attendreEtat("isEnPrison", "true")
    }

    /**
     * The spell's clip, once ended, unlocks pages, grants the ending's success and sets
     * fin_domination_obtenue.
     */
    @Test
    fun trouBleuSouffleDonneLaFinMonarchieEclairee() {
        compose.lbOuvrir("Trou bleu")
        compose.lbLancerSort("Souffle du Trou Bleu")
        assertEquals(R.raw.video_trou_noir_furieux, compose.lbFinirVideo())
        compose.lbAttendre("Pages 70 à 73 débloquées !")
        compose.lbSucces("FIN Monarchie éclairée")
        compose.attendreEtat("fin_domination_obtenue", "true")
    }
}

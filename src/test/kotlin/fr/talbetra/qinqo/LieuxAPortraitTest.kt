/*
 * Plays the puzzle places whose reference frame is upright, 720×1600, on a 360×800 dp mdpi
 * portrait screen, so the root is 360×800 px and every place coordinate is halved. Each test tries
 * wrong moves first and checks that videosVues stays empty. It then solves the puzzle, ends the
 * opening video and waits for the achievement and scenario key that the solution sets.
 */
package fr.talbetra.qinqo

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onAllNodesWithText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp-port-mdpi")
class LieuxAPortraitTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val regles: RuleChain = RuleChain.outerRule(Hote.Regle()).around(compose)

    /**
     * Each tap on the shelf's first book waits until that shelf's left count changes, running the
     * looper 100 ms per check, so the next tap never lands during the previous move.
     */
    private fun livre(rangee: Int, fois: Int) = repeat(fois) {
        val avant = compose.etat().etatsScenario["lieu_bibliotheque_rangee${rangee}_gauche"]
        compose.onAllNodesWithContentDescription("Livre rangée $rangee")[0].performClick()
        compose.waitUntil(5_000) { compose.laisserPasser(100); compose.etat().etatsScenario["lieu_bibliotheque_rangee${rangee}_gauche"] != avant }
    }

    @Test
    fun bibliothequeDeLObservatoireTroisCinqZero() {
        compose.ouvrirLieu("Bibliothèque de l'Observatoire")
        // Left counts start at 1, 4, 2, each shelf pushing right first and bouncing at 0 and 5
        livre(3, 2)
        livre(2, 9)
        compose.attendreEtat("lieu_bibliotheque_rangee3_gauche", "0")
        compose.attendreEtat("lieu_bibliotheque_rangee3_dir", "gauche")
        compose.attendreEtat("lieu_bibliotheque_rangee2_gauche", "5")
        assertTrue(videosVues.isEmpty())
        livre(1, 4)
        assertEquals(R.raw.video_bibliotheque_ouverture, compose.finirVideo())
        compose.waitUntil(10_000) { compose.etat().isSuccesObtenu("Bibliothécaire") }
        compose.attendreEtat("lieu_bibliotheque_solution_trouvee", "true")
        compose.attendreTexte("Pages 58 à 59", substring = true)
    }

    @Test
    fun constellationsMauvaisChoixRemisAZeroPuisLesQuatreBonnes() {
        compose.ouvrirLieu("Constellations")
        // Constellations 1, 2, 8, 12: wrong, the wall resets after a second
        for ((x, y) in listOf(104f to 1339f, 290f to 1338f, 625f to 1074f, 615f to 823f)) compose.toucherLieu(x, y)
        // After four picks, the wrong selection is cleared to an empty string.
        compose.waitUntil(5_000) { compose.etat().etatsScenario["constellations_selection"] == "" }
        compose.laisserPasser(2000)
        assertTrue(videosVues.isEmpty())
        // 2, 8, 12 and 17 (La Dame)
        for ((x, y) in listOf(290f to 1338f, 625f to 1074f, 615f to 823f)) compose.toucherLieu(x, y)
        // The key lists the picked constellations in tap order, comma-separated.
        compose.waitUntil(5_000) { compose.etat().etatsScenario["constellations_selection"] == "2,8,12" }
        compose.toucherLieu(145f, 356f)
        assertEquals(R.raw.video_constellation_ouverture, compose.finirVideo())
        compose.waitUntil(10_000) { compose.etat().isSuccesObtenu("Constellations alignées") }
        compose.attendreEtat("lieu_constellations_solution_trouvee", "true")
    }

    @Test
    fun codeDeLaGrilleRouillePuisPriereDuForgeronEtCode() {
        compose.ouvrirLieu("Code de la grille")
        // While the rust is on, the dial only answers with a message.
        compose.toucherLieu(383f, 785f)
        compose.attendreTexte("grippée par la rouille", substring = true)
        compose.onAllNodesWithText("Ok")[0].performClick()
        compose.lancerSortilegeAuLieu("Par ce vers que je murmure, le fer perd toutes ses blessures.")
        compose.waitUntil(10_000) { compose.activity.viewModel.isRouilleEnlevee.value }
        compose.waitUntil(10_000) { !compose.existe("Invoquer un sortilège") }
        // Dials start at 4 and 21; the code is 24 and 12 in the Qinqois order
        repeat(12) { compose.toucherLieu(383f, 785f) }
        // The first dial's twelve turns alone open nothing. The grille opens only after the second
        // dial's eighteen turns.
        assertTrue(videosVues.isEmpty())
        repeat(18) { compose.toucherLieu(383f, 977f) }
        assertEquals(R.raw.video_ouverture_grille, compose.finirVideo())
        compose.waitUntil(10_000) { compose.etat().isSuccesObtenu("Casseur de code") }
        compose.attendreEtat("grille_code_ouverte", "true")
    }
}

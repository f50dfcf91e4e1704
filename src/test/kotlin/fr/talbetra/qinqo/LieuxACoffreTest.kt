package fr.talbetra.qinqo

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import kotlin.math.cos
import kotlin.math.sin

/**
 * Grabs the safe's barrel at the angle `prise` (0° up, clockwise, 110 px from the centre (814, 385) of the
 * 1600×720 frame), turns it by `rotation` degrees in 5° steps and lets go, then lets the barrel snap, hold
 * and come back north (120 + 700 + 550 ms of the clock): a drag begun before that is ignored, as on a device.
 * Each move event advances the main clock by 16 ms, so a drag lasts at most 0.6 s of it; the random
 * lightning strikes only a barrel still held 1 s after its warning, which these drags never are.
 */
private fun AndroidComposeTestRule<*, MainActivity>.tournerBarillet(prise: Float, rotation: Float) {
    // an alert being dismissed leaves first
    waitUntil(5_000) { onAllNodes(isRoot()).fetchSemanticsNodes().size == 1 }
    val taille = onRoot().fetchSemanticsNode().size
    val e = minOf(taille.width / 1600f, taille.height / 720f)
    val ox = (taille.width - 1600f * e) / 2f
    val oy = (taille.height - 720f * e) / 2f
    fun point(angle: Float): Offset {
        val a = Math.toRadians(angle.toDouble())
        return Offset(ox + (814f + 110f * sin(a).toFloat()) * e, oy + (385f - 110f * cos(a).toFloat()) * e)
    }
    val pas = (Math.abs(rotation) / 5f).toInt().coerceAtLeast(1)
    onRoot().performTouchInput {
        down(point(prise))
        for (i in 1..pas) moveTo(point(prise + rotation * i / pas))
        up()
    }
    laisserPasser(2000)
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h360dp-land-mdpi")
class LieuxACoffreTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val regles: RuleChain = RuleChain.outerRule(Hote.Regle()).around(compose)

    @Test
    fun bonnesRotationsOuvrentLeCoffre() {
        compose.ouvrirLieu("Coffre-fort")
        // Each handle grabbed where it starts (triangle SE, square SW, round NE) and turned to its place:
        // triangle W, square NW, triangle NE, round SW, triangle E, round SE
        compose.tournerBarillet(135f, 135f)
        compose.tournerBarillet(225f, 90f)
        compose.tournerBarillet(135f, -90f)
        compose.tournerBarillet(45f, 180f)
        compose.tournerBarillet(135f, -45f)
        compose.tournerBarillet(45f, 90f)
        assertEquals(R.raw.video_coffre_fort_ouvre, compose.finirVideo())
        compose.attendreEtat("coffre_fort_ouvert", "true")
        compose.attendreEtat("contexte", "CACHE_FELICIEN")
        compose.waitUntil(10_000) { compose.etat().isSuccesObtenu("Maître des éclairs") }
        compose.waitUntil(10_000) { compose.etat().documentsPossedes.any { it.nom == "Tuer Justin" } }
        // The document reader is open in place of the safe; back leads to the documents list
        compose.waitUntil(10_000) { !compose.existe("Sortilèges") }
        compose.retourSysteme()
        compose.attendreTexte("Tuer Justin")
    }

    @Test
    fun mauvaisesRotationsDonnentLIndiceGradue() {
        compose.ouvrirLieu("Coffre-fort")
        // The right six steps in another order (the last two swapped): the order hint
        compose.tournerBarillet(135f, 135f)
        compose.tournerBarillet(225f, 90f)
        compose.tournerBarillet(135f, -90f)
        compose.tournerBarillet(45f, 180f)
        compose.tournerBarillet(45f, 90f)
        compose.tournerBarillet(135f, -45f)
        compose.attendreTexte("mais ça ne doit pas être le bon ordre", substring = true)
        compose.onAllNodesWithText("Ok")[0].performClick()
        // Four right steps, then the square turned twice: "almost"
        compose.tournerBarillet(135f, 135f)
        compose.tournerBarillet(225f, 90f)
        compose.tournerBarillet(135f, -90f)
        compose.tournerBarillet(45f, 180f)
        compose.tournerBarillet(225f, 90f)
        compose.tournerBarillet(225f, 45f)
        compose.attendreTexte("Ça a presque marché.", substring = true)
        assertTrue(videosVues.isEmpty())
        assertEquals(null, compose.etat().etatsScenario["coffre_fort_ouvert"])
    }
}

package fr.talbetra.qinqo

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.click
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import fr.talbetra.qinqo.data.QinquoisManager
import fr.talbetra.qinqo.data.model.VideoBD
import fr.talbetra.qinqo.ui.son.Musique
import fr.talbetra.qinqo.ui.son.musiqueDiapo
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// The Klipoc game and the astral incantation circle, reached from the places list as a player does.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w800dp-h360dp-land-mdpi")
class LieuxBJeuxTest {
    // Effects resume on the test's main thread, as on a device: the default unconfined dispatcher
    // would go on with the circle's preload, after its withContext(Dispatchers.Default), on a worker
    // thread, where ExoPlayer refuses to be called.
    private val compose = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    @get:Rule
    val regles: RuleChain = RuleChain.outerRule(Hote.Regle()).around(compose)

    private fun affiche(texte: String) = compose.onAllNodes(hasText(texte, substring = true)).fetchSemanticsNodes().isNotEmpty()

    private val finsPerdues = listOf("Arf, perdu !", "Aïe, pas de chance !", "Battu à plate couture !")
    private fun partieFinie() = affiche("J'ai gagné !") || affiche("Egalité !") || finsPerdues.any(::affiche)

    /** The player's pawns that can be played now (the AI's and the duel's pawns take no tap). */
    private fun pionsJouables(): List<Int> = (1..12).filter {
        compose.onAllNodes(
            hasText(QinquoisManager.nombreDecimal2Qinqois(it)) and hasClickAction() and
                SemanticsMatcher.keyNotDefined(SemanticsProperties.Disabled)
        ).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * One round: while the player holds the blue token, its face is turned to `face` (`>` the higher
     * pawn wins, `=` the lower); then the player's highest or lowest pawn is played, and "Suivant"
     * is tapped when the stake waits for it.
     */
    private fun jouerTour(face: String, plusHaut: Boolean) {
        compose.waitUntil(10_000) { compose.lbPasser(100); pionsJouables().isNotEmpty() }
        val jeton = hasClickAction() and (hasText(">") or hasText("="))
        if (compose.onAllNodes(jeton).fetchSemanticsNodes().isNotEmpty() && compose.onAllNodes(jeton and hasText(face)).fetchSemanticsNodes().isEmpty()) {
            compose.onNode(jeton).performClick()
            compose.waitUntil(5_000) { compose.lbPasser(100); compose.onAllNodes(jeton and hasText(face)).fetchSemanticsNodes().isNotEmpty() }
        }
        val pion = pionsJouables().let { if (plusHaut) it.max() else it.min() }
        // Tapped near its top: the leftmost pawn's middle lies under the place's "Dictionnaire" button
        compose.onNode(hasText(QinquoisManager.nombreDecimal2Qinqois(pion)) and hasClickAction())
            .performTouchInput { click(Offset(centerX, 8f)) }
        // The round ends on the next selection, without this pawn, or on the end of the game
        compose.waitUntil(15_000) {
            compose.lbPasser(100)
            if (compose.onAllNodes(hasText("Suivant") and hasClickAction()).fetchSemanticsNodes().isNotEmpty())
                compose.onNode(hasText("Suivant") and hasClickAction()).performClick()
            partieFinie() || pionsJouables().let { it.isNotEmpty() && pion !in it }
        }
    }

    @Test
    fun klipocGagneEnregistreLaVictoireEtRameneALAccueil() {
        compose.lbOuvrir("Jeu du Klipoc")
        // The AI expects the face the player showed last and plays its high or low pawns for it.
        // Turning the face each round, `>` with the highest pawn then `=` with the lowest, wins
        // every round or ties it (the holder takes ties): the player keeps the token and wins.
        var tour = 0
        while (!partieFinie()) {
            check(tour < 12) { "la partie ne finit pas" }
            jouerTour(if (tour % 2 == 0) ">" else "=", plusHaut = tour % 2 == 0)
            tour++
        }
        compose.lbAttendre("J'ai gagné ! Ça a été long à comprendre", substring = true)
        compose.attendreEtat("nombre_victoires_klipoc", "1")
        compose.waitUntil(10_000) { compose.lbPasser(100); compose.etat().isSuccesObtenu("Débutant Klipoc") }
        compose.lbOk()
        compose.waitUntil(10_000) { compose.lbPasser(100); affiche("Paramètres") && pionsJouables().isEmpty() }
    }

    @Test
    fun klipocPerdRameneAuxLieuxSansVictoire() {
        compose.lbOuvrir("Jeu du Klipoc")
        // Always the lowest pawn, under `>` while holding the token: every round with a stake is lost.
        var tour = 0
        while (!partieFinie()) {
            check(tour < 12) { "la partie ne finit pas" }
            jouerTour(">", plusHaut = false)
            tour++
        }
        compose.waitUntil(10_000) { compose.lbPasser(100); finsPerdues.any(::affiche) }
        compose.lbOk()
        compose.waitUntil(10_000) {
            compose.lbPasser(100)
            compose.onAllNodes(hasContentDescription("Jeu du Klipoc") and hasClickAction()).fetchSemanticsNodes().isNotEmpty()
        }
        assertNull(compose.etat().etatsScenario["nombre_victoires_klipoc"])
        assertEquals(false, compose.etat().isSuccesObtenu("Débutant Klipoc"))
    }

    /** The drawable the circle's background paints (Robolectric names it in the bitmap's description). */
    private fun fondCercle(): String {
        val noeud = compose.onNode(hasContentDescription("Cercle d'incantation astral") and !hasClickAction()).fetchSemanticsNode()
        val element = noeud.layoutInfo.getModifierInfo().map { it.modifier }.first { it.javaClass.simpleName == "PainterElement" }
        val painter = element.javaClass.getDeclaredField("painter").apply { isAccessible = true }.get(element) as BitmapPainter
        val image = BitmapPainter::class.java.getDeclaredField("image").apply { isAccessible = true }.get(painter) as ImageBitmap
        return shadowOf(image.asAndroidBitmap()).description.substringAfterLast('/')
    }

    /**
     * The reaction's video `res` starts; the player plays the short clip to its end, which shows
     * `texte`. Should it not, the player listener's calls are made here.
     */
    private fun videoJusquAuBout(res: Int, texte: String) {
        val vm = compose.activity.viewModel
        var video: VideoBD? = null
        compose.waitUntil(20_000) {
            compose.lbPasser(100)
            video = (vm.videoOverlay.value ?: vm.uiState.value.videoBDCourante)?.takeIf { it.videoRes == res }
            video != null
        }
        try {
            compose.waitUntil(10_000) { compose.lbPasser(100); affiche(texte) }
        } catch (e: ComposeTimeoutException) {
            compose.runOnUiThread { video!!.onFirstFrame?.invoke() }
            compose.lbPasser(300)
            compose.runOnUiThread { video!!.onEnd?.invoke() }
            compose.lbAttendre(texte, substring = true)
        }
    }

    @Test
    fun cercleChanceEquilibreePuisDeviationDeKetLolo() {
        compose.lbOuvrir("Cercle d'incantation astral")
        compose.waitUntil(10_000) { compose.lbPasser(100); runCatching { fondCercle() }.getOrNull() == "lieu_cercle_incantation_lunes" }
        compose.lbLancerSort("Chance Équilibrée")
        videoJusquAuBout(R.raw.video_cercle_invocation_chance_equilibree, "Parfait. J'aurais de la chance")
        compose.attendreEtat("chance_equilibree_sur_cristaux_astraux", "true")
        compose.lbOk()
        // Back on the circle: the invocation chamber's picture and the slides' music
        compose.waitUntil(10_000) { compose.lbPasser(100); runCatching { fondCercle() }.getOrNull() == "lieu_chambre_invocatoire_chance_equilibree" }
        val jukebox = compose.activity.viewModel.jukebox
        compose.waitUntil(10_000) {
            compose.lbPasser(100)
            jukebox.getAmbianceActuelle().map { it.ressource } == listOf(Musique.get(musiqueDiapo)!!.ressource)
        }
        compose.lbLancerSort("Déviation astrale de Ket-Lolo")
        videoJusquAuBout(R.raw.video_cercle_invocation_chance_equilibree_deviation, "Ket-Lolo est en chemin")
        compose.attendreEtat("ket-lolo-deviee", "true")
        compose.waitUntil(10_000) { compose.lbPasser(100); affiche("Paramètres") }
    }

    @Test
    fun cercleDeviationSansChanceAvertit() {
        compose.lbOuvrir("Cercle d'incantation astral")
        compose.lbLancerSort("Déviation astrale de Ket-Lolo")
        videoJusquAuBout(R.raw.video_cercle_invocation_deviation_ket_lolo, "La lune est déviée. Pourvu que ça n'engendre pas une catastrophe.")
        compose.attendreEtat("ket-lolo-deviee", "true")
        assertNull(compose.etat().etatsScenario["chance_equilibree_sur_cristaux_astraux"])
    }
}

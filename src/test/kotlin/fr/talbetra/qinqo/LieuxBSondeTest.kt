package fr.talbetra.qinqo

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.*
import fr.talbetra.qinqo.data.Reconnaissables
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class LieuxBSondeTest {
    private val compose = createAndroidComposeRule<MainActivity>()
    @get:Rule val regles: RuleChain = RuleChain.outerRule(Hote.Regle()).around(compose)

    private fun textes() = compose.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes().flatMap { n ->
        n.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.Text).orEmpty().map { it.text } }

    @Test
    fun sonde() {
        val t0 = System.currentTimeMillis()
        compose.allerALAccueil()
        println("SONDE accueil ${System.currentTimeMillis() - t0}")
        val vm = compose.activity.viewModel
        vm.ajouterLieuByNom("Serrure de prison", QinqoNavController())
        compose.waitUntil(10_000) { vm.etatJoueur.value?.lieuxAccessibles?.any { it.nom == "Serrure de prison" } == true }
        compose.onNodeWithText("Lieux").performClick()
        compose.waitUntil(10_000) { compose.onAllNodesWithContentDescription("Serrure de prison").fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Serrure de prison").performClick()
        compose.waitForIdle()
        println("SONDE root " + compose.onRoot().fetchSemanticsNode().size + " textes " + textes())
        compose.onNodeWithText("Sortilèges").performClick()
        compose.onNodeWithText("Invoquer un sortilège").performClick()
        compose.attendreTexte("Passer en écriture manuelle")
        compose.onNodeWithText("Passer en écriture manuelle").performClick()
        val f = Reconnaissables.sortileges.first { it.nom == "Passe-Partout" }.formule
        compose.onNode(hasSetTextAction()).performTextInput(f)
        compose.onNodeWithText("Lancer le sortilège").performClick()
        repeat(20) { compose.mainClock.advanceTimeBy(500); Thread.sleep(300) }
        println("SONDE apres ${System.currentTimeMillis() - t0} ecran=" + compose.activity.viewModel.uiState.value.nomLieuCourant + " textes " + textes())
        println("SONDE etats " + vm.etatJoueur.value?.etatsScenario + " succes " + vm.etatJoueur.value?.succesObtenus?.map { it.nom })
    }
}

/*
 * Checks that a success won through the view model is announced by a toast and listed on the
 * successes screen under the right tab with its description, and that winning the same success
 * again adds no second entry and shows no further toast. gagner passes a new QinqoNavController
 * and waits until the named success is in the player state.
 */
package fr.talbetra.qinqo

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Successes won in the story, their pages timeline, lists and descriptions. */
@RunWith(RobolectricTestRunner::class)
class ContenuSuccesTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val regles: RuleChain = RuleChain.outerRule(Hote.Regle()).around(ContenuEtatNeuf()).around(compose)

    private val vm get() = compose.activity.viewModel

    private fun gagner(nom: String) {
        vm.ajouterSuccesByNom(nom, QinqoNavController())
        compose.waitUntil(10_000) { vm.etatJoueur.value?.succesObtenus?.any { it.nom == nom } == true }
    }

    @Test
    fun succesGagneListeParOngletAvecSaDescription() {
        compose.accueil()
        vm.toggleTutorials(false)
        gagner("Bon début")
        compose.waitUntil(5_000) { ShadowToast.getTextOfLatestToast() == "Succès remporté\nBon début" }
        compose.toucher("Succès")
        compose.toucher("Bon début")
        compose.attendreTexte("Votre premier sortilège est prononcé", substring = true)
        compose.toucher("Autres succès")
        // The other tab is empty as long as only this success, which has pages, has been won.
        compose.attendreTexte("Aucun succès ici pour le moment.")

        // A success with no pages goes to the other tab.
        gagner("Maître des éclairs")
        compose.toucher("Maître des éclairs")
        compose.attendreTexte("Tu as déverrouillé le coffre-fort de Félicien.")
    }

    @Test
    fun succesDejaObtenuNEstNiRecompteNiAnnonce() {
        compose.accueil()
        gagner("Bon début")
        compose.waitUntil(5_000) { ShadowToast.getTextOfLatestToast() == "Succès remporté\nBon début" }
        val annonces = ShadowToast.shownToastCount()
        vm.ajouterSuccesByNom("Bon début", QinqoNavController())
        // Nothing is awaited for a repeat, so a fixed pause gives any toast or state change time
        // to land before the counts are compared.
        Thread.sleep(500)
        compose.waitForIdle()
        assertEquals(annonces, ShadowToast.shownToastCount())
        // Only one entry of this name is held, even after the second call.
        assertEquals(1, vm.etatJoueur.value!!.succesObtenus.count { it.nom == "Bon début" })
    }
}

/*
 * Shows the characters the player has met as a clickable grid over the context background.
 * ListePersonnages observes the player state and filters it through
 * personnagesAffichablesPourEtat. It then sorts the result by a fixed name order and wraps each
 * character as a grid item. A click clears the two return documents in the UI state and navigates
 * to that character's chat screen.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

import fr.talbetra.qinqo.getFondContexte
import fr.talbetra.qinqo.data.model.Personnage
import fr.talbetra.qinqo.isTrueEtatScenario
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen

// Fonction composable pour la liste des personnages
@Composable
fun ListePersonnages(viewModel: QinqoViewModel, navController: QinqoNavController) {
    val etatJoueur = viewModel.etatJoueur.observeAsState(EtatJoueur())
    // Names missing from this map get Int.MAX_VALUE and sort last. sortedBy is stable, so those
    // characters keep their met order among themselves.
    val ordrePersonnages = mapOf(
        "Vile-Motte, l’agriculteur" to 0,
        "Chichiteuse, la clerc" to 1,
        "Biglette, l'assistant de l'astrologue" to 2,
        "Pis-Poche, l'enfant" to 3,
        "Rouillaude, la geôlière" to 4,
        "Voyante" to 5
    )

    // Recomputed only when the observed state changes, so recompositions with the same state reuse
    // the sorted list.
    val items = remember(etatJoueur.value) {
        personnagesAffichablesPourEtat(etatJoueur.value)
            .sortedBy { ordrePersonnages[it.nom] ?: Int.MAX_VALUE }
            .map { GridItemData.PersonnageItem(it) }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        Image(
            painter = painterResource(getFondContexte(viewModel)),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // Affichage des personnages en grille

        ItemGrid(items, viewModel, navController, "personages") { item ->
            when (item) {
                is GridItemData.PersonnageItem -> {
                    // On s'assure que les documents de retour sont bien vidés.
                    viewModel.uiState.value.documentRetourClasseur = null
                    viewModel.uiState.value.documentRetourLieu = null
                    val p = item.personnage

                    // The chat route is keyed by the character's name.
                    navController.allerA(Screen.personnage_chat(p.nom))
                }
                else -> {}
            }
        }
    }
}

fun personnagesAffichablesPourEtat(etatJoueur: EtatJoueur): List<Personnage> {

    // In prison, only the jailer is listed, and only if already met. Otherwise every met character
    // except the Voyante is listed, so the Voyante appears in neither branch.
    return if (isTrueEtatScenario(etatJoueur, "isEnPrison")) {
        etatJoueur.personnagesRencontres.filter { it.nom == "Rouillaude, la geôlière" }
    } else {
        // Tous les personnages sauf la Voyante
        etatJoueur.personnagesRencontres.filter { it.nom != "Voyante" }
    }
}

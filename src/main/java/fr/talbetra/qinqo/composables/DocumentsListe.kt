/*
 * Builds and shows the documents screen from the player's state. documentsAffichablesPourEtat
 * reads three scenario flags (in prison, notebook acquired, notebook recalled) to choose which
 * owned documents appear and whether the explorer's notebook classeur is added.
 * trierItemsDocuments then puts them in order. ListeDocuments observes the player state from the
 * view model and recomputes the items only when that state changes. It draws them with ItemGrid
 * over a full-screen background, and a click handler navigates to the chosen document or classeur.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import fr.talbetra.qinqo.getFondContexte
import fr.talbetra.qinqo.isTrueEtatScenario
import fr.talbetra.qinqo.data.Reconnaissables
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen

/**
 * These names are dropped only outside prison; the prison filter keeps just two names, so they
 * never show there either.
 */
private val documentsMasquesDansListeDocuments = setOf(
    "Note du mur de constellations",
    "Note de la grille"
)

/**
 * Maps each name to its position here, e.g. "Mot de Félicien" to 0 and "Pages arrachées du carnet"
 * to 1; unlisted names have no entry.
 */
private val ordreAffichageDocuments = listOf(
    "Mot de Félicien",
    "Pages arrachées du carnet",
    "Les secrets de l'alliance Romba - Sans-Langage",
    "L'Alliance des Rombas et des Sans-Langage",
    "L'impact des marées sur les océans",
    "Dessin de Pis-Poche",
    "Des diplomates et des lunes",
    "Rapport d'opération lunaire",
    "Les excès des Alchés",
    "Limaçone quitte Justin",
    "La stratégie de privatiser les savoir-faire",
    "Le testament d’Os à Chien",
    "La Chance équilibrée du prisonnier",
    "Panneau sur les détroits",
    "La fille cachée de Justin",
    "Topim et l'incident du Trou bleu",
    "La verité sur le génocide alché",
    "Le vol du Carnet de l'Explorateur",
    "Une influence chevalière",
    "Tuer Justin",
    "Note de la cuve d'eau",
    "Registres miniers révélant le complot",
    "Message en faux-qinqois",
    "L'odyssée de Justin I - Les débuts",
    "Les sortilèges",
    "L'odyssée de Justin II - Le prof",
    "La dimension Qinqo",
    "L'odyssée de Justin III - La cavale",
    "Les animaux",
    "L'odyssée de Justin IV - L'ascension"
).withIndex().associate { it.value to it.index }

// Classeurs first, then documents in the fixed display order; ties keep their original position.
fun trierItemsDocuments(items: List<GridItemData>): List<GridItemData> {
    // Example: [B, classeur, A] with B and A unlisted gives keys MAX, -1, MAX, then by index 0 and
    // 2, so the result is [classeur, B, A].
    return items
        .withIndex()
        .sortedWith(
            compareBy<IndexedValue<GridItemData>>({ indexedItem ->
                when (val item = indexedItem.value) {
                    is GridItemData.ClasseurItem -> -1
                    is GridItemData.DocumentItem -> ordreAffichageDocuments[item.document.nom] ?: Int.MAX_VALUE
                    else -> Int.MAX_VALUE
                }
            }, { indexedItem ->
                indexedItem.index
            })
        )
        .map { it.value }
}

fun documentsAffichablesPourEtat(etatJoueur: EtatJoueur): List<GridItemData> {
    // Each flag is read once and reused by both branches below.
    val enPrison = isTrueEtatScenario(etatJoueur, "isEnPrison")
    val carnetRappele = isTrueEtatScenario(etatJoueur, "carnet_rappele")
    val carnetAcquis = isTrueEtatScenario(etatJoueur, "carnet_acquis")

    return if (enPrison) {
        val items = mutableListOf<GridItemData>()
        // In prison the classeur needs both flags, not just acquisition.
        if (carnetAcquis && carnetRappele) {
            items.add(GridItemData.ClasseurItem(Reconnaissables.carnetExplorateur))
        }

        // Félicien's note passes whenever owned; the torn pages pass only until the notebook is
        // recalled, after which they no longer appear and the classeur can.
        val documentsEnPrison = etatJoueur.documentsPossedes.filter {
            it.nom == "Mot de Félicien" || (it.nom == "Pages arrachées du carnet" && !carnetRappele)
        }
        items.addAll(documentsEnPrison.map { GridItemData.DocumentItem(it) })
        trierItemsDocuments(items)
    } else {
        val items = mutableListOf<GridItemData>()
        if (carnetAcquis) {
            items.add(GridItemData.ClasseurItem(Reconnaissables.carnetExplorateur))
        }

        // Outside prison the torn pages are never listed, and the classeur appears as soon as the
        // notebook is acquired, recalled or not.
        items.addAll(
            etatJoueur.documentsPossedes
                .filter { it.nom != "Pages arrachées du carnet" && it.nom !in documentsMasquesDansListeDocuments }
                .map { GridItemData.DocumentItem(it) }
        )
        trierItemsDocuments(items)
    }
}


@Composable
fun ListeDocuments(viewModel: QinqoViewModel, navController: QinqoNavController) {
    // Until the LiveData delivers a value, a fresh EtatJoueur() is used, giving the list for a
    // state with those defaults.
    val etatJoueur by viewModel.etatJoueur.observeAsState(EtatJoueur())
    // Keyed on etatJoueur, so the filtering and sorting rerun only when a different state is
    // observed.
    val items = remember(etatJoueur) {
        documentsAffichablesPourEtat(etatJoueur)
    }

    // Keyed on viewModel and navController, so ItemGrid gets the same lambda across
    // recompositions.
    val onItemClick = remember(viewModel, navController) {
        { item: GridItemData ->
            when (item) {
                is GridItemData.DocumentItem -> {
                    val document = item.document
                    // Both return fields are set to null on the current uiState value in place,
                    // not by emitting a new state, before the document screen is opened.
                    viewModel.uiState.value.documentRetourLieu = null
                    viewModel.uiState.value.documentRetourClasseur = null
                    navController.allerA(Screen.document(document.nom))
                }
                is GridItemData.ClasseurItem -> {
                    val classeur = item.classeur
                    navController.allerA(Screen.classeur(classeur.nom))
                }
                else -> {}
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black),
        contentAlignment = Alignment.TopStart
    ) {
        // The background resource comes from getFondContexte and is cropped to fill the screen
        // behind the grid.
        Image(
            painter = painterResource(getFondContexte(viewModel)),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // Items, click handler and the "documents" argument go to ItemGrid, which lays out the
        // already sorted list.
        ItemGrid(
            items,
            viewModel,
            navController,
            "documents",
            onItemClick
        )

    }
}

/*
 * Shows a binder's documents as a sorted grid over a background image, and opens the tapped one
 * unless demo mode locks it. The player state observed from the view model decides demo mode. A
 * click handler built from that flag is passed to ItemGrid. Before navigating, the handler stores
 * the binder name as the return target and clears the place target.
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
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import fr.talbetra.qinqo.getFondContexte
import fr.talbetra.qinqo.data.model.Classeur
import fr.talbetra.qinqo.data.model.Document
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen

@Composable
fun ListeDocumentsClasseur(
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    classeur: Classeur
) {
    // Until the LiveData emits, a default EtatJoueur is used, so the demo check first runs against
    // that default state.
    val etatJoueur by viewModel.etatJoueur.observeAsState(initial = EtatJoueur())

    val items = trierItemsDocuments(classeur.documents.map { GridItemData.DocumentItem(it) })

    Box(modifier = Modifier.fillMaxSize().background(Color.Black)) {
        Image(
            painter = painterResource(getFondContexte(viewModel)),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize()
        )

        // In the demo version some documents stay locked
        val modeDemoStrict = remember(etatJoueur) {
            // A missing key gives null and counts as full version; the match ignores case, so
            // "Demo" also locks.
            val versionQinqoFinal = etatJoueur.etatsScenario["version_qinqo"]
            versionQinqoFinal != null && versionQinqoFinal.equals("demo", ignoreCase = true)
        }

        // Keyed on the demo flag, so the handler is rebuilt when the version changes and never
        // acts on a stale flag.
        val onItemClick = remember(modeDemoStrict, viewModel, classeur, navController) {
            { item: GridItemData ->
                if (item is GridItemData.DocumentItem) {
                    val doc = item.document
                    val estDocumentBloque = isDocumentBloqueDemo(doc)

                    // Both must hold: a listed title in the full version opens normally, and any
                    // other title opens in demo mode too.
                    if (modeDemoStrict && estDocumentBloque) {
                        viewModel.triggerScenario(
                            "TUTO",
                            "Il te faudra la version complète pour découvrir ce que cache la suite de l'odyssée de Justin.",
                            "Document bloqué"
                        )
                    } else {
                        // These assignments change the current uiState object in place; no new
                        // state value is emitted.
                        viewModel.uiState.value.documentRetourLieu = null
                        viewModel.uiState.value.documentRetourClasseur = classeur.nom
                        navController.allerA(Screen.document(doc.nom))
                    }
                }
            }
        }

        ItemGrid(items, viewModel, navController, "classeurs", onItemClick)
    }
}

/**
 * Exact, case-sensitive title match, so a document whose name differs by one character is not
 * locked.
 */
private fun isDocumentBloqueDemo(document: Document): Boolean =
    document.nom == "L'odyssée de Justin III - La cavale" ||
        document.nom == "L'odyssée de Justin IV - L'ascension"

/*
 * Builds Compose screens that show the player's memos and known symbols over a background image
 * chosen from the view model, each under the shared welcome header. Every screen observes the
 * etatJoueur LiveData with a default EtatJoueur, so list content appears only when a view model is
 * supplied; with null, as in the preview, only the header and tabs render. OngletsMesNotes puts
 * both lists behind a two-tab row whose selection is read from the view model's ongletMesNotes
 * flow and changed through setOngletMesNotes. MemosOverlay draws a dimmed modal card that switches
 * between the memo list and one memo's editor, with a back button that leaves the editor before
 * closing the overlay.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.getFondContexte
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.TutorialRegistry
import fr.talbetra.qinqo.ui.theme.fontCCMeanWhile
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder

@Composable
fun MesMemosScreen(
    viewModel: QinqoViewModel?,
    navController: QinqoNavController
) {
    // The EtatJoueur() initial value keeps state.value non-null before the LiveData first emits;
    // state itself is null when viewModel is null, which skips the memo list entirely.
    val state = viewModel?.etatJoueur?.observeAsState(EtatJoueur())
    // remember keeps one registry instance across recompositions so the header always receives the
    // same object.
    val registry = remember { TutorialRegistry() }
    Box(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.systemBars)
    ) {
        // Fond (même que OngletsMesNotes)
        viewModel?.let {
            // Drawn only when a view model exists, since getFondContexte needs it; matchParentSize
            // fits the image to the Box without changing the Box's own size, and Crop fills it
            // edge to edge.
            Image(
                painter = painterResource(getFondContexte(it)),
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop
            )
        }

        // Declared after the Image, so the header and list are drawn on top of the background.
        Column(modifier = Modifier.fillMaxSize()) {
            // En-tête d'accueil
            EnteteAccueil(viewModel, navController, registry)
            // Contenu: directement la liste des mémos
            state?.value?.mesNotes?.let { notes ->
                ListeNotes(notes, viewModel, navController)
            }
        }
    }
}

@Composable
fun MesSymbolesScreen(
    viewModel: QinqoViewModel?,
    navController: QinqoNavController
) {
    val state = viewModel?.etatJoueur?.observeAsState(EtatJoueur())
    val registry = remember { TutorialRegistry() }
    // Unlike the memo screen, a black background sits under the image so the area stays dark when
    // no view model draws one.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .windowInsetsPadding(WindowInsets.systemBars)
    ) {
        viewModel?.let {
            Image(
                painter = painterResource(getFondContexte(it)),
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop
            )
        }

        Column(modifier = Modifier.fillMaxSize()) {
            // En-tête d'accueil
            EnteteAccueil(viewModel, navController, registry)
            // Contenu: directement le dictionnaire des symboles
            state?.value?.symboblesConnus?.let { symboles ->
                DictionnaireSymboles(symboles, viewModel, navController)
            }
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OngletsMesNotes(
    viewModel: QinqoViewModel?,
    navController: QinqoNavController
) {
    val state = viewModel?.etatJoueur?.observeAsState(EtatJoueur())
    val registry = remember { TutorialRegistry() }
    // Onglet courant : celui du ViewModel, sinon un état local (aperçu)
    val tabIndex: State<Int> = if (viewModel != null) {
        // With a view model the selected tab comes from its flow, so the choice outlives this
        // composable and can be set from elsewhere; without one, a saveable local int starting at
        // 0 stands in, and both branches yield a State<Int>.
        viewModel.ongletMesNotes.collectAsState()
    } else {
        rememberSaveable { mutableIntStateOf(0) }
    }
    // Order matters: index 0 must stay the memos tab and index 1 the symbols tab, matching the
    // when branches below.
    val tabs = listOf("Mémos", "Symboles")
    val selectedTabIndex = tabIndex.value
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .windowInsetsPadding(WindowInsets.systemBars)
    ) {
        // Fond
        viewModel?.let {
            Image(
                painter = painterResource(getFondContexte(it)),
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop
            )
        }

        Column(modifier = Modifier
            .fillMaxSize()
        ) {
            // En-tête d'accueil
            EnteteAccueil(viewModel, navController, registry)
            // Onglets Material3 stylés
            val shape = CutCornerShape(topStart = 12.dp, topEnd = 12.dp)
            // The indicator and divider are emptied because selection is shown by each tab's own
            // colors, border and shadow instead.
            TabRow(
                selectedTabIndex = selectedTabIndex,
                containerColor = MaterialTheme.colorScheme.surface,
                contentColor = MaterialTheme.colorScheme.onSurface,
                indicator = {},
                divider = {},
            ) {
                tabs.forEachIndexed { index, title ->
                    val selected = selectedTabIndex == index
                    // For example, with selectedTabIndex 1 the Symboles tab gets the primary color
                    // and Mémos gets surfaceVariant at 0.9 alpha.
                    val containerColor = if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.9f)
                    val contentColor = if (selected) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant
                    // The click plays the screen-change sound and passes setOngletMesNotes as the
                    // callback to jouerBruit; in the preview viewModel is null, so clicks do
                    // nothing and the local index stays 0. Shadow comes before clip with clip =
                    // false so the shadow is not cut off, then background and border are drawn
                    // inside the cut-corner shape; both content colors are set to the already
                    // chosen contentColor.
                    Tab(
                        selected = selected,
                        onClick = { viewModel?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) { viewModel?.setOngletMesNotes(index) } },
                        text = {
                            Text(
                                text = title,
                                style = MaterialTheme.typography.titleMedium.copy(color = contentColor, fontFamily = fontCCMeanWhile, textAlign = TextAlign.Center)
                            )
                        },
                        modifier = Modifier
                            .padding(start = 6.dp, top = 8.dp, end = 6.dp)
                            .shadow(if (selected) 4.dp else 1.dp, shape, clip = false)
                            .clip(shape)
                            .background(containerColor)
                            .border(1.dp, contentColor, shape),
                        selectedContentColor = contentColor,
                        unselectedContentColor = contentColor,
                    )
                }
            }

            // Any index other than 0 or 1 leaves the area under the tabs empty.
            when (selectedTabIndex) {
                0 -> state?.value?.mesNotes?.let { notes ->
                    ListeNotes(notes, viewModel, navController)
                }
                1 -> state?.value?.symboblesConnus?.let { symboles ->
                    DictionnaireSymboles(symboles, viewModel, navController)
                }
            }
        }
    }
}

@Composable
fun MemosOverlay(viewModel: QinqoViewModel, navController: QinqoNavController, onClose: () -> Unit) {
    // viewModel is non-null here, so state is never null and mesNotes can be read directly.
    val state = viewModel.etatJoueur.observeAsState(EtatJoueur())
    // Sélection locale de la note affichée dans l'overlay
    var selectedId by rememberSaveable { mutableStateOf<String?>(null) }
    // Only the id is saved, a String that rememberSaveable can store; the note is looked up again
    // on every recomposition, so if it disappears from mesNotes selectedNote becomes null and the
    // list shows again.
    val selectedNote = selectedId?.let { id -> state.value.mesNotes.firstOrNull { it.id == id } }
    // The translucent black layer dims whatever is underneath, and zIndex 3000 lifts the overlay
    // above its siblings.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black.copy(alpha = 0.45f))
            .zIndex(3000f)
    ) {
        // Card centrale
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxSize(0.90f)
                .background(Color.White.copy(alpha = 0.80f), RoundedCornerShape(8.dp))
                .border(1.dp, LightWhiteBorder, RoundedCornerShape(8.dp))
                .padding(8.dp)
        ) {
            // Contenu: soit la liste, soit le détail
            if (selectedNote != null) {
                // Leaving the editor clears selectedId, which brings back the list.
                EditerNote(selectedNote, viewModel, navController, { selectedId = null }, true)
            } else {
                // Picking a memo stores its id, which switches the card to that memo's editor on
                // the next recomposition.
                ListeNotes(state.value.mesNotes, viewModel, navController, { n -> selectedId = n.id }, true)
            }
        }
        // Bouton retour, en haut : ferme d'abord le détail, puis l'overlay
        val handleClose: () -> Unit = { if (selectedNote != null) selectedId = null else onClose() }
        // fillMaxSize followed by wrapContentSize(TopStart) pins the button to the top-left corner
        // of the overlay, and zIndex 3001 keeps it above the card.
        BoutonRetour(
            false,
            handleClose,
            viewModel,
            "memos_overlay",
            Modifier
                .fillMaxSize()
                .wrapContentSize(Alignment.TopStart)
                .zIndex(3001f)
        )
    }
}

@Preview
@Composable
fun PreviewOngletsMemosTraductions() {
    // remember keeps one controller across preview recompositions; passing a null view model shows
    // only the header and tabs, with the tab index held locally.
    val controller = remember { QinqoNavController() }
    OngletsMesNotes(null, controller)
}

/*
 * Shows a list of notes as an adaptive grid of square cards, or an empty-state message when the
 * list is empty, with a floating button that creates a blank note and a dialog for deleting one. A
 * tap on a card either hands the note to onOpenNote or, without that callback, clears the two
 * return fields in the view model's uiState and navigates to the note screen by id. A long press
 * stores the card's note in selectedNote and raises the dialog flag, and the dialog's confirm
 * button then deletes that stored note through the view model. The add button creates and saves
 * the note inside the sound callback, then opens it the same way a tap does. With a null view
 * model, as in the preview, tapping still navigates, but adding and deleting do nothing.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewModelScope
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.data.model.Note
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import fr.talbetra.qinqo.ui.theme.cornerRadiusBoutons
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * The grid renders straight from notes, and this composable keeps only dialog state, so after an
 * add or delete the grid changes only when the caller passes in an updated list.
 */
@Composable
fun ListeNotes(
    notes : List<Note>,
    viewModel : QinqoViewModel?,
    navController: QinqoNavController,
    onOpenNote: ((Note) -> Unit)? = null,
    transparentBackground: Boolean = false
) {
    // Remembered across recompositions; only a long press sets it to true, and confirm, cancel or
    // dismissing the dialog clear it.
    var showDeleteNoteConfirmation = remember { mutableStateOf(false) }
    // Stays set after the dialog closes and is overwritten on the next long press, so confirm
    // always acts on the most recently long-pressed card.
    var selectedNote = remember {
        mutableStateOf<Note?>(null)
    }

    val coroutineScope = rememberCoroutineScope()

    // The grid or empty state and the add button share this Box; the button is declared last, so
    // it is drawn above the grid at the bottom-end corner.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .then(
                if (transparentBackground) {
                    Modifier
                } else {
                    Modifier.background(Color.Transparent)
                }
            )
    ) {
        // Only the message is shown here, but the add button still appears because it sits outside
        // this branch.
        if (notes.isEmpty()) {
            Box(
                modifier = Modifier.fillMaxSize().padding(16.dp),
                contentAlignment = Alignment.Center
            ) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(16.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Box(
                        modifier = Modifier
                            .background(
                                color = Color(0xFFF9F9F9),
                                shape = RoundedCornerShape(8.dp)
                            )
                            .border(
                                width = 1.dp,
                                color = Color.Gray,
                                shape = RoundedCornerShape(8.dp)
                            )
                            .padding(16.dp)
                    ) {
                        Text(
                            text = "Aucun mémo. Ajoutez votre premier mémo.",
                            color = Color.Black,
                            fontSize = 20.sp
                        )
                    }

                }
            }
        } else {
            // Adaptive fits as many columns as allow at least 150 dp each; for example, a 360 dp
            // width minus 8 dp padding per side leaves 344 dp, which gives 2 columns of 172 dp.
            LazyVerticalGrid(
                columns = GridCells.Adaptive(150.dp),  // Largeur minimale des items
                modifier = Modifier
                    .fillMaxSize()
                    .padding(8.dp)
            ) {
                // Each note becomes one card, and both callbacks capture that card's note.
                items(notes) { note ->
                    GridItemNote(
                        note = note,
                        viewModel,
                        navController = navController,
                        onClick = {
                            if (onOpenNote != null) {
                                // A supplied onOpenNote takes over opening completely, with no
                                // uiState reset and no navigation here.
                                onOpenNote(note)
                            } else {
                                // Both return fields are cleared on the current uiState value
                                // before navigating, so the note screen is reached with them null
                                // whatever an earlier screen left there.
                                viewModel?.let {
                                    it.uiState.value.documentRetourClasseur = null
                                    it.uiState.value.documentRetourLieu = null
                                }
                                // The route carries only the note id.
                                navController.allerA(Screen.note(note.id))
                            }
                        },
                        onLongPress = {
                            selectedNote.value = note
                            showDeleteNoteConfirmation.value = true
                        }
                    )
                }
            }
        }


        // Bouton FAB pour ajouter une note
        FloatingActionButton(
            onClick = {
                if (viewModel != null) {
                    // Everything below runs in the callback given to jouerBruit, so the note is
                    // created only when that callback is invoked.
                    viewModel.jukebox.jouerBruit(R.raw.clic_changement_ecran) {
                        // Launched in viewModelScope, so the work is tied to the view model's
                        // lifetime rather than to this composable's composition.
                        viewModel.viewModelScope.launch {
                            // Each new note gets a random UUID string as its id and starts with an
                            // empty title and empty content.
                            val nouvelleNote = Note(
                                id = UUID.randomUUID().toString(),
                                titre = "",
                                contenu = ""
                            )
                            // This call suspends until the add completes, so opening or navigating
                            // by id happens only after the note has been handed to the view model.
                            viewModel.ajouterNoteEtAttendre(nouvelleNote)

                            // Follows the same two-way opening rule as tapping a card.
                            if (onOpenNote != null) {
                                onOpenNote(nouvelleNote)
                            } else {
                                viewModel.uiState.value.documentRetourClasseur = null
                                viewModel.uiState.value.documentRetourLieu = null
                                navController.allerA(Screen.note(nouvelleNote.id))
                            }
                        }
                    }
                }
            },
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(16.dp)
                .shadow(4.dp, RoundedCornerShape(cornerRadiusBoutons))
                .border(
                    1.dp,
                    LightWhiteBorder,
                    shape = RoundedCornerShape(cornerRadiusBoutons)
                ),
            shape = RoundedCornerShape(cornerRadiusBoutons),
            containerColor = MaterialTheme.colorScheme.primary,
            contentColor = MaterialTheme.colorScheme.onPrimary
        ) {
            Text("Ajouter")
        }

    }
    // The dialog is declared outside the Box; AlertDialog renders in its own window above the
    // grid.
    if (showDeleteNoteConfirmation.value) {
        AlertDialog(
            onDismissRequest = {showDeleteNoteConfirmation.value = false},
            title = {
                    },
            text = {}, // Texte vide
            confirmButton = {
                Button (
                    onClick = {
                        viewModel?.let {
                            // The !! depends on call order: the flag only becomes true after a
                            // long press has set selectedNote, so it is non-null whenever this
                            // button can be pressed.
                            it.supprimerNote(selectedNote.value!!)
                        }
                        showDeleteNoteConfirmation.value = false
                              },
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = MaterialTheme.colorScheme.onSurface
                    ),
                ) {
                    Text("Supprimer")
                }
                },

            modifier = Modifier.border(
                1.dp,
                LightWhiteBorder,
                shape = RoundedCornerShape(12.dp)
            ),
            dismissButton = {
                Button(onClick = {
                    showDeleteNoteConfirmation.value = false
                },
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = MaterialTheme.colorScheme.onSurface
                    ),
                    ) {
                    Text("Annuler")
                }

            },
            containerColor = MaterialTheme.colorScheme.surface,
            titleContentColor = MaterialTheme.colorScheme.onSurface,
            textContentColor = MaterialTheme.colorScheme.onSurface
        )
    }


}

/**
 * Composant pour chaque item du grid
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun GridItemNote(
    note: Note,
    viewModel : QinqoViewModel?,
    navController: QinqoNavController,
    onClick: () -> Unit,
    onLongPress: () -> Unit
) {

    // The card is square because aspectRatio(1f) applies to the column width, and shadow,
    // background and border share one shape. combinedClickable comes before the inner padding, so
    // the whole card, padding included, responds to taps and long presses.
    Column(
        modifier = Modifier
            .padding(8.dp)
            .fillMaxWidth()
            .aspectRatio(1f)
            .shadow(4.dp, shape = RoundedCornerShape(cornerRadiusBoutons))
            .background(
                MaterialTheme.colorScheme.tertiary,
                RoundedCornerShape(cornerRadiusBoutons)
            )
            .border(
                1.dp,
                LightWhiteBorder,
                shape = RoundedCornerShape(cornerRadiusBoutons)
            )
            .combinedClickable(
                onClick = onClick,
                onLongClick = onLongPress
            )
            .padding(16.dp)
    ) {
        // The content preview is cut to 200 characters and 5 lines, and weight(1f) gives it all
        // remaining height so the title stays at the bottom.
        Text(
            text = note.contenu.take(200),
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(bottom = 8.dp),
            color = MaterialTheme.colorScheme.onTertiary,
            fontSize = 12.sp,
            maxLines = 5
        )
        // The title is centred and has no line limit.
        Text(
            text = note.titre,
            modifier = Modifier.align(Alignment.CenterHorizontally),
            color = MaterialTheme.colorScheme.onTertiary,
            fontSize = 16.sp
        )
    }
}

/**
 * The preview passes a null view model and a new nav controller: taps still navigate, while adding
 * does nothing and confirming a delete only closes the dialog.
 */
@Composable
fun NoteGridPreview() {
    ListeNotes(
        notes = listOf(
            Note("1", "Titre 1"),
            Note("2", "Titre 2", "listOf()"),
            Note("3", "Titre 3")
        ),
        viewModel = null,
        navController = remember { QinqoNavController() }
    )
}

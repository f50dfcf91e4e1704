/*
 * Edits a note's title and content in two text fields and saves the note through the view model
 * while typing and again on leaving. The field values are saved state keyed by the note id, and a
 * state holder rebuilt from them on each recomposition holds the latest edited copy of the note. A
 * keyed effect saves that copy after 400 ms without typing, and a disposal effect deletes the note
 * if both fields are blank, or saves it otherwise. With onClose given the screen draws no back
 * button of its own, and with transparentBackground set it drops its background image and
 * system-bar insets.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import fr.talbetra.qinqo.data.model.Note
import fr.talbetra.qinqo.getFondContexte
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder
import fr.talbetra.qinqo.ui.theme.cornerRadiusBoutons
import kotlinx.coroutines.delay

/**
 * Édition d'un mémo : titre et contenu, enregistrés dans les notes du joueur peu après chaque
 * saisie. Un mémo laissé vide est supprimé en sortant. Dans l'overlay des mémos (onClose donné),
 * le bouton retour est celui de l'overlay.
 */
@Composable
fun EditerNote(
    note: Note,
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    onClose: (() -> Unit)? = null,
    transparentBackground: Boolean = false
) {
    // Keyed by note.id, so switching to another note resets the fields to that note's values;
    // rememberSaveable also keeps the typed text across configuration changes.
    var titre by rememberSaveable(note.id) { mutableStateOf(note.titre) }
    var contenu by rememberSaveable(note.id) { mutableStateOf(note.contenu) }
    // The holder is rewritten with the current fields on every recomposition, so the save below
    // and onDispose read the edited note, not the note passed in.
    val noteCouranteEtat = remember(note.id) { mutableStateOf(note) }.apply { value = note.copy(titre = titre, contenu = contenu) }
    val noteCourante by noteCouranteEtat

    // Enregistrement après une courte pause de saisie
    LaunchedEffect(titre, contenu) {
        // Typing back the note's original text saves nothing, and on first composition both match,
        // so merely opening a note writes nothing.
        if (titre == note.titre && contenu == note.contenu) return@LaunchedEffect
        // Each keystroke changes a key and cancels this effect, so only a 400 ms pause reaches the
        // save: typing a, b, c within 400 ms saves once, with abc.
        delay(400)
        viewModel.ajouterOuModifierNote(noteCourante)
    }

    DisposableEffect(note.id) {
        onDispose {
            val derniere = noteCouranteEtat.value
            // A note whose title and content are both empty or whitespace only is deleted on
            // leaving; any other is saved once more, which covers edits typed less than 400 ms
            // before leaving.
            if (derniere.titre.isBlank() && derniere.contenu.isBlank()) {
                viewModel.supprimerNote(derniere)
            } else {
                viewModel.ajouterOuModifierNote(derniere)
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .then(if (transparentBackground) Modifier else Modifier.windowInsetsPadding(WindowInsets.systemBars))
    ) {
        if (!transparentBackground) {
            Image(
                painter = painterResource(getFondContexte(viewModel)),
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Crop
            )
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 16.dp, end = 16.dp, top = if (onClose == null) 72.dp else 48.dp, bottom = 16.dp)
                .background(MaterialTheme.colorScheme.tertiary, RoundedCornerShape(cornerRadiusBoutons))
                .border(1.dp, LightWhiteBorder, RoundedCornerShape(cornerRadiusBoutons))
                .padding(16.dp)
        ) {
            OutlinedTextField(
                value = titre,
                onValueChange = { titre = it },
                placeholder = { Text("Titre") },
                singleLine = true,
                modifier = Modifier.fillMaxWidth()
            )
            OutlinedTextField(
                value = contenu,
                onValueChange = { contenu = it },
                placeholder = { Text("Mémo") },
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .padding(top = 8.dp)
            )
        }

        // With onClose given this screen draws no back button of its own.
        if (onClose == null) {
            BoutonRetour(
                false,
                { navController.retour() },
                viewModel,
                "editer_note",
                Modifier
                    .fillMaxSize()
                    .wrapContentSize(Alignment.TopStart)
            )
        }
    }
}

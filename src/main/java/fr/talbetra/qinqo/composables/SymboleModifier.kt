/*
 * A modal dialog lets the player type a translation for one symbol and pick a marker colour, then
 * commits both through doConfirm. DictionnaireSymbolesDialog keeps the typed text and the colour
 * code in remembered MutableState objects and hands them to doConfirm from three triggers: the
 * keyboard Done action, an Enter key-up, and the Valider button once jouerBruit calls its lambda.
 * doConfirm writes the text into the Symbole and checks it with isBienTraduit. It logs the
 * outcome, and for a correct guess it replaces the text with the main translation and sets the
 * colour to 0. It then calls onConfirm and clears the field. A TutorialHost overlay can be drawn
 * above the dialog, pointing at anchors that are registered in one shared TutorialRegistry.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.getEtatScenarioBoolean
import fr.talbetra.qinqo.isEtatScenario
import fr.talbetra.qinqo.data.model.Symbole
import fr.talbetra.qinqo.data.model.qinqoisFont
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.StatLogger
import fr.talbetra.qinqo.ui.interactivite.TutorialRegistry
import fr.talbetra.qinqo.ui.interactivite.TutorialHost
import fr.talbetra.qinqo.ui.interactivite.tutorialAnchor
import fr.talbetra.qinqo.ui.theme.ChampColor
import fr.talbetra.qinqo.ui.theme.ChampColorVariant
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder
import fr.talbetra.qinqo.ui.theme.OffWhite
import fr.talbetra.qinqo.ui.theme.White

/**
 * Shows the translation dialog for one symbol and marks that symbol as read. onConfirm receives
 * the final text and colour code, which doConfirm computes. onDismiss is called by the platform's
 * dismiss request and by the Annuler button.
 */
@Composable
fun DictionnaireSymbolesDialog(
    symbole: Symbole,
    viewModel: QinqoViewModel,
    onConfirm: (String, Int) -> Unit,
    onDismiss: () -> Unit
) {
    // remember has no key, so the starting text and colour come from the symbol only when the
    // dialog first enters composition; later recompositions keep whatever the player has typed or
    // picked.
    var userTranslation = remember { mutableStateOf(symbole.traductionJoueur) }
    val selectedColor = remember { mutableStateOf(symbole.couleur) } // Initialise avec la valeur actuelle
    // The registry is remembered so that the tutorialAnchor modifiers and TutorialHost share one
    // instance across recompositions; the anchor names given here are what the tutorial steps can
    // point at.
    val tuToSkip= remember { TutorialRegistry() }
    // Read from scenario state on each recomposition; a missing entry (null) counts as not
    // skipped.
    var tutoSkip = getEtatScenarioBoolean("tuto_symboles_passer",viewModel) ?: false
    // The tutorial shows only when the player state exists with tutorials enabled and this
    // tutorial has not been skipped; a null etatJoueur counts as disabled.
    var showTutorial = (viewModel.etatJoueur.value)?.activerTutoriels == true && !tutoSkip




    // Keyed on the character, so the symbol is marked as read once when the dialog is shown for
    // it, not on every recomposition.
    LaunchedEffect(symbole.caractere) {
        viewModel.marquerSymbolesCommeLus(listOf(symbole.caractere))
    }
    // With usePlatformDefaultWidth off, the dialog window is not held to the platform width, so
    // the full-size Box below can host both the centred card and the tutorial overlay.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false))
    {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            Surface(
                Modifier
                    .align(Alignment.Center)
                    .border(1.dp, LightWhiteBorder, RoundedCornerShape(12.dp))
                    .padding(0.dp),
                shape = RoundedCornerShape(12.dp),
                tonalElevation = 6.dp
            ) {
                Column(Modifier.padding(20.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(text = "Traduction du symbole", style = MaterialTheme.typography.titleMedium)
                    Spacer(Modifier.height(12.dp))

                    // The glyph is drawn at 50sp in qinqoisFont beside the text field, and it is
                    // registered as the "symb_glyphe" tutorial anchor.
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // Afficher le symbole à traduire
                        Text(text = symbole.caractere.toString(), modifier = Modifier.tutorialAnchor("symb_glyphe", tuToSkip), fontSize = 50.sp, style = MaterialTheme.typography.bodyMedium.copy(fontFamily = qinqoisFont))
                        Text(text=" : ")
                        // Champ de texte pour la traduction
                        TextField(
                            value = userTranslation.value,
                            onValueChange = { userTranslation.value = it },
                            modifier = Modifier
                                .onFocusChanged { focus ->
                                    if (focus.isFocused) {
                                        // Si le champ contient le placeholder, le vider au moment où l'utilisateur clique
                                        if (userTranslation.value == "?") {
                                            // "?" is the text doConfirm stores for an empty entry.
                                            // A symbol saved as "?" therefore reopens with "?"
                                            // shown, and the field empties on first focus with a
                                            // click sound.
                                            viewModel.jukebox.jouerBruit(R.raw.clic)
                                            userTranslation.value = ""
                                        }
                                    }
                                }
                                .onKeyEvent { event: KeyEvent ->
                                    if (event.type == KeyEventType.KeyUp && event.key == Key.Enter) {
                                        // The Done action may already have confirmed and cleared the
                                        // field; only confirm here if it has not. Returning true
                                        // consumes the event.
                                        if (userTranslation.value.isNotEmpty()) {
                                            doConfirm(symbole, viewModel, onConfirm, userTranslation, selectedColor)
                                        }
                                        true
                                    } else false
                                }
                                .tutorialAnchor("symb_saisie", tuToSkip),
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),// afficher le bouton "Done" sur le clavier
                            keyboardActions = KeyboardActions( onDone = { doConfirm( symbole, viewModel, onConfirm, userTranslation, selectedColor) } ),
                            singleLine = true,
                            colors = TextFieldDefaults.colors(
                                focusedTextColor = White,
                                unfocusedTextColor = OffWhite,
                                focusedContainerColor = ChampColor,
                                unfocusedContainerColor = ChampColorVariant,
                                cursorColor = White,
                                focusedIndicatorColor = Color.Transparent,
                                unfocusedIndicatorColor = Color.Transparent,
                                focusedPlaceholderColor = Color.LightGray,
                                unfocusedPlaceholderColor = Color.LightGray))

                    }
                    Spacer(Modifier.height(16.dp))
                    // Coloration personnalisée
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .tutorialAnchor("symb_couleurs", tuToSkip),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.Top) {
                        // Couleur Blanc
                        ColorOption(Color.White, selectedColor.value == 1) {
                            // The options write codes 1 (white), 2 (orange) and 3 (red). Code 0,
                            // which doConfirm sets after a correct translation, matches none of
                            // them, so no option is highlighted.
                            selectedColor.value = 1
                        }
                        // Couleur Orange
                        ColorOption(Color(0xFFFFA500), selectedColor.value == 2) {
                            selectedColor.value = 2
                        }
                        // Couleur Rouge
                        ColorOption(Color.Red, selectedColor.value == 3) {
                            selectedColor.value = 3
                        }
                    }
                    Spacer(Modifier.height(16.dp))
                    Row(horizontalArrangement = Arrangement.spacedBy(12.dp),verticalAlignment = Alignment.Top) {
                        // onDismiss is passed to jouerBruit as its trailing lambda rather than
                        // called here, so the dialog closes only when jouerBruit invokes it.
                        Button(onClick = { viewModel.jukebox.jouerBruit(  R.raw.clic_feutre){onDismiss()} },colors =ButtonDefaults.textButtonColors( contentColor =MaterialTheme.colorScheme.onSurface)) { Text("Annuler") }
                        Button(
                            onClick = {
                                viewModel.jukebox.jouerBruit ( R.raw.clic_feutre) {
                                    // Confirmation, like the cancel action, runs only when
                                    // jouerBruit invokes this lambda.
                                    doConfirm(
                                        symbole,
                                        viewModel,
                                        onConfirm,
                                        userTranslation,
                                        selectedColor
                                    )
                                }
                            },colors =ButtonDefaults.textButtonColors( contentColor =MaterialTheme.colorScheme.onSurface)) { Text("Valider") }
                    }
                }
            }
// The overlay is placed in the same Box after the Surface, so it is drawn on top of the card.
// Closing it stores the skip flag in scenario state, so tutoSkip reads true the next time the
// dialog opens.
if (showTutorial) {
    // The step list depends on whether this scenario state is set, so the tutorial content differs
    // for players who know that spell.
    val isVisuTraducteur = isEtatScenario("Sortilège connu : Vision du Traducteur", viewModel)
    TutorialHost(
        steps = SymbolesTutorial.steps(isVisuTraducteur),
        visible = true,
        viewModel = viewModel,
        registry = tuToSkip,
        onCloseThisTutorial = { changerEtatScenario("tuto_symboles_passer",true,viewModel); showTutorial = false },
        onDisableAllTutorials = { viewModel.toggleTutorials(false); showTutorial = false }
    )
}
        }


    }

}

private fun doConfirm(symbole: Symbole, viewModel: QinqoViewModel, onConfirm: (String, Int) -> Unit, userTranslation: MutableState<String>, selectedColor: MutableState<Int>) {
    // Action à effectuer lors de la confirmation
    if (userTranslation.value.isEmpty()) userTranslation.value = "?"
    symbole.traductionJoueur = userTranslation.value
    // The validator setting is passed through as a nullable Boolean; when etatJoueur is null,
    // isBienTraduit receives null.
    if (symbole.isBienTraduit((viewModel.etatJoueur.value)?.activerValidateurTraduction)) {
        // The stat key combines the main translation with the outcome, and the player's raw input
        // is logged before a correct answer replaces it.
        StatLogger.log( "symboles/traduction/${symbole.traductionCorrectePrincipale}/correcte", userTranslation.value, 2 )
        // A correct guess is normalised: if the player typed any answer the validator accepts,
        // both the field and traductionJoueur become traductionCorrectePrincipale.
        userTranslation.value = symbole.traductionCorrectePrincipale
        symbole.traductionJoueur = userTranslation.value
        // The model and the dialog state are both set to 0, so onConfirm receives 0 instead of the
        // colour the player picked.
        symbole.couleur = 0
        selectedColor.value = 0
        viewModel.jukebox.musiqueTemporaire("Réussite traduction symbole", viewModel, true) // Joue la musique temporaire
    }
    else
        StatLogger.log( "symboles/traduction/${symbole.traductionCorrectePrincipale}/fausse", userTranslation.value, 2 )

    // onConfirm gets the stored text: "?" for an empty entry, the main translation for a correct
    // one, otherwise the input as typed.
    onConfirm(userTranslation.value, selectedColor.value)
    // Clearing here is what lets the Enter handler skip a second confirmation right after the Done
    // action has already run.
    userTranslation.value="" // Réinitialiser le champ de texte

}

package fr.talbetra.qinqo.composables

import androidx.activity.OnBackPressedDispatcher
import androidx.compose.foundation.border
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.data.Reconnaissables
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.theme.lightWhiteBorder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// This file shows one part of a larger file of top-level functions. It holds the
// back-button handler of the home header and the debug contact dialog with its helpers.
// Members used here but declared elsewhere:
//   fun debugContactDialogTitle()
//   fun debugContactDialogContent(scheme: ColorScheme, state: MutableState<String>, state1: MutableState<Boolean>)
//   suspend fun debugContactCoroutine(personnage: Personnage, model: QinqoViewModel, controller: QinqoNavController, state: State<*>, state1: MutableState<String>, state2: MutableState<Boolean>)
//   val debugTxtButtonContact: String

fun retourEnteteAccueil(
    model: QinqoViewModel?,
    dispatcher: OnBackPressedDispatcher?
) {
    // The sound plays before the back dispatch. A null model or dispatcher just skips its own
    // step.
    model?.jukebox?.jouerBruit(R.raw.clic_retour)
    dispatcher?.onBackPressed()
}

@Composable
fun DebugContactDialog(
    model: QinqoViewModel,
    controller: QinqoNavController
) {
    // rememberSaveable keeps the typed text and flag across configuration changes. They start
    // empty and true.
    val typedText      = rememberSaveable { mutableStateOf("") }
    val acceptMicro    = rememberSaveable { mutableStateOf(true)  }
    val colors = MaterialTheme.colorScheme
    // Holds null until the LiveData has a value.
    val etatJoueur     = model.etatJoueur.observeAsState()
    val coroutineScope = rememberCoroutineScope()
    // Not remembered, so this lookup runs again on every recomposition.
    val voyantePersonnage = Reconnaissables.getPersonnage("Voyante", model)

    // Dismissing only asks the model to hide the dialog.
    AlertDialog(
        onDismissRequest = { model.hideDebugContactDialog() },
        title = { debugContactDialogTitle() },
        text = { debugContactDialogContent(colors, typedText, acceptMicro) },
        confirmButton = {
            TextButton(
                onClick = {
                    coroutineScope.launch(Dispatchers.IO) {
                        // Launched on Dispatchers.IO in a scope tied to this composition, so
                        // leaving the dialog cancels the work. Each tap starts another coroutine,
                        // and earlier ones are not awaited. The state holders are passed rather
                        // than their values, so the current text and flag are read when the
                        // coroutine runs.
                        debugContactCoroutine(
                            voyantePersonnage, model, controller,
                            etatJoueur, typedText, acceptMicro
                        )
                    }
                },
                modifier          = Modifier.border(1.dp, lightWhiteBorder, RoundedCornerShape(12.dp)),
                colors            = ButtonDefaults.textButtonColors(
                    contentColor = MaterialTheme.colorScheme.onSurface
                )
            ) { Text(debugTxtButtonContact) }
        },
        containerColor    = colors.surface,
        titleContentColor = colors.onSurface,
        textContentColor  = colors.onSurface
    )
}

fun debugContactText(state: MutableState<String>): String = state.value

fun debugContactFlag(state: MutableState<Boolean>): Boolean = state.value

private fun setDebugContactFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

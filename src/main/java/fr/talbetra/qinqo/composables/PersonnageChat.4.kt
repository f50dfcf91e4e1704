package fr.talbetra.qinqo.composables

import android.app.Activity
import android.speech.SpeechRecognizer
import android.view.WindowManager
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.talbetra.qinqo.data.model.Symbole
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.Job
import java.util.concurrent.atomic.AtomicBoolean

// Contenu du sélecteur de symboles et petits accesseurs d'état de l'écran de discussion.
@Composable
private fun symbolPickerContent(
    symbolesDisponibles: List<Symbole>,
    actif: Boolean,
    onInsert: (Char) -> Unit,
    onDismiss: () -> Unit,
) {
    Box(
        Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(18.dp))
            .border(2.dp, Color.Black, RoundedCornerShape(18.dp))
            .padding(16.dp),
    ) {
        Column {
            Text(
                "Choisis un symbole à insérer dans ta question.",
                fontSize = 14.sp,
                color = Color.DarkGray,
            )
            Spacer(Modifier.height(16.dp))
            if (symbolesDisponibles.isEmpty()) {
                Text(
                    "Tu n’as encore collecté aucun symbole.",
                    fontSize = 15.sp,
                    color = Color.Black,
                    modifier = Modifier.padding(vertical = 24.dp),
                )
            } else {
                // Keys are character codes, so the list must not hold two symbols with the same
                // character, since Compose rejects duplicate keys. Cells are at least 54dp wide
                // with 8dp gaps: a 300dp width gives (300 + 8) / (54 + 8) = 4 columns. The grid
                // scrolls past 360dp.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(54.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 360.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Chaque symbole est identifié par le code de son caractère
                    items(symbolesDisponibles, key = { symbole -> symbole.caractere.code }) { symbole ->
                        TextButton(onClick = { onInsert(symbole.caractere) }, enabled = actif) {
                            Text(symbole.caractere.toString(), fontSize = 24.sp, color = Color.Black)
                        }
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            // The close button has no `enabled` guard, so the picker can always be dismissed.
            TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End)) {
                Text("Fermer")
            }
        }
    }
}

// --- private helpers: éléments qui ne reviennent qu'à cet écran ---

private fun readEtatJoueur(state: State<EtatJoueur>): EtatJoueur = state.value

/**
 * Unlike the other setters, the receiver here is the new value and the state is the argument.
 */
private fun TextFieldValue.setTextFieldValue(state: MutableState<TextFieldValue>) {
    state.value = this
}

private fun MutableState<Int?>.setIntegerState(value: Int?) {
    this.value = value
}

private fun MutableState<String?>.setQuestionText(value: String) {
    this.value = value
}

private fun MutableState<String?>.setAnswerText(value: String) {
    this.value = value
}

private fun MutableState<String?>.setNameText(value: String?) {
    this.value = value
}

private fun MutableState<String?>.setHintText(value: String?) {
    this.value = value
}

private fun MutableState<Job?>.setJobState(value: Job?) {
    this.value = value
}

private fun MutableState<SpeechRecognizer?>.setRecognizer(value: SpeechRecognizer?) {
    this.value = value
}

private fun MutableState<Float?>.setFloatState(value: Float?) {
    this.value = value
}

// Nettoyage à la sortie de l'écran de discussion : arrêt des tâches vocales en cours
// et remise à zéro de l'état associé.
private fun DisposableEffectScope.personnageChatDisposeEffect(
    ttsJob: MutableState<Job?>,
    activity: Activity,
    sttJob: MutableState<Job?>,
    speechRecognizer: MutableState<SpeechRecognizer?>,
    viewModel: QinqoViewModel,
    ttsPrevigenActive: AtomicBoolean,
    sttListening: MutableState<Boolean>,
    recordedText: MutableState<String?>,
): DisposableEffectResult = onDispose {
    // The listening job is cancelled before the recognizer is destroyed, so the job is stopped
    // before its recognizer goes away.
    ttsJob.value?.cancel()
    // Clearing this flag lets the screen turn off again once the chat is left.
    activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    sttJob.value?.cancel()
    speechRecognizer.value?.destroy()
    viewModel.assistant.reinitialiser()
    // This flag is atomic, so it can be read off the main thread; it is reset so no pre-generation
    // is treated as running after leaving.
    ttsPrevigenActive.set(false)
    // Listening and recorded text are reset so a later visit does not start with stale speech
    // input.
    sttListening.value = false
    recordedText.value = null
}

package fr.talbetra.qinqo.composables

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import fr.talbetra.qinqo.ui.interactivite.quitterWarningText

/**
 * Fixed labels of Navigation's confirmation dialogs (stopping a video or a BD sequence, quitting
 * the game). The text is hard-coded here, not read from resources.
 */
@Composable
fun QinqoVideoStopText() {
  Text(text = "La lecture en cours sera arrêtée.")
}

@Composable
fun QinqoOuiLabel() {
  Text(text = "Oui")
}

@Composable
fun QinqoNonLabel() {
  Text(text = "Non")
}

@Composable
fun QinqoQuitText() = quitterWarningText()

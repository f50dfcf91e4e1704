/*
 * Shows a full-screen black prompt asking whether the player owns the complete Qinqo comic, with
 * one button for yes and one for the demo. Each button hands its actions to the view model's
 * jukebox as the callback of jouerBruit, along with the screen-change click sound. The yes path
 * writes the scenario state, turns demo mode off, returns to the home screen and logs a lifecycle
 * stat. The no path changes no state and only navigates to the demo screen.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import fr.talbetra.qinqo.ui.interactivite.StatLogger

/**
 * Ecran qui demande si la personne possede la version complete de Qinqo ou si elle veut tester
 * le mode demo.
 */
@Composable
fun VersionQinqo(viewModel: QinqoViewModel, navController: QinqoNavController) {
    val context = LocalContext.current
    // The background is set before the system-bar inset padding, so the black fills the whole
    // window, bars included, while the content stays clear of them.
    Box(
            modifier =
                    Modifier.fillMaxSize().background(Color.Black).windowInsetsPadding(WindowInsets.systemBars),
            contentAlignment = Alignment.TopStart) {
        // The column centres its children vertically and horizontally, so the question and both
        // buttons sit as one group in the middle of the padded area.
        Column(
                modifier = Modifier.fillMaxSize().padding(24.dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally) {
            Text(
                    text = "Possèdes-tu la version complète de Qinqo en BD papier ou numérique ?",
                    style = MaterialTheme.typography.titleMedium,
                    textAlign = TextAlign.Center)
            Spacer(Modifier.height(24.dp))
            Button(
                    onClick = {
                        viewModel.jukebox.jouerBruit(R.raw.clic_changement_ecran) {
                            // Records "complete" under the scenario key "version_qinqo", using the
                            // view model to apply the change.
                            changerEtatScenario("version_qinqo", "complete", viewModel)
                            // Etat demo OFF
                            viewModel.envoyerEtatDemoFournisseurCleApi(false)
                            // Navigation comes after the state write and the demo flag, so both
                            // are already sent when the home screen appears.
                            navController.retourAccueil()
                            StatLogger.log("cycle_vie", "Version complète choisie", 3)
                        }
                    },
                    modifier = Modifier.fillMaxWidth()) {
                        Text("Oui, je possède la version complète")
                    }
            Spacer(Modifier.height(12.dp))
            Button(
                    onClick = {
                        viewModel.jukebox.jouerBruit(R.raw.clic_changement_ecran) {
                            // Unlike the yes button, this path writes no scenario state, sends no
                            // demo flag and logs nothing.
                            navController.allerA(Screen.demo, true)
                        }
                    },
                    modifier = Modifier.fillMaxWidth()) {
                        Text("Non, je veux tester le mode démo")
                    }
        }
    }
}

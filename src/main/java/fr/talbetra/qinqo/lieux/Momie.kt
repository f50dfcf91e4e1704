/*
 * Builds the mummy location screen, which has a single clickable rectangle on the body. The first
 * tap hands the player a document, and every later tap only shows an alert. Player state is
 * observed as Compose state, so the branch follows the latest document list. A wind loop starts
 * three seconds after entry and stops when the screen leaves composition.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewModelScope
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.composables.LieuGestionnaire
import fr.talbetra.qinqo.composables.PixelRect
import fr.talbetra.qinqo.composables.ZoneClicable
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun Momie(
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    modifier: Modifier = Modifier
) {
    val etat by viewModel.etatJoueur.observeAsState(initial = EtatJoueur())

    val rectMomie = PixelRect(125, 884, 247, 222)

    val zones = listOf(
        ZoneClicable(rectMomie, {
            // The branch depends on whether the document is already owned, so the reward can only
            // be granted once. After it is added, taps fall through to the else alert.
            if (etat.getDocumentPossede("La Chance équilibrée du prisonnier") == null) {
                // The dismiss callback is set before the alert is triggered, so closing the alert
                // is what opens the document screen.
                viewModel.onDismissTrigger = {
                    navController.allerA(
                        Screen.document("La Chance équilibrée du prisonnier")
                    )
                }
                viewModel.triggerScenario(
                    type = "ALERTE",
                    data = "Il avait quelque chose dans la poche. Maintenant il faut que je me lave les mains..."
                )
                viewModel.ajouterDocumentByNom("La Chance équilibrée du prisonnier", navController)
            } else {
                viewModel.triggerScenario(
                    type = "ALERTE",
                    data = "Il n'y a plus rien dans sa poche. Et j'aimerais arrêter de toucher cette chose !"
                )
            }
        })
    )

    // Bruit hors-champ : vent en boucle au bout de 3s, coupé en quittant le lieu
    DisposableEffect(Unit) {
        // The job runs in the view model's scope rather than the composition's, so it has to be
        // kept and cancelled by hand in onDispose.
        val job = viewModel.viewModelScope.launch {
            delay(3000L)
            viewModel.jukebox.jouerBruitCyclique(R.raw.vent, silenceEntreCycle = 10000)
        }
        onDispose {
            // Cancelling stops a start that is still waiting out its delay. Stopping the loop
            // covers the case where the sound had already begun.
            job.cancel()
            viewModel.jukebox.arreterBruitCyclique(R.raw.vent)
        }
    }

    LieuGestionnaire(forceOrientation = 1, zonesClicables = zones) { MomieLambda() }
    LaunchedEffect(Unit) {
        viewModel.jukebox.preloadBruits(R.raw.vent, R.raw.prendre_petit_papier)
    }
}

/*
 * Shows a pipe scene where tapping the tap plays an overlay video that flips a persisted
 * open/closed scenario flag. The flag is copied into saveable UI state. The video's callbacks
 * write the new value back to the scenario and to that UI state. An effect keyed on that state
 * updates the ambient pipe sound, and the sound stops when the scene leaves composition.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.composables.LieuGestionnaire
import fr.talbetra.qinqo.composables.PixelRect
import fr.talbetra.qinqo.composables.ZoneClicable
import fr.talbetra.qinqo.isEtatScenario
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

import kotlinx.coroutines.launch

@Composable
fun CanalisationChamp2(viewModel: QinqoViewModel, navController: QinqoNavController, modifier: Modifier = Modifier) {
    // --- Logique toggle tuyau + persistence + animation ---
    val cleTuyauOuvert = remember { "tuyau_champ2_ouvert" }
    // True from a tap until the video ends or fails to launch; while true the clickable zone list
    // is empty.
    var jouerCinematique by remember { mutableStateOf(false) }
    var tuyauOuvert by rememberSaveable {
        // Initial value comes from the persisted scenario, and rememberSaveable keeps it across
        // recreation.
        mutableStateOf(isEtatScenario(cleTuyauOuvert, viewModel))
    }
    val scope = rememberCoroutineScope()
    val contexte = LocalContext.current.applicationContext

    fun lancerAnimationToggle() {
        jouerCinematique = true
        // Le nouvel état part de l'état persisté du scénario
        val nouvelEtat = !isEtatScenario(cleTuyauOuvert, viewModel)
        scope.launch {
            try {
                // The new state is applied on the first frame so the sound changes as the video
                // starts; onEnd applies it again, restores the zone and shows a message matching
                // the new state.
                viewModel.lancerVideoSuperposition(
                    context = contexte,
                    resId = R.raw.video_canalisation_champ2,
                    forceOrientation = 0,
                    clearMemoireFinal = false,
                    onEnd = {
                        changerEtatScenario(cleTuyauOuvert, nouvelEtat, viewModel)
                        tuyauOuvert = nouvelEtat
                        jouerCinematique = false
                        viewModel.triggerScenario("ALERTE",
                            if (tuyauOuvert) "J'entends l'eau couler."
                            else "L'eau s'est arrêtée.")
                    },
                    onFirstFrame = {
                        changerEtatScenario(cleTuyauOuvert, nouvelEtat, viewModel)
                        tuyauOuvert = nouvelEtat
                    }
                )
            } catch (_: Exception) {
                // Resetting the flag restores the tap zone after a failed launch.
                jouerCinematique = false
            }
        }
    }

    // --- Son ambiant du tuyau ---
    var premiereSyncSon by rememberSaveable { mutableStateOf(true) }
    // Reruns on each change of tuyauOuvert; only the first run passes isInitialisation as true.
    LaunchedEffect(tuyauOuvert) {
        viewModel.jukebox.majSonCanalisation(
            ouvert = tuyauOuvert,
            isInitialisation = premiereSyncSon
        )
        // Saveable, so a recreated screen does not count as a first sync.
        premiereSyncSon = false
    }
    // Keyed on Unit, so the sound stops only when the scene leaves composition.
    DisposableEffect(Unit) {
        onDispose { viewModel.jukebox.arreterBruitCyclique() }
    }

    // --- Zones cliquables ---

    // Robinet — rect(378, 0, 585, 313)
    val robinet = remember { PixelRect(378, 0, 585, 313) }
    // Rebuilt when jouerCinematique changes, which disables the tap during the video.
    val zonesClicables = remember(jouerCinematique) {
        if (!jouerCinematique) listOf(
            ZoneClicable(robinet, { lancerAnimationToggle() }),
        ) else emptyList()
    }

    LieuGestionnaire(
        zonesClicables = zonesClicables,
        modifier = modifier
    ) { fondCanalisationChamp2() }

    // Préchargement
    LaunchedEffect(R.raw.video_canalisation_champ2) {
        // Keyed on a constant, so this runs once each time the scene enters composition.
        viewModel.preloadVideoBD(contexte, R.raw.video_canalisation_champ2)
        // Bruits d'action de l'eau
        viewModel.jukebox.preloadBruits(
            R.raw.ouvrir_eau,
            R.raw.ecoulement_tuyau,
            R.raw.arreter_eau
        )
    }
}

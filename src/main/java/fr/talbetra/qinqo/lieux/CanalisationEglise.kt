/*
 * Shows a church pipe location whose single clickable rectangle toggles the scenario flag
 * "tuyau_eglise_ouvert" by playing an overlay video. The flag and the local tuyauOuvert state are
 * set when the video's first frame appears and again when it ends. A LaunchedEffect keyed on
 * tuyauOuvert keeps the pipe sound in step with the state, and leaving the composition stops the
 * looping noise. Clicks are disabled while the video plays.
 */
package fr.talbetra.qinqo.lieux

import android.content.Context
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
fun CanalisationEglise(
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    modifier: Modifier = Modifier
) {
    val cleTuyauOuvert = remember { "tuyau_eglise_ouvert" }
    // True while the video plays; it empties the clickable zones so a second click cannot start
    // another toggle.
    var jouerCinematique by remember { mutableStateOf(false) }
    // État initial repris de l'état du scénario
    var tuyauOuvert by rememberSaveable { mutableStateOf(isEtatScenario(cleTuyauOuvert, viewModel)) }

    val scope = rememberCoroutineScope()
    val applicationContext: Context = LocalContext.current.applicationContext

    // Vrai uniquement pour la première synchronisation du son
    var premiereSyncSon by rememberSaveable { mutableStateOf(true) }
    // Runs once on entry and again on each change of tuyauOuvert; only the first run passes
    // isInitialisation as true, and the saveable flag keeps that from repeating after recreation.
    LaunchedEffect(tuyauOuvert) {
        viewModel.jukebox.majSonCanalisation(tuyauOuvert, isInitialisation = premiereSyncSon)
        premiereSyncSon = false
    }

    DisposableEffect(Unit) {
        onDispose {
            viewModel.jukebox.arreterBruitCyclique()
        }
    }

    fun lancerAnimationToggle() {
        jouerCinematique = true
        // The target state is read from the scenario at click time, so a flag that is false gives
        // etatFinal true.
        val etatFinal = !isEtatScenario(cleTuyauOuvert, viewModel)

        scope.launch {
            try {
                val videoRes = R.raw.video_canalisation_eglise
                // onFirstFrame applies the new state early so that sound and state change with the
                // video. onEnd applies it again, then re-enables clicks and posts an alert whose
                // text depends on the new state.
                viewModel.lancerVideoSuperposition(
                    applicationContext,
                    videoRes,
                    0,
                    false,
                    onEnd = {
                        changerEtatScenario(cleTuyauOuvert, etatFinal, viewModel)
                        tuyauOuvert = etatFinal
                        jouerCinematique = false
                        
                        viewModel.triggerScenario("ALERTE", if (tuyauOuvert) "J'entends l'eau couler." else "L'eau s'est arrêtée.")
                    },
                    onFirstFrame = {
                        changerEtatScenario(cleTuyauOuvert, etatFinal, viewModel)
                        tuyauOuvert = etatFinal
                    }
                )
            } catch (e: Exception) {
                // Makes the zone clickable again when starting the video throws.
                jouerCinematique = false
            }
        }
    }

    val rectTuyau = remember { PixelRect(1191, 81, 239, 224) }
    // Keyed on jouerCinematique so the list is rebuilt when playback starts and when it ends.
    val zonesClicables = remember(jouerCinematique) {
        if (jouerCinematique) emptyList() else listOf(
            ZoneClicable(
                rect = rectTuyau,
                onClick = { lancerAnimationToggle() }
            )
        )
    }

    LieuGestionnaire(
        zonesClicables = zonesClicables,
        modifier = modifier
    ) {
        fondCanalisationEglise()
    }
    // The key is a constant resource id, so the video and the three sounds are preloaded once
    // while this place stays in composition.
    LaunchedEffect(R.raw.video_canalisation_eglise) {
        viewModel.preloadVideoBD(applicationContext, R.raw.video_canalisation_eglise)
        viewModel.jukebox.preloadBruits(R.raw.ouvrir_eau, R.raw.ecoulement_tuyau, R.raw.arreter_eau)
    }
}

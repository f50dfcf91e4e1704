/*
 * Composable screen for a pipe scene whose one clickable zone switches a saved open/closed
 * scenario flag. A tap plays an overlay video, and the flag is written when the video begins and
 * again when it ends. The local tuyauOuvert copy drives the pipe sound, and the end of the video
 * raises an "ALERTE" message. Clicks are turned off while the video plays.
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
fun CanalisationCiteSansLangage(
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    modifier: Modifier = Modifier
) {
    val cleTuyauOuvert = remember { "tuyau_cite_sans_langage_ouvert" }
    var jouerCinematique by remember { mutableStateOf(false) }
    // Seeded from the stored scenario flag and kept through recreation, so the sound resumes in
    // the right state.
    var tuyauOuvert by rememberSaveable { mutableStateOf(isEtatScenario(cleTuyauOuvert, viewModel)) }
    val scope = rememberCoroutineScope()
    val context = LocalContext.current.applicationContext
    val idVideo = R.raw.video_canalisation_cite_sans_langage

    // --- Audio : état initial au premier passage ---
    var premiereSyncSon by rememberSaveable { mutableStateOf(true) }
    // Runs at start and on each change of tuyauOuvert; isInitialisation is true only on the first
    // run, and being saveable it stays false after recreation.
    LaunchedEffect(tuyauOuvert) {
        viewModel.jukebox.majSonCanalisation(tuyauOuvert, isInitialisation = premiereSyncSon)
        premiereSyncSon = false
    }
    // Stops the looping pipe noise when the screen leaves composition.
    DisposableEffect(Unit) {
        onDispose { viewModel.jukebox.arreterBruitCyclique() }
    }

    val zoneTuyau = remember { PixelRect(x = 548, y = 63, width = 291, height = 357) }

    fun lancerAnimationToggle() {
        jouerCinematique = true
        // The target is read from the stored flag, not the local copy: stored false gives cible
        // true.
        val cible = !isEtatScenario(cleTuyauOuvert, viewModel)
        scope.launch {
            try {
                // Writing the flag at the first frame lets the sound change as the video starts;
                // the end callback writes it again and turns clicks back on.
                viewModel.lancerVideoSuperposition(context, idVideo, 0, false, onFirstFrame = {
                    changerEtatScenario(cleTuyauOuvert, cible, viewModel)
                    tuyauOuvert = cible
                }, onEnd = {
                    changerEtatScenario(cleTuyauOuvert, cible, viewModel)
                    tuyauOuvert = cible
                    jouerCinematique = false
                    viewModel.triggerScenario(
                        "ALERTE", if (tuyauOuvert) "J'entends l'eau couler." else "L'eau s'est arrêtée."
                    )
                })
            } catch (e: Exception) { jouerCinematique = false }
        }
    }

    LieuGestionnaire(
        modifier = modifier,
        zonesClicables = remember(jouerCinematique) {
            // An empty list while the video plays, so the pipe cannot be toggled twice.
            if (jouerCinematique) listOf()
            else listOf(
                ZoneClicable(
                    rect = zoneTuyau, onClick = { lancerAnimationToggle() })
            )
        },
    ) { fondCanalisationSansLangage() }
    // Loads the video and the three pipe sounds once per video id.
    LaunchedEffect(idVideo) {
        viewModel.preloadVideoBD(context, idVideo)
        viewModel.jukebox.preloadBruits(
            R.raw.ouvrir_eau, R.raw.ecoulement_tuyau, R.raw.arreter_eau
        )
    }
}

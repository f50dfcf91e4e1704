/*
 * Renders a clickable pipe-valve location whose single zone toggles a saved scenario flag through
 * an overlay video. A click computes the opposite of the stored flag and launches the video. The
 * video callbacks then write the flag, update the local tuyauOuvert copy and re-enable the zone.
 * Each tuyauOuvert change drives the jukebox pipe sound, and leaving the composition stops the
 * cyclic noise. The video and three sounds are preloaded when the location is first composed.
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Lieu : vanne de canalisation.
 */
@Composable
fun CanalisationJustin(
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    modifier: Modifier = Modifier
) {
    // The same key seeds tuyauOuvert and is read and written by lancerAnimationToggle, so the
    // displayed state and the stored scenario stay tied to one entry.
    val scenarioCle = "tuyau_justin_ouvert"
    
    // Plain remember is enough here: while this is true the zone list is empty, so a second click
    // cannot start another video.
    var jouerCinematique by remember { mutableStateOf(false) }

    var tuyauOuvert by rememberSaveable { 
        mutableStateOf(isEtatScenario(scenarioCle, viewModel)) 
    }
    // Saveable so that a configuration change does not send isInitialisation = true a second time.
    var premiereSyncSon by rememberSaveable { mutableStateOf(true) }

    val appCtx = LocalContext.current.applicationContext

    // Moteur audio : synchronise le bruit cyclique à chaque changement d'état de la vanne
    // premiereApp = true lors de la premiere synchronisation, false ensuite
    val scope = rememberCoroutineScope()
    // Runs on first composition and after every tuyauOuvert change; the flag is cleared only after
    // the first call, so only that call passes true.
    LaunchedEffect(tuyauOuvert) {
        viewModel.jukebox.majSonCanalisation(
            ouvert = tuyauOuvert,
            isInitialisation = premiereSyncSon
        )
        premiereSyncSon = false
    }
    // The Unit key makes this run once; onDispose stops the noise when the location leaves
    // composition.
    DisposableEffect(key1 = Unit) {
        onDispose { viewModel.jukebox.arreterBruitCyclique() }
    }

    // Zone unique de la vanne canalisation
    val vanneZone = remember {
        PixelRect(536, 63, 497, 366)
    }

    // Rebuilt only when jouerCinematique changes; vanneZone keeps the same rectangle across
    // rebuilds.
    val lieuxCliquables = remember(jouerCinematique) {
        if (jouerCinematique) emptyList() else listOf(
            ZoneClicable(
                rect = vanneZone,
                onClick = {
                    lancerAnimationToggle(scenarioCle, viewModel, scope, { jouerCinematique = it }, appCtx, { tuyauOuvert = it })
                }
            )
        )
    }

    LieuGestionnaire(
        modifier = modifier,
        zonesClicables = lieuxCliquables
    ) { fondCanalisationJustin() }

    // Préchargement de la vidéo et des bruits de la pièce
    LaunchedEffect(R.raw.video_canalisation_justin) {
        val videoKey = R.raw.video_canalisation_justin
        
        // Précharger la séquence vidéo principale
        viewModel.preloadVideoBD(appCtx, videoKey)

        // Preloader toutes les ressources audio de cette pièce
        viewModel.jukebox.preloadBruits(
            R.raw.ouvrir_eau,
            R.raw.ecoulement_tuyau,
            R.raw.arreter_eau
        )
    }
}

private fun lancerAnimationToggle(
    scenarioCle: String,
    viewModel: QinqoViewModel,
    coroutineScope: CoroutineScope,
    onVideoPlayingChange: (Boolean) -> Unit,
    appContext: Context,
    onTuyauOuvertChange: (Boolean) -> Unit
) {
    onVideoPlayingChange(true)
    // Read from the scenario at click time, not from tuyauOuvert: a stored false gives etatCible
    // true.
    val etatCible = !isEtatScenario(scenarioCle, viewModel)
    coroutineScope.launch {
        try {
            // The same etatCible is written on the first frame and again on end; only onEnd clears
            // the video flag and raises an alert matching the new state.
            viewModel.lancerVideoSuperposition(
                context = appContext,
                resId = R.raw.video_canalisation_justin,
                forceOrientation = 0,
                clearMemoireFinal = false,
                onEnd = {
                    changerEtatScenario(scenarioCle, etatCible, viewModel)
                    onTuyauOuvertChange(etatCible)
                    onVideoPlayingChange(false)
                    viewModel.triggerScenario(
                        type = "ALERTE",
                        data = if (etatCible) "J'entends l'eau couler." else "L'eau s'est arrêtée."
                    )
                },
                onFirstFrame = {
                    changerEtatScenario(scenarioCle, etatCible, viewModel)
                    onTuyauOuvertChange(etatCible)
                }
            )
        } catch (e: Exception) {
            // Only the video flag is reset here, which brings the zone back; the scenario is not
            // touched.
            onVideoPlayingChange(false)
        }
    }
}

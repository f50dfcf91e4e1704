/*
 * Shows a field pipe scene with one clickable zone that plays a valve video overlay and flips a
 * saved scenario flag for whether the pipe is open. The flag is read once into saveable state, and
 * an effect keyed on that state switches the pipe sound through the jukebox. While the video plays
 * the clickable list is empty, so the zone cannot be triggered twice. Leaving the scene stops the
 * cyclic noise.
 */
package fr.talbetra.qinqo.lieux

import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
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

@Composable
fun CanalisationChamp1(
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    modifier: Modifier = Modifier
) {
    val cleTuyauOuvert = remember { "tuyau_champ1_ouvert" }

    // Drapeau de cinématique
    val jouerCinematique = remember { mutableStateOf(false) }
    // The initial value comes from the scenario store, and rememberSaveable keeps it across
    // activity recreation.
    val tuyauOuvert = rememberSaveable { mutableStateOf(isEtatScenario(cleTuyauOuvert, viewModel)) }

    val scope = rememberCoroutineScope()
    val context = LocalContext.current.applicationContext
    // Saved state, so after recreation the sound is not synced again as an initialisation.
    val premiereSyncSon = rememberSaveable { mutableStateOf(true) }

    // Synchronise le son de la canalisation avec l'état du tuyau
    LaunchedEffect(tuyauOuvert.value) {
        viewModel.jukebox.majSonCanalisation(
            ouvert = tuyauOuvert.value,
            isInitialisation = premiereSyncSon.value
        )
        // Later toggles pass isInitialisation = false; only the first run of this effect counts as
        // initialisation.
        premiereSyncSon.value = false
    }

    DisposableEffect(Unit) {
        onDispose { viewModel.jukebox.arreterBruitCyclique() }
    }

    val rectDiagonalePetit = remember { PixelRect(488, 54, 670, 624) }

    // Pendant la cinématique, aucune zone n'est cliquable.
    val clickables = remember(jouerCinematique.value) {
        // Keyed on the cinematic flag, so the list is rebuilt each time the flag flips.
        if (jouerCinematique.value) {
            emptyList()
        } else {
            listOf(
                ZoneClicable(rectDiagonalePetit, {
                    lancerAnimationToggle(cleTuyauOuvert, viewModel, scope, jouerCinematique, context, tuyauOuvert)
                })
            )
        }
    }

    LieuGestionnaire(
        modifier = modifier,
        zonesClicables = clickables
    ) { fondCanalisationChamp1() }

    // The key is constant, so the video and sounds are preloaded once per entry into composition.
    LaunchedEffect(R.raw.video_canalisation_champ1_tourne) {
        viewModel.preloadVideoBD(context, R.raw.video_canalisation_champ1_tourne)
        viewModel.jukebox.preloadBruits(R.raw.ouvrir_eau, R.raw.ecoulement_tuyau, R.raw.arreter_eau)
    }
}

// Lance la vidéo de la vanne et bascule l'état du tuyau
private fun lancerAnimationToggle(
    cleTuyauOuvert: String,
    model: QinqoViewModel,
    scope: CoroutineScope,
    jouerCinematique: MutableState<Boolean>,
    context: Context,
    tuyauOuvert: MutableState<Boolean>
) {
    jouerCinematique.value = true // Masque les zones cliquables pendant la vidéo
    // The new value comes from the scenario store, not from tuyauOuvert; a stored false gives
    // true.
    val nouvelEtat = !isEtatScenario(cleTuyauOuvert, model)

    scope.launch {
        try {
            // onFirstFrame writes the new state so the sound effect switches as soon as the video
            // shows. onEnd writes the same value again, restores the zones, then raises an alert
            // that matches the new state.
            model.lancerVideoSuperposition(
                context = context,
                resId = R.raw.video_canalisation_champ1_tourne,
                forceOrientation = 0,
                clearMemoireFinal = false,
                onEnd = {
                    changerEtatScenario(cleTuyauOuvert, nouvelEtat, model)
                    tuyauOuvert.value = nouvelEtat
                    jouerCinematique.value = false // Réaffiche les zones cliquables à la fin de la vidéo

                    model.triggerScenario(
                        type = "ALERTE",
                        data = if (tuyauOuvert.value) "J'entends l'eau couler." else "L'eau s'est arrêtée."
                    )
                },
                onFirstFrame = {
                    changerEtatScenario(cleTuyauOuvert, nouvelEtat, model)
                    tuyauOuvert.value = nouvelEtat
                }
            )
        } catch (e: Exception) {
            // Without this reset, the zone would stay hidden after a failed launch.
            jouerCinematique.value = false
        }
    }
}

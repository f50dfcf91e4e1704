/*
 * Composable place screen that reads the player's scenario states from the view model's LiveData
 * and derives two flags from them. The flags drive three things: forced ambient music on the
 * jukebox, the background image drawn inside LieuGestionnaire, and which videos get preloaded.
 * Every change to etatJoueur recomposes and re-derives the flags. Leaving composition always
 * releases the forced ambience.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.core.content.ContextCompat
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.composables.LieuGestionnaire
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.son.musiqueDiapo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Si la variable `chance_equilibree_sur_cristaux_astraux` est "true",
 * lance musiqueDiapo et, sauf si `ket-lolo-deviee` est "true",
 * remplace le fond par l'image de chambre invocatoire.
 */
@Composable
fun CercleIncantationAstral(
    viewModel: QinqoViewModel,
    modifier: Modifier = Modifier
) {
    val joueur by viewModel.etatJoueur.observeAsState()
    // Until the LiveData holds a value, joueur is null, so the empty map makes both flags false
    // and shows the default background.
    val etatsScenario = joueur?.etatsScenario ?: emptyMap()
    // A missing key gives null, and null.equals("true") is false; "TRUE" also counts as true
    // because case is ignored.
    val estModePostChance = etatsScenario["chance_equilibree_sur_cristaux_astraux"]
        .equals("true", ignoreCase = true)
    val estKetLoloDeviee = etatsScenario["ket-lolo-deviee"]
        .equals("true", ignoreCase = true)

    // Keyed on the flag, so this restarts only when it flips: false to true starts musiqueDiapo,
    // and true to false releases it.
    LaunchedEffect(estModePostChance) {
        if (estModePostChance) {
            viewModel.jukebox.activerAmbianceForcee(musiqueDiapo, viewModel)
        } else {
            viewModel.jukebox.desactiverAmbianceForcee(viewModel, true)
        }
    }
    // Runs once; on disposal the ambience is released even if the post-chance flag is still true.
    DisposableEffect(Unit) {
        onDispose {
            viewModel.jukebox.desactiverAmbianceForcee(viewModel, true)
        }
    }

    LieuGestionnaire(modifier, 0, emptyList()) {
        Image(
            painter = painterResource(
                id = if (estModePostChance && !estKetLoloDeviee) {
                    R.drawable.lieu_chambre_invocatoire_chance_equilibree
                } else {
                    R.drawable.lieu_cercle_incantation_lunes
                }
            ),
            contentDescription = "Cercle d'incantation astral",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
    }

    val context = LocalContext.current
    // Précharge les fonds du lieu puis les vidéos selon l'état du scénario.
    LaunchedEffect(Unit) {
        // The returned drawables are discarded.
        withContext(Dispatchers.Default) {
            val dependances = listOf(
                R.drawable.lieu_cercle_incantation_lunes,
                R.drawable.lieu_chambre_invocatoire_chance_equilibree
            )
            dependances.forEach { resId ->
                ContextCompat.getDrawable(context, resId)
            }
        }

        // The key is Unit, so this uses the flag value from the first launch; a later flip does
        // not preload again.
        if (!estModePostChance) {
            viewModel.preloadVideoBD(
                context.applicationContext,
                R.raw.video_cercle_invocation_chance_equilibree
            )
            viewModel.preloadVideoBD(
                context.applicationContext,
                R.raw.video_cercle_invocation_deviation_ket_lolo
            )
        } else {
            // After the chance event, only the deviation variant is preloaded.
            viewModel.preloadVideoBD(
                context.applicationContext,
                R.raw.video_cercle_invocation_chance_equilibree_deviation
            )
        }
    }
}

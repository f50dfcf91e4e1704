package fr.talbetra.qinqo.lieux

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.platform.LocalContext
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.composables.LieuGestionnaire
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.son.musiqueTrouBleu

@Composable
fun TrouBleu(viewModel: QinqoViewModel, navController: QinqoNavController) {

    // Lance la musique d'ambiance dès l'arrivée sur le lieu
    LaunchedEffect(Unit) {
        viewModel.jukebox.activerAmbianceForcee(musiqueTrouBleu, viewModel = viewModel)
    }
    // Coupe la musique en quittant
    DisposableEffect(Unit) {
        onDispose {
            // On leaving, resumes the ambiance that played before instead of just stopping.
            viewModel.jukebox.desactiverAmbianceForcee(viewModel = viewModel, reprendreAmbianceNormale = true)
        }
    }

    LieuGestionnaire(forceOrientation = 1) { /* pas de hotspots propres */ ComposableSingletonsTrouBleuKt.videoTrouBleuCalme(this) }

    // Préchargement de la vidéo du trou noir
    val ctx = LocalContext.current
    // Application context, so preloading holds no reference to the screen.
    val appCtx = ctx.applicationContext
    // Keyed on the resource, so preloading runs once on entry, not on every recomposition.
    LaunchedEffect(R.raw.video_trou_noir_furieux) {
        viewModel.preloadVideoBD(appCtx, R.raw.video_trou_noir_furieux)
    }
}

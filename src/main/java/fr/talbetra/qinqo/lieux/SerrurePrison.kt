/*
 * Draws the prison lock scene with one tappable strip that plays the closed-door sound, and
 * preloads that sound and the door-opening video.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.composables.LieuGestionnaire
import fr.talbetra.qinqo.composables.PixelRect
import fr.talbetra.qinqo.composables.ZoneClicable
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

@Composable
fun SerrurePrison(viewModel: QinqoViewModel) {
    val contexte = LocalContext.current.applicationContext
    // Remembered per view model, so the zone and its sound lambda are rebuilt only when the view
    // model changes.
    val zones = remember(viewModel) {
        listOf(
            ZoneClicable(
                PixelRect(250, 0, 470, 1600),
                { viewModel.jukebox.jouerBruit(R.raw.porte_close) }
            )
        )
    }
    // Preloading reruns only when the view model changes, not on each recomposition.
    LaunchedEffect(viewModel) {
        viewModel.preloadVideoBD(contexte!!, R.raw.video_ouverture_porte_prison)
        viewModel.jukebox.preloadBruits(R.raw.porte_close)
    }
    LieuGestionnaire(forceOrientation = 1, zonesClicables = zones) {
        ComposableSingletonsSerrurePrisonKt.fondSerrurePrison(this)
    }
}

/*
 * Draws a place background as one full-screen image inside LieuGestionnaire, which receives a
 * numeric forced orientation.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

import fr.talbetra.qinqo.composables.LieuGestionnaire

/**
 * Fond de lieu — juste une image plein écran.
 */
@Composable
fun LieuFondSimple(idImageFond: Int, orientationPaysage: Boolean = true) {
    // Landscape maps to forceOrientation 0 and portrait to 1; landscape is the default.
    LieuGestionnaire(forceOrientation = if (orientationPaysage) 0 else 1) {
        Surface(modifier = Modifier.fillMaxSize()) {
            // ContentScale.Crop fills the whole surface while keeping the image's aspect ratio and
            // cuts off whatever overflows.
            Image(
                painter            = painterResource(idImageFond),
                contentDescription = "Background Image",
                modifier           = Modifier.fillMaxSize(),
                contentScale       = ContentScale.Crop
            )
        }
    }
}

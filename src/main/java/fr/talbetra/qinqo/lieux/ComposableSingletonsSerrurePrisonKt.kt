/*
 * Provides one composable background image for a Box, kept as an object field so the lambda is
 * built only once.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

import fr.talbetra.qinqo.R

object ComposableSingletonsSerrurePrisonKt {
    /**
     * fillMaxSize with ContentScale.Crop makes the image cover the whole Box, cutting off whatever
     * overflows instead of leaving empty bands.
     */
    internal val fondSerrurePrison: @Composable BoxScope.() -> Unit = {
        Image(painter = painterResource(id = R.drawable.lieu_serrure),
            contentDescription = "Serrure de prison", modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop)
    }
}

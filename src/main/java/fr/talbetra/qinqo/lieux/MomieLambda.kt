/*
 * Fills the surrounding box with one image, scaled with Crop so it covers the whole area and its
 * overflowing edges are cut.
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

/**
 * BoxScope is the receiver, so it can only be called inside a Box.
 */
val MomieLambda: @Composable BoxScope.() -> Unit = {
    Image(
        painter = painterResource(id = R.drawable.lieu_momie),
        contentDescription = "Fond téléphérique",
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop
    )
}

package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

import fr.talbetra.qinqo.R

/**
 * Fills the incoming constraints, not a parent box; Crop keeps the aspect ratio and trims
 * overflowing edges.
 */
internal val fondEntreeGrotte: @Composable () -> Unit = {
    Image(
        painterResource(id = R.drawable.lieu_grotte_eteinte),
        contentDescription = "Background Image",
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop
    )
}

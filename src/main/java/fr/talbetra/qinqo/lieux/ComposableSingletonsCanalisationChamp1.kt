/*
 * Holds the full-screen background for the first field's pipe location. Callers invoke it inside a
 * Box content block, and its image spans the Box behind any layered content.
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
 * fillMaxSize takes all the space the Box allows. Crop then scales the image uniformly until both
 * sides are covered and trims the excess.
 */
internal val fondCanalisationChamp1: @Composable BoxScope.() -> Unit = {
            Image(
                painter = painterResource(R.drawable.lieu_canalisation_champ1),
                contentDescription = "Canalisation Champ 1",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
    }

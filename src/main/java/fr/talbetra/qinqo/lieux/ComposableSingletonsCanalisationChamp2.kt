/*
 * Holds the full-screen background for the second field's pipe location. It follows the same
 * Box-scoped image pattern as the other location backgrounds, with its own drawable and
 * description.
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
 * Crop keeps the image undistorted on any screen shape. On a screen narrower than the image's
 * ratio, the left and right edges are cut off.
 */
internal val fondCanalisationChamp2: @Composable BoxScope.() -> Unit = {
            Image(
                painter = painterResource(R.drawable.lieu_canalisation_champ2),
                contentDescription = "Canalisation Champ 2",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
    }

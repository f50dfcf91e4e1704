/*
 * Holds the background for the pipe location of the village without language. It is a Box-scoped
 * composable that paints one cropped image over the whole Box.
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
 * fillMaxSize plus Crop covers the Box entirely and trims overflow, never leaving empty bands. The
 * description gives accessibility services a readable name for this location.
 */
internal val fondCanalisationSansLangage: @Composable BoxScope.() -> Unit = {
            Image(
                painter = painterResource(R.drawable.lieu_canalisation_village_sans_langage),
                contentDescription = "Canalisation Village sans langage",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
    }

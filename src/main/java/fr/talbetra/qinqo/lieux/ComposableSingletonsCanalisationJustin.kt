/*
 * Holds the background composable for the Justin pipe location. It can only run inside a Box,
 * where its image covers the full area behind other layers.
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
 * With Crop, an image whose ratio differs from the screen loses its outer edges. The centre stays
 * visible and the proportions are unchanged.
 */
internal val fondCanalisationJustin: @Composable BoxScope.() -> Unit = {
            Image(
                painter = painterResource(R.drawable.lieu_canalisation_justin),
                contentDescription = "Canalisation Justin",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
    }

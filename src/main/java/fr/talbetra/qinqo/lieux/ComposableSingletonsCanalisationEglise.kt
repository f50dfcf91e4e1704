/*
 * Holds the church pipe location's background as a Box-scoped composable. Its image fills the Box
 * and sits beneath any content the caller adds afterwards.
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
 * The description string is what accessibility services read out. Crop with fillMaxSize covers
 * every pixel of the Box without stretching the image.
 */
internal val fondCanalisationEglise: @Composable BoxScope.() -> Unit = {
            Image(
                painter = painterResource(R.drawable.lieu_canalisation_eglise),
                contentDescription = "Canalisation Église",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
    }

/*
 * Holds a composable background for a Box. It draws one drawable resource over the whole area the
 * Box offers, so other content can be layered on top.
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
 * The BoxScope receiver means this can only be invoked inside a Box content block. Crop keeps the
 * image's aspect ratio and trims whatever overflows the bounds.
 */
internal val fondBibliotheque: @Composable BoxScope.() -> Unit = {
            Image(
                painter = painterResource(R.drawable.lieu_bibliotheque_fond),
                contentDescription = "Bibliothèque",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
    }

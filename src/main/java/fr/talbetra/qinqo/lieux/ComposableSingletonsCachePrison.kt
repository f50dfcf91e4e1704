/*
 * Holds a composable image of a wooden plate over a hiding spot. The image is scaled to cover
 * whatever space its caller gives it.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import fr.talbetra.qinqo.R

/**
 * It has no BoxScope receiver, unlike the background lambdas, so any composable can call it.
 * fillMaxSize with Crop covers the parent area and cuts off the edges that overflow.
 */
internal val plaqueBoisCachePrison: @Composable () -> Unit = {
            Image(
                painter = painterResource(R.drawable.cache_prison_plaque_bois_enlevee),
                contentDescription = "Plaque en bois couvrant la cache",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
    }

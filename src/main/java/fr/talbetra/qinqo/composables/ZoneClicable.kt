package fr.talbetra.qinqo.composables

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

// Zone cliquable avec coordonnées pixel
data class ZoneClicable(
    val rect: PixelRect,
    val onClick: () -> Unit,
    val content: @Composable BoxScope.() -> Unit = {}
)

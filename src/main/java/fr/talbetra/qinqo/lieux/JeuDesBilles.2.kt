package fr.talbetra.qinqo.lieux

import androidx.compose.runtime.Composable

/**
 * Private, so only callable from this file; passes onBack through unchanged.
 */
@Composable
private fun JeuDesBilles(onBack: () -> Unit) {
    LocationJeuDesBillesCanvas(onBack = onBack)
}

/*
 * Shows a counter as two hand images stacked over a shared background, stepping once per second. A
 * coroutine started once when the lambda enters composition changes the remembered count, and each
 * change recomposes the lambda, which picks one drawable per hand. Leaving composition cancels the
 * loop and drops the count, so coming back starts again at 1.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import fr.talbetra.qinqo.R
import kotlinx.coroutines.delay

/**
 * Counts 1 to 25, then holds 0 for two seconds before restarting at 1; every other value stays one
 * second.
 */
val MainComptageLambda: @Composable BoxScope.() -> Unit = {
    var count by remember { mutableStateOf(1) }

    LaunchedEffect(Unit) {
        // Délai initial avant de commencer le comptage
        delay(if (count == 0) 2000L else 1000L)
        // The count begins at 1, so the wait above is one second; each pass changes the count
        // before waiting, which puts the two-second pause right after the step from 25 to 0.
        while (true) {
            // Cycle is 1, 2, …, 25, 0, 1, so index stays in 0..24.
            count = if (count == 0) 1 else if (count < 25) count + 1 else 0
            // Pause plus longue au moment du retour à 0
            delay(if (count == 0) 2000L else 1000L)
        }
    }

    // Calcule le nombre de doigts à afficher
    val index = (count - 1).coerceAtLeast(0) % 25
    val fingersLeft = index % 5
    val fingersRight = index / 5
    // Détermine le drawable pour chaque main selon le nombre de doigts
    val leftDrawable = when (fingersLeft) {
        // The left hand takes index % 5 and the right hand index / 5, both in 0..4: count 13 gives
        // index 12, so 2 and 2, while counts 0 and 1 both give index 0.
        0 -> R.drawable.lieu_main_comptage_poing_ferme_gauche
        1 -> R.drawable.lieu_main_comptage_4_doigts_femes_gauche
        2 -> R.drawable.lieu_main_comptage_3_doigts_femes_gauche
        3 -> R.drawable.lieu_main_comptage_2_doigts_femes_gauche
        4 -> R.drawable.lieu_main_comptage_petit_doigt_leve_gauche
        else -> null
    }
    val rightDrawable = when (fingersRight) {
        // Same five cases as the left hand, but counting fives: count 25 gives index 24, so both
        // hands use case 4.
        0 -> R.drawable.lieu_main_comptage_poing_ferme_droite
        1 -> R.drawable.lieu_main_comptage_4_doigts_femes_droite
        2 -> R.drawable.lieu_main_comptage_3_doigts_femes_droite
        3 -> R.drawable.lieu_main_comptage_2_doigts_femes_droite
        4 -> R.drawable.lieu_main_comptage_petit_doigt_leve_droite
        else -> null
    }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Fond commun
        Image(
            painter = painterResource(id = R.drawable.lieu_main_comptage_fond),
            contentDescription = "Fond comptage de doigts",
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Fit
        )
        // Drawn after the background and before the left hand, so the left hand lies on top where
        // they overlap; all three images fill the parent with Fit, so they share one frame.
        if (rightDrawable != null) {
            Image(
                painter = painterResource(rightDrawable),
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Fit
            )
        }
        if (leftDrawable != null) {
            Image(
                painter = painterResource(leftDrawable),
                contentDescription = null,
                modifier = Modifier.matchParentSize(),
                contentScale = ContentScale.Fit
            )
        }
    }
}

/*
 * Plage draws a beach scene whose tide layers follow calculerEtatMaree. That result is polled
 * every ten seconds into a single state. The state drives both the overlay image and two click
 * zones. The screen forces the beach ambience while it is shown and releases it on dispose. When
 * all three time criteria hold, passageOuvert becomes true, which fires the unlock alert and the
 * low-tide reaction from ReactionScenario.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ReactionScenario
import fr.talbetra.qinqo.composables.LieuGestionnaire
import fr.talbetra.qinqo.composables.PixelRect
import fr.talbetra.qinqo.composables.ZoneClicable
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.son.ambiancePlage
import java.util.Calendar
import kotlinx.coroutines.delay

@Composable
fun Plage(viewModel: QinqoViewModel, navController: QinqoNavController) {

    // ── État des critères de marée (réactif, mis à jour toutes les 10 s) ──
    var state by remember { mutableStateOf(calculerEtatMaree()) }
    // Keyed on Unit, this loop starts once when the screen enters composition and is cancelled
    // when it leaves, so the endless while only stops at the delay suspension point.
    LaunchedEffect(Unit) {
        while (true) {
            state = calculerEtatMaree()
            // Because of this polling step, a criterion that becomes true (for example the minute
            // reaching 11) can show up to ten seconds late.
            delay(10_000)
        }
    }

    // ── Ambiance forcée « plage » tant qu'on est sur l'écran ──
    LaunchedEffect(Unit) {
        viewModel.jukebox.activerAmbianceForcee(ambiancePlage, viewModel)
    }
    DisposableEffect(Unit) {
        // Pairs with the activation above so the forced ambience does not outlive the screen.
        onDispose { viewModel.jukebox.desactiverAmbianceForcee(viewModel, true) }
    }

    // ── Réaction à l'ouverture du passage vers l'île ──
    LaunchedEffect(state.passageOuvert) {
        // The effect restarts each time passageOuvert changes, including the flip back to false,
        // so this check keeps the alert to openings only; entering the screen while already open
        // fires it at once.
        if (state.passageOuvert) {
            viewModel.triggerScenario(
                "ALERTE_PAGE",
                "Un passage vient de s'ouvrir, je peux aller sur l'île !",
                "Pages 50 à 51 débloquées !"
            )
            ReactionScenario().marreeBassePlage(viewModel, navController)
        }
    }

    // ── Zones cliquables sur le fond ──
    val zones = remember(state) { listOf(
        // 1. Toujours clicable → scénario selon ouverture du passage
        ZoneClicable(PixelRect(822, 74, 474, 141), {
            // The lambdas capture state, and remember(state) rebuilds the list whenever a
            // differing MareeState arrives, so clicks read the current tide and not a stale one.
            if (state.passageOuvert) {
                viewModel.triggerScenario(
                    "ALERTE_PAGE",
                    "Un passage vient de s'ouvrir, je peux aller sur l'île !",
                    "Pages 50 à 51 débloquées !"
                )
            } else {
                viewModel.triggerScenario("ALERTE", "Comment atteindre cette île ? C'est bien trop loin pour y aller à la nage.")
            }
        }),
        // 2. Mer : toujours clicable → scénario selon l'état de la marée
        ZoneClicable(PixelRect(557, 215, 804, 261), {
            // criteresValides ranges from 0 to 3, so else handles exactly the open-passage case.
            when (state.criteresValides) {
                0 -> viewModel.triggerScenario("ALERTE", "C'est marée haute on dirait.")
                1 -> viewModel.triggerScenario("ALERTE", "La marée a légèrement baissé.")
                2 -> viewModel.triggerScenario("ALERTE", "On n'est pas loin de marée basse.")
                else -> viewModel.triggerScenario("ALERTE", "Cette mer qui s'écarte. ça me rappelle un livre qu'on m'avait lu il y a longtemps.")
            }
        })
    ) }

    LieuGestionnaire(zonesClicables = zones) {
        // Calque de fond principal : plage marée haute
        Image(painter = painterResource(R.drawable.lieu_plage_marree_haute), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        // Calque de plage dévoilée — seulement si au moins 1 critère atteint
        when (state.criteresValides) {
            // These layers are drawn over the high-tide base, and a count of 0 adds no overlay.
            1 -> Image(painter = painterResource(R.drawable.lieu_plage_marree_basse1), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            2 -> Image(painter = painterResource(R.drawable.lieu_plage_marree_basse2), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
            3 -> Image(painter = painterResource(R.drawable.lieu_plage_chemin), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
    }
}

/**
 * Calendar.getInstance uses the device's default time zone. For example, Saturday at 18:15 scores
 * 3 and opens the passage, while Tuesday at 18:25 scores 2.
 */
fun calculerEtatMaree(): MareeState {
    val today = Calendar.getInstance()
    val isTuesday  = today.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY
    val isSaturday = today.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
    // Critère 1 : mardi ou samedi
    val critere1Valide = isTuesday || isSaturday
    // Each criterion adds one point independently, so a right hour on a wrong day still counts.
    var score = if (critere1Valide) 1 else 0

    val isHeure18 = today.get(Calendar.HOUR_OF_DAY) == 18
    if (isHeure18) score++

    val minute = today.get(Calendar.MINUTE)
    // The range is inclusive, so minutes 11 and 21 both qualify.
    val isMinutes11To21 = minute in 11..21
    if (isMinutes11To21) score++

    return MareeState(score, score == 3)
}

// État de la marée : nombre de critères atteints (0 à 3) et passage vers l'île ouvert
data class MareeState(val criteresValides: Int, val passageOuvert: Boolean)

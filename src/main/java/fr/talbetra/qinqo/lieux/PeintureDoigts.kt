/*
 * Runs a finger-painting puzzle screen. It draws a background, a torn-canvas layer until the
 * painting is marked as re-glued, and four clickable buttons. handleClick records the order in
 * which the buttons are pressed, using the saveable flags b1–b4, the list ordre and the lock
 * verrou. On the fourth press it compares that order with a fixed sequence and either triggers the
 * success reaction or resets everything after a delay. On entry, side effects count visits so they
 * can raise hints, register symbols, and preload images, a click sound and a video.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource

import androidx.core.content.ContextCompat

import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ReactionScenario
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.getEtatScenarioBooleanNow
import fr.talbetra.qinqo.getEtatScenarioIntNow
import fr.talbetra.qinqo.composables.LieuGestionnaire
import fr.talbetra.qinqo.composables.PixelRect
import fr.talbetra.qinqo.composables.ZoneClicable
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun PeintureDoigts(
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    modifier: Modifier = Modifier
) {
    // Coroutine scope tied to this composition, so judging a sequence in handleClick is cancelled
    // if the screen leaves.
    val scope = rememberCoroutineScope()
    // Pressed flags that show the pressed-button overlays; rememberSaveable keeps them across
    // configuration changes.
    val b1 = rememberSaveable { mutableStateOf(false) }
    val b2 = rememberSaveable { mutableStateOf(false) }
    val b3 = rememberSaveable { mutableStateOf(false) }
    val b4 = rememberSaveable { mutableStateOf(false) }
    // Button ids in the order pressed; handleClick never adds an id twice, so the list holds at
    // most four entries.
    val ordre = rememberSaveable { mutableStateOf(emptyList<Int>()) }
    // True while a complete four-press sequence is being judged; it blocks every further click.
    val verrou = rememberSaveable { mutableStateOf(false) }

    val etatJoueur by viewModel.etatJoueur.observeAsState(EtatJoueur())

    // Scenario states are stored as strings, so both "true" and "1" count as re-glued.
    val tableauRecolle = etatJoueur.etatsScenario["peinture_doigts_tableau_recolle"] == "true" ||
            etatJoueur.etatsScenario["peinture_doigts_tableau_recolle"] == "1"

    // Keyed on tableauRecolle, so it runs again when the value changes, but it only ever sets the
    // view-model flag to true.
    LaunchedEffect(tableauRecolle) {
        if (tableauRecolle) {
            viewModel.setPeintureDoigtsTableauRecolle(true)
        }
    }
    // Either source can mark the puzzle solved; this removes the torn layer and its click zone.
    val estResolu = viewModel.peintureDoigtsTableauRecolle.value || tableauRecolle

    // Visits are counted only while the painting is re-glued and the painting has not yet been
    // opened.
    LaunchedEffect(Unit) {
        if (getEtatScenarioBooleanNow("peinture_doigts_tableau_recolle", viewModel) == true &&
            getEtatScenarioBooleanNow("tableau_doigts_ouvert", viewModel) != true
        ) {

            val arrivees = (getEtatScenarioIntNow("nb_arrivees_peinture_recollee", viewModel) ?: 0) + 1
            changerEtatScenario("nb_arrivees_peinture_recollee", arrivees, viewModel)

            // Un indice toutes les deux arrivées, en alternant trois messages
            if (arrivees >= 2 && arrivees % 2 == 0) {
                // Picks one of three hints for each even visit: visit 2 gives 0, visit 4 gives 1,
                // visit 6 gives 2 and visit 8 gives 0 again.
                val vagueAlerte = (arrivees / 2 - 1) % 3

                val messageAlerte = when (vagueAlerte) {
                    0 -> "il doit y avoir un m\u00e9canisme avec les boutons au dessus des personnages, mais dans quel ordre les pousser ?"
                    1 -> "Qu'est ce qu'ils montrent sur leurs doigts ? On dirait qu'ils comptent..."
                    else -> "Il faut que je fasse attention \u00e0 quelle est la main droite et la main gauche."
                }

                delay(1500L)
                viewModel.triggerScenario("ALERTE", messageAlerte)
            }
        }
    }

    LaunchedEffect(Unit) {
        delay(500)
        viewModel.ajouterSymbolesInconnus(listOf('B', '0', 'D', '$'), navController, true)
    }

    // Rebuilt on every recomposition, so the torn-canvas zone disappears as soon as estResolu
    // becomes true.
    val clicables = buildList {

        if (!estResolu) {
            add(ZoneClicable(PixelRect(353, 108, 919, 458), {
                viewModel.triggerScenario("ALERTE", "Je dois refixer cette toile correctement")
            }))
        }

        // Les 4 boutons
        add(ZoneClicable(PixelRect(507, 44, 50, 43), { handleClick(scope, verrou, b1, b2, b3, b4, viewModel, ordre, navController, 1) }))
        add(ZoneClicable(PixelRect(732, 44, 50, 43), { handleClick(scope, verrou, b1, b2, b3, b4, viewModel, ordre, navController, 2) }))
        add(ZoneClicable(PixelRect(904, 41, 50, 43), { handleClick(scope, verrou, b1, b2, b3, b4, viewModel, ordre, navController, 3) }))
        add(ZoneClicable(PixelRect(1082, 42, 50, 43), { handleClick(scope, verrou, b1, b2, b3, b4, viewModel, ordre, navController, 4) }))
    }

    // Children are layered in the order declared, so the pressed-button overlays are drawn above
    // the background and the torn canvas.
    LieuGestionnaire(modifier, 0, clicables) {

        Image(
            painter = painterResource(id = R.drawable.lieu_peinture_doigts_fond),
            contentDescription = "Fond peinture doigts",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // TABLEAU DECHIRÉ
        if (!estResolu) {
            Image(
                painter = painterResource(id = R.drawable.lieu_peinture_doigts_dechiree),
                contentDescription = "Tableau déchiré",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }

        if (b1.value) Image(painter = painterResource(id = R.drawable.lieu_peinture_doigts_bouton1_presse), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        if (b2.value) Image(painter = painterResource(id = R.drawable.lieu_peinture_doigts_bouton2_presse), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        if (b3.value) Image(painter = painterResource(id = R.drawable.lieu_peinture_doigts_bouton3_presse), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        if (b4.value) Image(painter = painterResource(id = R.drawable.lieu_peinture_doigts_bouton4_presse), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
    }

    val context = LocalContext.current
    // Loads the four overlay drawables off the main thread and discards them, so later presses do
    // not stall on first decode; the click sound is preloaded afterwards.
    LaunchedEffect(Unit) {
        withContext(Dispatchers.Default) {
            val images = listOf(
                R.drawable.lieu_peinture_doigts_bouton1_presse,
                R.drawable.lieu_peinture_doigts_bouton2_presse,
                R.drawable.lieu_peinture_doigts_bouton3_presse,
                R.drawable.lieu_peinture_doigts_bouton4_presse
            )
            images.forEach { resId -> ContextCompat.getDrawable(context, resId) }
        }
        viewModel.jukebox.preloadBruits(R.raw.clic)
    }

    val applicationContext = LocalContext.current.applicationContext
    // The key is a constant resource id, so the video preload runs once per composition.
    LaunchedEffect(R.raw.video_porte_secrete_mur_peinture_doigts) {
        viewModel.preloadVideoBD(applicationContext, R.raw.video_porte_secrete_mur_peinture_doigts)
    }
}

private fun handleClick(
    scope: CoroutineScope,
    verrou: MutableState<Boolean>,
    b1: MutableState<Boolean>,
    b2: MutableState<Boolean>,
    b3: MutableState<Boolean>,
    b4: MutableState<Boolean>,
    model: QinqoViewModel,
    ordreState: MutableState<List<Int>>,
    controller: QinqoNavController,
    id: Int
) {
    // The id check in ordre matters because the flag is only set when the click sound's callback
    // runs; without it, a quick double press could record the same button twice.
    if (verrou.value || estDejaEnfonce(b1, b2, b3, b4, id) || id in ordreState.value) return

    enfoncer(model, b1, b2, b3, b4, id)

    // Assigns a new list instead of mutating the old one, so the state change is observed.
    val nouvelOrdre = ordreState.value + id
    ordreState.value = nouvelOrdre

    // The lock is set before the coroutine starts, so no fifth click can slip in while the
    // sequence is judged.
    if (nouvelOrdre.size == 4) {
        verrou.value = true
        scope.launch {
            val ordreSecret = listOf(2, 1, 4, 3)

            // List equality compares the ids in order: [2, 1, 4, 3] succeeds, while [1, 2, 4, 3]
            // fails. On success verrou stays true, so the buttons remain locked.
            if (ordreState.value == ordreSecret) {
                ReactionScenario().peintureDoigtsSucces(model, controller)
            } else {
                // After a wrong sequence, the pressed state stays visible for two seconds; the
                // reset and unlock happen only in the click sound's callback.
                delay(2000)
                model.jukebox.jouerBruit(R.raw.clic) {
                    resetTout(b1, b2, b3, b4, ordreState)
                    verrou.value = false
                }
            }
        }
    }
}

/**
 * Ids outside 1–4 count as not pressed, so they reach the ordre check unchanged.
 */
private fun estDejaEnfonce(b1: MutableState<Boolean>, b2: MutableState<Boolean>, b3: MutableState<Boolean>, b4: MutableState<Boolean>, id: Int): Boolean = when (id) {
    1 -> b1.value
    2 -> b2.value
    3 -> b3.value
    4 -> b4.value
    else -> false
}

/**
 * The flag is set inside the sound callback, so the overlay appears when that callback runs rather
 * than immediately.
 */
private fun enfoncer(model: QinqoViewModel, b1: MutableState<Boolean>, b2: MutableState<Boolean>, b3: MutableState<Boolean>, b4: MutableState<Boolean>, id: Int) {
    model.jukebox.jouerBruit(R.raw.clic) {
        when (id) {
            1 -> b1.value = true
            2 -> b2.value = true
            3 -> b3.value = true
            4 -> b4.value = true
        }
    }
}

/**
 * Clears every flag and the recorded order; the caller releases verrou afterwards.
 */
private fun resetTout(b1: MutableState<Boolean>, b2: MutableState<Boolean>, b3: MutableState<Boolean>, b4: MutableState<Boolean>, ordreState: MutableState<List<Int>>) {
    b1.value = false; b2.value = false; b3.value = false; b4.value = false
    ordreState.value = emptyList()
}

/*
 * Runs the constellation wall puzzle. The player taps four of twenty-four constellation zones; a
 * set equal to the solution triggers the success reaction, and any other set is cleared after a
 * short pause. The partial selection is saved as a comma-separated scenario value and restored
 * once the player state is available, and taps are refused until then. A separate note zone
 * reveals a note on its first tap and opens it as a document afterwards. Each opening also counts
 * visits, shows a rotating hint from the second opening on, and preloads images, sounds and a
 * video.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.core.content.ContextCompat
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ReactionScenario
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.getEtatScenarioBooleanNow
import fr.talbetra.qinqo.composables.LieuGestionnaire
import fr.talbetra.qinqo.composables.PixelRect
import fr.talbetra.qinqo.composables.ZoneClicable
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Screen composable. All puzzle state lives in saveable Compose state and is mirrored into the
 * player's scenario values through changerEtatScenario.
 */
@Composable
fun Constellations(
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    modifier: Modifier = Modifier
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // Observation du joueur pour la persistance
    val etatJoueur by viewModel.etatJoueur.observeAsState()
    
    // On initialise vide par défaut, le chargement se fera dans le LaunchedEffect
    val pressed = rememberSaveable { mutableStateOf(setOf<Int>()) }
    // Stays false until the saved selection has been read. handleClick refuses taps while it is
    // false, so no tap is lost when the load replaces pressed.
    val selectionChargee = rememberSaveable { mutableStateOf(false) }

    // --- LOGIQUE DE CHARGEMENT ROBUSTE ---
    LaunchedEffect(etatJoueur != null, selectionChargee.value) {
        // The effect restarts when the player state first becomes non-null or when the flag
        // changes. Once the flag is true it does nothing, so later player-state updates never
        // overwrite the live selection.
        if (!selectionChargee.value) {
            val joueur = etatJoueur ?: return@LaunchedEffect
            val saved = joueur.etatsScenario["constellations_selection"]
            
            pressed.value = if (saved != null) {
                // Parsing drops non-numbers, ids outside 1..24 and duplicates, and keeps at most
                // three ids, since a four-id selection is never saved. For example "12,2,x,2,30"
                // gives {12, 2}.
                saved.split(",")
                    .mapNotNull { it.toIntOrNull() }
                    .filter { it in 1..24 }
                    .distinct()
                    .take(3) // Sécurité supplémentaire
                    .toSet()
            } else {
                // No saved key means the puzzle starts with nothing selected.
                emptySet()
            }
            selectionChargee.value = true
        }
    }

    val verrou = rememberSaveable { mutableStateOf(false) }
    // Set to true on a correct combination; the effect below consumes it.
    var showSuccessAlert = rememberSaveable { mutableStateOf(false) }

    LaunchedEffect(showSuccessAlert.value) {
        if (showSuccessAlert.value) {
            // Cleared before the reaction runs, so the reaction fires once per success.
            showSuccessAlert.value = false
            ReactionScenario().bonneCombinaisonConstellation(viewModel, navController)
        }
    }

    // Read only when this state is first created; afterwards only the note zone's tap changes it.
    val revelee = rememberSaveable { mutableStateOf(getEtatScenarioBooleanNow("note_mur_constellations_revelee", viewModel) == true) }
    // --- COMPTEUR DE VISITES ET MESSAGES D'APPEL ---
    LaunchedEffect(Unit) {
        // A missing or non-numeric count is treated as zero, so the first opening stores 1 and
        // shows no message.
        val visites = viewModel.etatJoueur.value?.etatsScenario?.get("constellations_nombre_ouvertures")?.toIntOrNull() ?: 0
        val nouveauTotal = visites + 1
        changerEtatScenario("constellations_nombre_ouvertures", nouveauTotal.toString(), viewModel)

        if (nouveauTotal > 1) {
            val messages = listOf(
                "Je devrais parler de cet endroit à des gens.",
                "Justin disait quelque chose à propos de cet endroit, dans le carnet il me semble.",
                "Je suis sûr qu'il y a des personnes qui pourront me renseigner sur ce mur de constellations."
            )
            // visites is the count before this opening, so the second opening shows message 0, the
            // third message 1, the fourth message 2, and the fifth wraps back to 0.
            val index = (visites - 1) % messages.size
            // The hint appears 1.5 s after the screen opens.
            kotlinx.coroutines.delay(1500)
            viewModel.triggerScenario("ALERTE", messages[index])
        }
    }

 // Each definition pairs an id in 1..24 with its tap rectangle in pixel coordinates and a
 // full-screen overlay drawn while it is selected. The ids must stay within the range the loader
 // accepts, or saved selections containing them would be dropped.
 val defs = remember {
     listOf(
         ConstellationDef(1, "Constellation A", PixelRect(0, 1212, 209, 254), R.drawable.lieu_constellations1),
         ConstellationDef(2, "Les Elistis", PixelRect(220, 1213, 140, 250), R.drawable.lieu_constellations2),
         ConstellationDef(3, "Constellation b", PixelRect(379, 1210, 147, 256), R.drawable.lieu_constellations3),
         ConstellationDef(4, "Constellation c", PixelRect(539, 1211, 180, 258), R.drawable.lieu_constellations4),
         ConstellationDef(5, "Constellation d", PixelRect(3, 953, 206, 243), R.drawable.lieu_constellations5),
         ConstellationDef(6, "Constellation e", PixelRect(220, 952, 146, 244), R.drawable.lieu_constellations6),
         ConstellationDef(7, "Constellation f", PixelRect(378, 953, 147, 242), R.drawable.lieu_constellations7),
         ConstellationDef(8, "La Proie du Tortépige", PixelRect(531, 952, 189, 245), R.drawable.lieu_constellations8),
         ConstellationDef(9, "Constellation g", PixelRect(22, 712, 187, 222), R.drawable.lieu_constellations9),
         ConstellationDef(10, "Constellation h", PixelRect(221, 712, 143, 224), R.drawable.lieu_constellations10),
         ConstellationDef(11, "Constellation i", PixelRect(374, 713, 149, 226), R.drawable.lieu_constellations11),
         ConstellationDef(12, "Le Bâteau", PixelRect(534, 712, 163, 223), R.drawable.lieu_constellations12),
         ConstellationDef(13, "Constellation j", PixelRect(49, 476, 165, 220), R.drawable.lieu_constellations13),
         ConstellationDef(14, "Constellation k", PixelRect(222, 473, 142, 222), R.drawable.lieu_constellations14),
         ConstellationDef(15, "Constellation l", PixelRect(376, 479, 139, 212), R.drawable.lieu_constellations15),
         ConstellationDef(16, "Constellation m", PixelRect(531, 479, 145, 216), R.drawable.lieu_constellations16),
         ConstellationDef(17, "La Dame", PixelRect(75, 254, 141, 205), R.drawable.lieu_constellations17),
         ConstellationDef(18, "Constellation n", PixelRect(225, 250, 136, 211), R.drawable.lieu_constellations18),
         ConstellationDef(19, "Constellation o", PixelRect(378, 253, 139, 205), R.drawable.lieu_constellations19),
         ConstellationDef(20, "Constellation p", PixelRect(526, 253, 121, 203), R.drawable.lieu_constellations20),
         ConstellationDef(21, "Constellation q", PixelRect(101, 0, 113, 237), R.drawable.lieu_constellations21),
         ConstellationDef(22, "Constellation r", PixelRect(218, 0, 156, 240), R.drawable.lieu_constellations22),
         ConstellationDef(23, "Constellation s", PixelRect(380, 0, 130, 244), R.drawable.lieu_constellations23),
         ConstellationDef(24, "Constellation t", PixelRect(523, 0, 104, 243), R.drawable.lieu_constellations24)
     )
 }
 
    // Compared as a set, so the order of taps does not matter.
    val solution = remember { setOf(2, 8, 12, 17) }

    // Plays the reset sound and, inside its callback, clears the selection, the lock and the saved
    // value, so the wall stays locked until the jukebox calls back.
    fun resetTout() {
        // Son de remise à zéro de la galerie
        viewModel.jukebox.jouerBruit(R.raw.pierre_releve) {
            pressed.value = emptySet()
            verrou.value = false
            changerEtatScenario("constellations_selection", "", viewModel)
        }
    }

    // Ignores the tap before the saved selection is loaded, while locked, for an id already
    // chosen, or once four are chosen.
    fun handleClick(def: ConstellationDef) {
        // On n'autorise le clic QUE si la sélection est chargée depuis l'état du joueur
        if (!selectionChargee.value || verrou.value || pressed.value.contains(def.id) || pressed.value.size >= 4) return
        
        // Son de clic stylet (sur le bloc de constellation vierge)
        viewModel.jukebox.jouerBruit(R.raw.clic_feutre) {
            val nouvelleSelection = pressed.value + def.id
            pressed.value = nouvelleSelection
            // Partial selections are saved sorted, e.g. {12, 2} as "2,12". A complete selection
            // clears the saved value, so reopening never restores a finished combination.
            changerEtatScenario("constellations_selection", if (nouvelleSelection.size < 4) nouvelleSelection.sorted().joinToString(",") else "", viewModel)
            
            if (nouvelleSelection.size == 4) {
                // Locks further taps while the result is handled. On success it is never cleared,
                // so the solved wall stays frozen.
                verrou.value = true
                scope.launch {
                    if (nouvelleSelection == solution) {
                        // C'est gagné ! On montre l'alerte
                        showSuccessAlert.value = true
                        // Si la réponse est correcte, on garde le verrouillage.
                    } else {
                        // C'est perdu : on attend une petite seconde puis reset
                        delay(1000)
                        // After a one-second pause showing the wrong four, resetTout unlocks the
                        // wall.
                        resetTout()
                    }
                }
            }
        }
    }

    // Built once. Each lambda calls handleClick, which reads state through .value, so the captured
    // callbacks always see the current selection and lock.
    val clickables = remember(defs) {
        defs.map { def -> ZoneClicable(def.rect, { handleClick(def) }) }
    }

    // The extra rectangle is the note zone, appended after the twenty-four constellation zones.
    LieuGestionnaire(modifier, 1, clickables + ZoneClicable(PixelRect(445, 1502, 214, 88), {
        if (!revelee.value) {
            // Son de note qui se dévoile (glissement de pierre/bruit de frottement)
            viewModel.jukebox.jouerBruit(R.raw.pierre_glisse) {
                revelee.value = true
                changerEtatScenario("note_mur_constellations_revelee", true, viewModel)
            }
        } else {
            // Clears the classeur return field and stores this place's name as the return place
            // before navigating to the note document.
            viewModel.uiState.value.documentRetourClasseur = null
            viewModel.uiState.value.documentRetourLieu = "Constellations"
                        navController.allerA(Screen.document("Note du mur de constellations"))
        }
    })) {

        // Background first, then the note, then the overlays. All of them fill and crop
        // identically, so the overlays line up with the background.
        Image(painter = painterResource(id = R.drawable.lieu_constellations_fond), contentDescription = "Fond constellations", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        if (revelee.value) { Image(painter = painterResource(id = R.drawable.lieu_constellations_note), contentDescription = "Note", modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }

        // Draws only the selected overlays, in id order, on top of the note.
        defs.asSequence().filter { pressed.value.contains(it.id) }.sortedBy { it.id }.forEach { def ->
            Image(painter = painterResource(id = def.overlayRes), contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
    }

    // Runs once per entry into composition: it warms up the images, then preloads the three sounds
    // used by taps, reset and the note reveal.
    LaunchedEffect(Unit) {
        // Decodes the note and all overlay drawables off the main thread and discards the results,
        // so they are already loaded before they are first shown.
        withContext(Dispatchers.Default) {
            val ids = buildList {
                add(R.drawable.lieu_constellations_note)
                defs.forEach { add(it.overlayRes) }
            }
            ids.forEach { id -> ContextCompat.getDrawable(context, id) }
        }
        // Préchargement des sons de la galerie
        viewModel.jukebox.preloadBruits(R.raw.clic_feutre, R.raw.pierre_releve, R.raw.pierre_glisse)
    }

    val appCtx = LocalContext.current.applicationContext
    // Keyed on a constant, so it runs once per entry. The 3 s delay keeps the video preload behind
    // the screen's first loading work, and it is given the application context rather than the
    // activity.
    LaunchedEffect(R.raw.video_constellation_ouverture) {
        delay(3000)
        viewModel.preloadVideoBD(appCtx, R.raw.video_constellation_ouverture)
    }
}

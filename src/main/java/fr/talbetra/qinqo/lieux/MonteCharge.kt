/*
 * Draws the freight-lift place as a composable: it reads five boolean scenario flags from the view
 * model, derives a water level from them, and places two clickable zones over a background image.
 * The lever zone plays a sound and shows a lever overlay. At the CRAIE level it then hands off to
 * the scenario reaction; at any other level it plays the sound again and resets. The second zone
 * plays footsteps and then navigates to the "Cuve d'eau" place. The two saveable states
 * `showLevier` and `verrou` are shared by the click handlers and the drawing code. On entry the
 * screen also warms up a drawable, two sounds and a video.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ReactionScenario
import fr.talbetra.qinqo.composables.LieuGestionnaire
import fr.talbetra.qinqo.composables.PixelRect
import fr.talbetra.qinqo.composables.ZoneClicable
import fr.talbetra.qinqo.getEtatScenarioBoolean
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun MonteCharge(
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    modifier: Modifier = Modifier
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    // `showLevier` toggles the overlay, and `verrou` ignores further lever clicks until a sequence
    // finishes; `rememberSaveable` keeps both across configuration changes.
    var showLevier = rememberSaveable { mutableStateOf(false) }
    var verrou = rememberSaveable { mutableStateOf(false) }

    // --- Lecture des scénarios ---
    val tuyauEdB = getEtatScenarioBoolean("tuyau_eglise_ouvert", viewModel) == true
    val tuyauJustin = getEtatScenarioBoolean("tuyau_justin_ouvert", viewModel) == true
    val tuyauChamp1 = getEtatScenarioBoolean("tuyau_champ1_ouvert", viewModel) == true
    val tuyauChamp2 = getEtatScenarioBoolean("tuyau_champ2_ouvert", viewModel) == true
    val tuyauCite = getEtatScenarioBoolean("tuyau_cite_sans_langage_ouvert", viewModel) == true

    // A water level exists only when the church pipe or the Justin pipe is open; otherwise `eau`
    // is null.
    val tuyaux = (tuyauEdB || tuyauJustin)

    // --- Calcul optimisé du niveau d’eau ---
    val eau: NiveauEau? = remember(tuyaux, tuyauEdB, tuyauJustin, tuyauChamp1, tuyauChamp2, tuyauCite) {
        // The first matching branch wins. For example, church and champ2 open with champ1 and cité
        // closed gives CHAMP2. With only the church pipe open, the result is MAXIMUM. With Justin
        // open and the church closed, the result is CRAIE even if champ2 is open, because that
        // branch does not test champ2.
        when {
            !tuyaux -> null
            tuyauChamp1 -> NiveauEau.CHAMP1
            !tuyauChamp1 && tuyauCite -> NiveauEau.CITE_SANS_LANGAGE
            !tuyauChamp1 && !tuyauCite && tuyauEdB && tuyauChamp2 -> NiveauEau.CHAMP2
            !tuyauChamp1 && !tuyauChamp2 && !tuyauCite && tuyauEdB -> NiveauEau.MAXIMUM
            !tuyauEdB && tuyauJustin && !tuyauCite && !tuyauChamp1 -> NiveauEau.CRAIE
            else -> NiveauEau.MAXIMUM
        }
    }


    // The zones are rebuilt only when `eau` changes, so each handler compares against the level
    // current at build time; the state holders are read live on each click.
    val leviers = remember(eau) {
        listOf(
            ZoneClicable(
                rect = PixelRect(340, 222, 305, 498),
                onClick = {
                    if (verrou.value) return@ZoneClicable
                    verrou.value = true
                    if (eau == NiveauEau.CRAIE) {
                        // In the CRAIE case `verrou` stays set and the overlay stays visible, so
                        // the lever cannot be pulled again; the scenario reaction starts 500 ms
                        // after the sound ends.
                        viewModel.jukebox.jouerBruit(R.raw.levier_metalique) {
                            showLevier.value = true
                            scope.launch {
                                delay(500)
                                ReactionScenario().levierMonteChargeMarche(
                                    viewModel,
                                    navController
                                )
                            }
                        }

                    } else {
                        // For every other level the lever shows, a second lever sound follows 500
                        // ms later, and when that sound ends the overlay hides and the lock is
                        // released.
                        viewModel.jukebox.jouerBruit(R.raw.levier_metalique) {
                            showLevier.value = true
                            scope.launch {
                                delay(500)
                                viewModel.jukebox.jouerBruit(R.raw.levier_metalique) {
                                    showLevier.value = false
                                    verrou.value = false
                                }
                            }
                        }
                    }
                }
            ),
            ZoneClicable(
                rect = PixelRect(734, 191, 317, 157),
                onClick = {
                    viewModel.jukebox.jouerBruit(R.raw.pas_dans_sable) {
                        // Launched in `viewModelScope` rather than the composition scope, so the
                        // one-second delayed navigation still runs if this screen leaves
                        // composition.
                        viewModel.viewModelScope.launch {
                            delay(1000)
                            navController.allerA(Screen.lieu("Cuve d'eau"), false)
                        }
                    }
                }
            )
        )
    }

    LieuGestionnaire(modifier, 0, leviers) {

        // --- Fond principal ---
        Image(
            painter = painterResource(R.drawable.lieu_monte_charge_fond),
            contentDescription = "Fond monte-charge",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // --- Overlay : levier ---
        if (showLevier.value) {
            Image(
                painter = painterResource(R.drawable.lieu_monte_charge_levier),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
    }


    // --- Préchargement anti-flash des drawables critiques ---
    LaunchedEffect(Unit) {
        // Runs once per entry into composition, off the main thread; the loaded drawable is
        // discarded, so the call only warms resource loading.
        withContext(Dispatchers.Default) {
            listOf(
                R.drawable.lieu_monte_charge_levier
            ).forEach { id ->
                ContextCompat.getDrawable(context, id)
            }
        }
    }

    // --- Préchauffe audio ---
    viewModel.jukebox.preloadBruits(
        R.raw.levier_metalique,
        R.raw.pas_dans_sable
    )

    // --- Préchargement de la vidéo de descente du monte-charge ---
    val appContext = LocalContext.current.applicationContext
    // The key is a constant, so the preload runs once while the screen stays composed; the
    // application context is passed rather than the activity context.
    LaunchedEffect(R.raw.video_descente_monte_charge) {
        viewModel.preloadVideoBD(appContext, R.raw.video_descente_monte_charge)
    }
}

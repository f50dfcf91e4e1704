/*
 * Draws a prison hiding-place scene: a background image, a wooden plate layered over it and one
 * clickable rectangle. Whether the plate is removed comes from the parameter or the scenario state
 * "cache_prison_plaque_bois_enlevee". It is kept in saveable state and re-read whenever the
 * player's scenario states change. A click on the rectangle either shakes the plate with a sound
 * or, once the plate is gone, hands over a document a single time. Entering the scene also
 * preloads a video and the two sounds the click uses.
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
import androidx.compose.ui.unit.dp
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.isEtatScenario
import fr.talbetra.qinqo.composables.LieuGestionnaire
import fr.talbetra.qinqo.composables.PixelRect
import fr.talbetra.qinqo.composables.ZoneClicable
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import fr.talbetra.qinqo.ui.interactivite.gameplay.ShakeAxis
import fr.talbetra.qinqo.ui.interactivite.gameplay.ShakyLayer
import fr.talbetra.qinqo.ui.interactivite.gameplay.rememberShakeController

@Composable
fun CachePrison(
    isPlaqueBoisEnlevee: Boolean = false,
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    modifier: Modifier = Modifier
) {


    // Falls back to an empty EtatJoueur so the click handler can query owned documents before any
    // player data arrives.
    val etatJoueur by viewModel.etatJoueur.observeAsState(initial = EtatJoueur())

    // Initialisation du contrôleur de shake
    val shakeController = rememberShakeController()

    // Cet état bloque temporairement les clics si besoin
    val zoneBloquee = rememberSaveable { mutableStateOf(false) }

    val coroutineScope = rememberCoroutineScope()

    val context = LocalContext.current
    val appContext = context.applicationContext

    // Starts true if either the caller or the scenario says the plate is removed, and survives
    // configuration changes through rememberSaveable.
    val isPlaqueBoisEnleveeState = rememberSaveable {
        mutableStateOf(isPlaqueBoisEnlevee || isEtatScenario("cache_prison_plaque_bois_enlevee", viewModel))
    }

    // On écoute l'état du joueur en temps réel
    val etatScenarioActuel by viewModel.etatJoueur.observeAsState()

    // Keyed on the scenario-state collection, so it re-runs each time those states change. It only
    // writes when the value differs, so the plate can disappear without leaving the screen.
    androidx.compose.runtime.LaunchedEffect(etatScenarioActuel?.etatsScenario) {
        val nouvelEtat = isEtatScenario("cache_prison_plaque_bois_enlevee", viewModel)
        if (nouvelEtat != isPlaqueBoisEnleveeState.value) {
            isPlaqueBoisEnleveeState.value = nouvelEtat
        }
    }

    /**
     * Définition des zones cliquables sur l'écran.
     */
    val zones = remember(zoneBloquee.value) {
        // With the block on, the list is empty and taps on the plate area do nothing.
        if (zoneBloquee.value) {
            emptyList()
        } else {
            listOf(
                ZoneClicable(PixelRect(x = 1236, y = 341, width = 119, height = 165), {
                    // The state is read at click time, so the remembered zone list still follows
                    // later changes to the plate.
                    if (isPlaqueBoisEnleveeState.value) {
                        // Si la plaque est enlevée, on cherche le document
                        val docName = "Le testament d’Os à Chien"
                        // A null result means the document is not owned yet. The first click gives
                        // it, and any later click falls through to the "nothing left" alert.
                        if (etatJoueur.getDocumentPossede(docName) == null) {
                            viewModel.jukebox.jouerBruit(R.raw.prendre_page) {
                                // The callback is set before the alert is triggered, so it is
                                // already in place when that alert is handled. It opens the
                                // document screen for the same name.
                                viewModel.onDismissTrigger = {
                                    navController.allerA(Screen.document(docName))
                                }
                                viewModel.triggerScenario("ALERTE", "J'ai trouvé un mot.\nLe prisonnier qui a été gardé ici à écrit quelque chose avant de mourir.")
                                viewModel.ajouterDocumentByNom(docName, navController)
                            }
                        } else {
                            viewModel.triggerScenario("ALERTE", "Il n'y a plus rien là-dedans.")
                        }
                    } else {
                        // Sinon, on fait trembler la plaque accompagné du bruit
                        viewModel.jukebox.jouerBruit(R.raw.plaque_bois_tremble) {
                            // The shake is started from the sound call's block, pairing the sound
                            // with the ShakyLayer animation below.
                            shakeController.shake() // Utilise le shakeController
                        }
                    }
                })
            )
        }
    }

    // The zones list is passed in as is, so an empty list leaves the scene with no clickable area.
    LieuGestionnaire(
        forceOrientation = 0,
        zonesClicables = zones
    ) {
        // Fond d'écran de la prison
        Image(
            painter = painterResource(id = R.drawable.lieu_cache_prison),
            contentDescription = "Fond téléphérique",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // La plaque ne tremble que tant qu'elle n'est pas enlevée
        if (!isPlaqueBoisEnleveeState.value) {
            // Horizontal jitter of four shakes, each 2 dp wide and lasting 60 ms, driven by the
            // same controller the click handler uses.
            ShakyLayer(
                controller = shakeController,
                axis = ShakeAxis.Horizontal, // Secousse à droite / gauche
                shakes = 4,
                amplitude = 2.dp,
                perShakeMillis = 60,
            ) {
                plaqueBoisCachePrison()
            }
        }
    }

    // The key is a constant resource id, so the video is preloaded once each time the scene enters
    // composition.
    LaunchedEffect(R.raw.video_plaque_bois_brule) {
        viewModel.preloadVideoBD(appContext, R.raw.video_plaque_bois_brule)
    }

    // A Unit key runs this once per entry, so both click sounds are loaded before they are first
    // played.
    LaunchedEffect(Unit) {
        viewModel.jukebox.preloadBruits(R.raw.prendre_page, R.raw.plaque_bois_tremble)
    }
}

/*
 * Renders the water-tank location by reading five pipe flags from the scenario state, deriving a
 * water level from them, and drawing stacked full-size images with the water layer shifted down
 * according to that level. Effects keyed on the level start or stop a looping flow sound and,
 * after a short wait, raise an alert for some levels. Two clickable zones lead to a document or to
 * another location. Drawables are preloaded on a background dispatcher, and sounds are registered
 * with the jukebox on every composition.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.getEtatScenarioBoolean
import fr.talbetra.qinqo.composables.LieuGestionnaire
import fr.talbetra.qinqo.composables.LocalLieuMetrics
import fr.talbetra.qinqo.composables.PixelRect
import fr.talbetra.qinqo.composables.ZoneClicable
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen

@Composable
fun CuveEau(viewModel: QinqoViewModel, navController: QinqoNavController, modifier: Modifier = Modifier) {

    // Keyed on Unit, so it runs once each time the screen enters composition, and adds the symbols
    // two seconds later.
    LaunchedEffect(Unit) {
        kotlinx.coroutines.delay(2000)
        viewModel.ajouterSymbolesInconnus(listOf('O', '&', 'n', '6', 'U'), navController, true)
    }

    // Comparing with true turns an absent or null state into false, so each flag is a plain
    // Boolean.
    val tuyauEgliseOuvert = getEtatScenarioBoolean("tuyau_eglise_ouvert", viewModel) == true
    val tuyauJustinOuvert = getEtatScenarioBoolean("tuyau_justin_ouvert", viewModel) == true
    val tuyauChamp1Ouvert = getEtatScenarioBoolean("tuyau_champ1_ouvert", viewModel) == true
    val tuyauChamp2Ouvert = getEtatScenarioBoolean("tuyau_champ2_ouvert", viewModel) == true
    val tuyauCiteSansLangageOuvert = getEtatScenarioBoolean("tuyau_cite_sans_langage_ouvert", viewModel) == true

    // Only the church and Justin pipes feed the tank; with both closed the level is null and no
    // water is drawn.
    val entreeOuverte = tuyauEgliseOuvert || tuyauJustinOuvert

    // Le niveau d'eau dépend des entrées et des sorties ouvertes ; aucune eau si aucune entrée n'est ouverte.
    val eau = remember(entreeOuverte, tuyauEgliseOuvert, tuyauJustinOuvert, tuyauChamp1Ouvert, tuyauChamp2Ouvert, tuyauCiteSansLangageOuvert) {
        if (!entreeOuverte) null
        else when {
            tuyauChamp1Ouvert -> NiveauEau.CHAMP1
            !tuyauChamp1Ouvert && tuyauCiteSansLangageOuvert -> NiveauEau.CITE_SANS_LANGAGE
            !tuyauChamp1Ouvert && !tuyauCiteSansLangageOuvert && tuyauEgliseOuvert && tuyauChamp2Ouvert -> NiveauEau.CHAMP2
            !tuyauChamp1Ouvert && !tuyauChamp2Ouvert && !tuyauCiteSansLangageOuvert && tuyauEgliseOuvert -> NiveauEau.MAXIMUM
            !tuyauEgliseOuvert && tuyauJustinOuvert && !tuyauCiteSansLangageOuvert && !tuyauChamp1Ouvert -> NiveauEau.CRAIE
            else -> NiveauEau.MAXIMUM
        }
    }

    // True exactly when an entry is open, since the level is null otherwise.
    val afficherEau = entreeOuverte && eau != null

    // Re-runs only when the flag flips, so the loop is started or stopped once per change.
    LaunchedEffect(afficherEau) {
        if (afficherEau) {
            viewModel.jukebox.jouerBruitCyclique(R.raw.ecoulement_eau)
        } else {
            viewModel.jukebox.arreterBruitCyclique(R.raw.ecoulement_eau)
        }
    }

    // Stops the loop when the screen leaves composition, so the flow sound started above does not
    // outlive the screen.
    DisposableEffect(Unit) {
        onDispose { viewModel.jukebox.arreterBruitCyclique(R.raw.ecoulement_eau) }
    }

    // Re-runs on each level change. If the level changes again within 1.5 seconds, the pending run
    // is cancelled and the short-lived level raises no alert. Null, CHAMP1 and CRAIE raise
    // nothing.
    LaunchedEffect(eau) {
        kotlinx.coroutines.delay(1500)
        when (eau) {
            NiveauEau.CITE_SANS_LANGAGE -> {
                viewModel.triggerScenario(
                    "ALERTE",
                    "Arf ! Je ne suis pas loin de la craie mais le tuyau de sortie doit être ouvert et l'eau s'y engouffre au lieu de monter au dessus."
                )
            }
            NiveauEau.CHAMP2, NiveauEau.MAXIMUM -> {
                viewModel.triggerScenario(
                    "ALERTE",
                    "J'ai dépassé la craie, il doit y avoir trop d'eau en entrée du système."
                )
            }
            else -> {}
        }
    }

    // Remembered per view model and navigator. The first zone records where the document screen
    // should return before navigating there.
    val zones = remember(viewModel, navController) { listOf(
        ZoneClicable(
            PixelRect(418, 628, 154, 95),
            onClick = {
                viewModel.uiState.value.documentRetourClasseur = null
                viewModel.uiState.value.documentRetourLieu = "Cuve d'eau"
                navController.allerA(
                    Screen.document("Note de la cuve d'eau")
                )
            }
        ),
        ZoneClicable(
            PixelRect(1312, 56, 265, 300),

            onClick = {
                viewModel.jukebox.jouerBruit(R.raw.pas_dans_sable) {
                    // Launched in the view model's scope from the sound's callback, so the
                    // one-second wait and the navigation continue even if this composable has left
                    // composition.
                    viewModel.viewModelScope.launch {
                        delay(1000)
                        navController.allerA(Screen.lieu("Monte-charge"))
                    }
                }
            }
        ),
    ) }

    // Décalage vertical (en pixels de l'image) du calque d'eau pour chaque niveau
    fun yOffsetFor(niveau: NiveauEau): Int = when (niveau) {
        // The value is negated when drawn, so a larger magnitude pushes the water image further
        // down. CHAMP1 at -442 shows the lowest water and MAXIMUM at -102 the highest.
        NiveauEau.CHAMP1 -> -442
        NiveauEau.CITE_SANS_LANGAGE -> -342
        NiveauEau.CRAIE -> -264
        NiveauEau.CHAMP2 -> -155
        NiveauEau.MAXIMUM -> -102
    }

    LieuGestionnaire(modifier, 0, zones) {
        // Remembering the function reference hands the same function value to the content on every
        // recomposition.
        val yOffset = remember { ::yOffsetFor }
        CuveEauContenu(tuyauEgliseOuvert, tuyauJustinOuvert, afficherEau, eau, yOffset)
    }

    // Préchargement des bitmaps de la cuve
    val context = androidx.compose.ui.platform.LocalContext.current
    // Loads each drawable once off the main thread and discards the result. This only warms
    // loading before the images are painted.
    LaunchedEffect(Unit) {
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.Default) {
            listOf(
                R.drawable.lieu_cuve_eau_fond,
                R.drawable.lieu_cuve_eau_superposer,
                R.drawable.lieu_cuve_eau_entree_haute,
                R.drawable.lieu_cuve_eau_entree_basse,
                R.drawable.lieu_cuve_eau_eau
            ).distinct().forEach {
                androidx.core.content.ContextCompat.getDrawable(context, it)
            }
        }
    }
    // Called directly in the composable body, so it runs again on every recomposition rather than
    // once.
    viewModel.jukebox.preloadBruits(
        R.raw.pas_dans_sable,
        R.raw.ecoulement_eau,
        R.raw.prendre_petit_papier
    )
}

/**
 * Children are drawn in call order inside the enclosing box, so each later image covers the
 * earlier ones. That is why the foreground comes last.
 */
@Composable
private fun BoxScope.CuveEauContenu(
    tuyauEgliseOuvert: Boolean,
    tuyauJustinOuvert: Boolean,
    afficherEau: Boolean,
    niveauEau: NiveauEau?,
    yOffsetFor: (NiveauEau) -> Int
) {

    // === CUVE D'EAU ===
    // Composition en couches, dans l'ordre de dessin :
    // 1. Fond (cuve vide avec vannes)
    // 2. ENTRÉE BASSE (Justin) — placée avant le calque d'eau dans la stack.
    // 3. ENTRÉE HAUTE (Église) — visible uniquement quand la vanne est ouverte.
    // 4. EAU — peut traverser les entrées ouvertes.
    // 5. Premier plan et sol (image qui se superpose à l'eau)

    // 1. Fond
    Image(painterResource(R.drawable.lieu_cuve_eau_fond), "Fond cuve d'eau", Modifier.fillMaxSize(), contentScale = ContentScale.Crop)

    // 2. Entrée BASSE (Justin) — sur le fond
    if (tuyauJustinOuvert) {
        Image(painterResource(R.drawable.lieu_cuve_eau_entree_basse), "Entrée basse (Justin)", Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
    }

    // 3. Entrée HAUTE (Église)
    if (tuyauEgliseOuvert) {
        Image(painterResource(R.drawable.lieu_cuve_eau_entree_haute), "Entrée haute (Église)", Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
    }

    // 4. Eau — peut traverser les entrées, mais reste sous le premier plan
    val metrics = LocalLieuMetrics.current
    // Without metrics there is no pixel-to-dp conversion, so the water layer is skipped entirely.
    if (afficherEau && niveauEau != null && metrics != null) {
        // For CRAIE, -264 image pixels are converted to dp and multiplied by -1, giving a downward
        // offset.
        val targetY = metrics.pxToDpInt(yOffsetFor(niveauEau)).times(-1f)

        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // FillBounds stretches the water image over the whole box, and the offset then slides
            // the whole layer down. The foreground drawn after it hides the part that passes the
            // tank's edges.
            Image(painterResource(R.drawable.lieu_cuve_eau_eau), "Niveau d'eau: $niveauEau", Modifier.fillMaxSize().offset (y = targetY), contentScale = ContentScale.FillBounds)
        }
    }

    // 5. Premier plan et sol
    Image(painterResource(R.drawable.lieu_cuve_eau_superposer), "Premier plan cuve d'eau", Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
}

private const val Y_LIGNE_EAU_DANS_IMAGE = 622

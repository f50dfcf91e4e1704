/*
 * Draws a library scene with three shelf rows, each holding five book hotspots split between a
 * left stack and a right stack. Clicking any book in a row plays a sound, and when the sound's
 * callback runs it moves one book of that row between the stacks. The direction of travel reverses
 * when a stack empties or fills. Each row's left count and direction live in Compose state and are
 * also saved with changerEtatScenario. After every move the three left counts are checked against
 * the target, and the opening reaction fires when they match.
 */
package fr.talbetra.qinqo.lieux

import android.annotation.SuppressLint
import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ReactionScenario
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.getEtatScenarioIntNow
import fr.talbetra.qinqo.composables.LieuGestionnaire
import fr.talbetra.qinqo.composables.PixelRect
import fr.talbetra.qinqo.composables.ZoneClicable
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

// --- Livres ---
private val BIBLIO_LIVRES = intArrayOf(
    R.drawable.lieu_livre_bibliotheque1, R.drawable.lieu_livre_bibliotheque2,
    R.drawable.lieu_livre_bibliotheque9, R.drawable.lieu_livre_bibliotheque13,
    R.drawable.lieu_livre_bibliotheque10, R.drawable.lieu_livre_bibliotheque6,
    R.drawable.lieu_livre_bibliotheque7, R.drawable.lieu_livre_bibliotheque15,
    R.drawable.lieu_livre_bibliotheque3, R.drawable.lieu_livre_bibliotheque5,
    R.drawable.lieu_livre_bibliotheque11, R.drawable.lieu_livre_bibliotheque12,
    R.drawable.lieu_livre_bibliotheque4, R.drawable.lieu_livre_bibliotheque14,
    R.drawable.lieu_livre_bibliotheque8
)

/**
 * Each value is the bottom edge of a row, so a row's books start at that value minus the book
 * height; row 0 gives 662 - 160 = 502.
 */
private val BIBLIO_RANGEES_Y = intArrayOf(662, 834, 1014)
/**
 * With the gap below, each book takes a horizontal step of 34 + 3 = 37 pixels.
 */
private const val BIBLIO_LIVRE_WIDTH = 34
private const val BIBLIO_LIVRE_HEIGHT = 160
private const val BIBLIO_X_GAUCHE = 89
/**
 * Right edge of the right stack; its first book starts at 649 - 34 = 615.
 */
private const val BIBLIO_X_DROITE = 649
private const val BIBLIO_LIVRE_GAP = 3

// Cles pour stocker les etats dans le ViewModel
private const val CLE_RANGEE1_GAUCHE = "lieu_bibliotheque_rangee1_gauche"
/**
 * The direction keys hold the string "droite" or "gauche" rather than a number.
 */
private const val CLE_RANGEE1_DIR = "lieu_bibliotheque_rangee1_dir"
private const val CLE_RANGEE2_GAUCHE = "lieu_bibliotheque_rangee2_gauche"
private const val CLE_RANGEE2_DIR = "lieu_bibliotheque_rangee2_dir"
private const val CLE_RANGEE3_GAUCHE = "lieu_bibliotheque_rangee3_gauche"
private const val CLE_RANGEE3_DIR = "lieu_bibliotheque_rangee3_dir"

/**
 * Starting counts are read back from the ViewModel, and the clickable zones are rebuilt whenever
 * any row's left count changes.
 */
@SuppressLint("FrequentlyChangingValue")
@Composable
fun Bibliotheque(
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    modifier: Modifier = Modifier
) {
    // When there is no player state the map is empty, so every direction starts as true.
    val etats = viewModel.etatJoueur.value?.etatsScenario ?: emptyMap()

    // Restaurer l'etat depuis le ViewModel
    val rangee1Gauche = remember { mutableStateOf(getEtatScenarioIntNow(CLE_RANGEE1_GAUCHE, viewModel) ?: 1) }
    // Rows with nothing saved start with 1, 4 and 2 books on the left, from top to bottom.
    val rangee2Gauche = remember { mutableStateOf(getEtatScenarioIntNow(CLE_RANGEE2_GAUCHE, viewModel) ?: 4) }
    val rangee3Gauche = remember { mutableStateOf(getEtatScenarioIntNow(CLE_RANGEE3_GAUCHE, viewModel) ?: 2) }
    // True means the next click lowers the left count. A missing key gives true, "gauche" gives
    // false, and the match ignores case.
    val rangee1Dir = rememberSaveable { mutableStateOf(etats[CLE_RANGEE1_DIR]?.equals("droite", ignoreCase = true) ?: true) }
    val rangee2Dir = rememberSaveable { mutableStateOf(etats[CLE_RANGEE2_DIR]?.equals("droite", ignoreCase = true) ?: true) }
    val rangee3Dir = rememberSaveable { mutableStateOf(etats[CLE_RANGEE3_DIR]?.equals("droite", ignoreCase = true) ?: true) }
    val context = LocalContext.current
    val appContext = context.applicationContext
    // Keyed on the three left counts, so every move rebuilds all fifteen zones with rectangles for
    // the new split. The click lambdas read the `.value` fields when they run, not when they are
    // built.
    val zones = remember(rangee1Gauche.value, rangee2Gauche.value, rangee3Gauche.value) {
        val liste = mutableListOf<ZoneClicable>()
        // Runs from 0 to 14 across all three rows, so each screen slot gets its own drawable and
        // the modulo never wraps. An image belongs to a position, not to a particular book.
        var indiceGlobal = 0
        rectsPourRangee(rangee = 0, nbGauche = rangee1Gauche.value).forEach { rect ->
            val resLivre = BIBLIO_LIVRES[indiceGlobal % BIBLIO_LIVRES.size]
            liste.add(ZoneClicable(
                rect = rect,
                onClick = {
                    // Etat lu au moment du clic, applique apres le bruit
                    val gaucheActuelle = rangee1Gauche.value
                    val droiteActuelle = rangee1Dir.value
                    viewModel.jukebox.jouerBruit(R.raw.repose_livre) {
                        // The same move happens whichever book in the row is clicked. Starting
                        // from 1 with direction right, the count goes to 0 and the direction
                        // flips; later clicks then give 1, 2, 3, 4, 5, and the direction flips
                        // back at 5.
                        var pousserALaDroite = droiteActuelle
                        val nouvelleGauche = if (pousserALaDroite) {
                            (gaucheActuelle - 1).coerceAtLeast(0).also { if (it == 0) pousserALaDroite = false }
                        } else {
                            (gaucheActuelle + 1).coerceAtMost(5).also { if (it == 5) pousserALaDroite = true }
                        }
                        // The Compose state is updated before saving, so the zones rebuild from
                        // the new count even if saving is slow.
                        rangee1Gauche.value = nouvelleGauche
                        rangee1Dir.value = pousserALaDroite
                        changerEtatScenario(CLE_RANGEE1_GAUCHE, nouvelleGauche, viewModel)
                        changerEtatScenario(CLE_RANGEE1_DIR, if (pousserALaDroite) "droite" else "gauche", viewModel)
                        // The check passes the current counts of all three rows, because the
                        // puzzle is only solved when the whole combination matches.
                        verifierSolutionEtDeclencher(rangee1Gauche.value, rangee2Gauche.value, rangee3Gauche.value, viewModel, navController, appContext)
                    }
                },
                content = {
                    Image(painter = painterResource(resLivre), contentDescription = "Livre rangée 1",
                        modifier = Modifier.fillMaxSize(), contentScale = ContentScale.FillBounds)
                }
            ))
            // Continues the index into the next row so row 2 starts at drawable 5.
            indiceGlobal++
        }
        // Row 2 repeats the row 1 logic with its own state and keys.
        rectsPourRangee(rangee = 1, nbGauche = rangee2Gauche.value).forEach { rect ->
            val resLivre = BIBLIO_LIVRES[indiceGlobal % BIBLIO_LIVRES.size]
            liste.add(ZoneClicable(
                rect = rect,
                onClick = {
                    val gaucheActuelle = rangee2Gauche.value
                    val droiteActuelle = rangee2Dir.value
                    viewModel.jukebox.jouerBruit(R.raw.repose_livre) {
                        // The value is captured before the sound plays, so a later click does not
                        // change this move's direction.
                        var pousserALaDroite = droiteActuelle
                        val nouvelleGauche = if (pousserALaDroite) {
                            (gaucheActuelle - 1).coerceAtLeast(0).also { if (it == 0) pousserALaDroite = false }
                        } else {
                            (gaucheActuelle + 1).coerceAtMost(5).also { if (it == 5) pousserALaDroite = true }
                        }
                        rangee2Gauche.value = nouvelleGauche
                        rangee2Dir.value = pousserALaDroite
                        changerEtatScenario(CLE_RANGEE2_GAUCHE, nouvelleGauche, viewModel)
                        changerEtatScenario(CLE_RANGEE2_DIR, if (pousserALaDroite) "droite" else "gauche", viewModel)
                        verifierSolutionEtDeclencher(rangee1Gauche.value, rangee2Gauche.value, rangee3Gauche.value, viewModel, navController, appContext)
                    }
                },
                content = {
                    Image(painter = painterResource(resLivre), contentDescription = "Livre rangée 2",
                        modifier = Modifier.fillMaxSize(), contentScale = ContentScale.FillBounds)
                }
            ))
            indiceGlobal++
        }
        // Row 3 repeats the same logic and continues the image index from 10 to 14.
        rectsPourRangee(rangee = 2, nbGauche = rangee3Gauche.value).forEach { rect ->
            val resLivre = BIBLIO_LIVRES[indiceGlobal % BIBLIO_LIVRES.size]
            liste.add(ZoneClicable(
                rect = rect,
                onClick = {
                    val gaucheActuelle = rangee3Gauche.value
                    val droiteActuelle = rangee3Dir.value
                    viewModel.jukebox.jouerBruit(R.raw.repose_livre) {
                        // Same bounce between 0 and 5 as in the other rows, applied to row 3's
                        // state.
                        var pousserALaDroite = droiteActuelle
                        val nouvelleGauche = if (pousserALaDroite) {
                            (gaucheActuelle - 1).coerceAtLeast(0).also { if (it == 0) pousserALaDroite = false }
                        } else {
                            (gaucheActuelle + 1).coerceAtMost(5).also { if (it == 5) pousserALaDroite = true }
                        }
                        rangee3Gauche.value = nouvelleGauche
                        rangee3Dir.value = pousserALaDroite
                        changerEtatScenario(CLE_RANGEE3_GAUCHE, nouvelleGauche, viewModel)
                        changerEtatScenario(CLE_RANGEE3_DIR, if (pousserALaDroite) "droite" else "gauche", viewModel)
                        verifierSolutionEtDeclencher(rangee1Gauche.value, rangee2Gauche.value, rangee3Gauche.value, viewModel, navController, appContext)
                    }
                },
                content = {
                    Image(painter = painterResource(resLivre), contentDescription = "Livre rangée 3",
                        modifier = Modifier.fillMaxSize(), contentScale = ContentScale.FillBounds)
                }
            ))
            indiceGlobal++
        }
        liste
    }

    // The library background is drawn under the fifteen clickable zones.
    LieuGestionnaire(modifier = modifier, forceOrientation = 1, zonesClicables = zones) { fondBibliotheque() }

    // precharger la video d'ouverture des que le lieu s'ouvre
    LaunchedEffect(R.raw.video_bibliotheque_ouverture) {
        // The effect key is a constant, so the video is preloaded once each time the scene enters
        // composition, not on every recomposition.
        viewModel.preloadVideoBD(appContext, R.raw.video_bibliotheque_ouverture)
    }
    // precharge le bruit des cliques sur le livre
    viewModel.jukebox.preloadBruits(R.raw.repose_livre)
}

/**
 * Builds five rectangles for one row: `nbGauche` at the left edge and the rest placed against the
 * right edge. For row 0 with `nbGauche` = 2, the left books sit at x 89 and 126, the right books
 * at 615, 578 and 541, and all have y = 502.
 */
private fun rectsPourRangee(rangee: Int, nbGauche: Int): List<PixelRect> {
    val y = BIBLIO_RANGEES_Y[rangee] - BIBLIO_LIVRE_HEIGHT
    val rects = mutableListOf<PixelRect>()
    for (i in 0 until nbGauche) {
        rects.add(PixelRect(x = BIBLIO_X_GAUCHE + i * (BIBLIO_LIVRE_WIDTH + BIBLIO_LIVRE_GAP), y = y, width = BIBLIO_LIVRE_WIDTH, height = BIBLIO_LIVRE_HEIGHT))
    }
    // Every row always has five books in total, so the right stack holds whatever the left stack
    // does not.
    val nbDroite = 5 - nbGauche
    // Les livres de droite sont places depuis le bord droit vers la gauche
    for (i in 0 until nbDroite) {
        rects.add(PixelRect(x = (BIBLIO_X_DROITE - BIBLIO_LIVRE_WIDTH) - i * (BIBLIO_LIVRE_WIDTH + BIBLIO_LIVRE_GAP), y = y, width = BIBLIO_LIVRE_WIDTH, height = BIBLIO_LIVRE_HEIGHT))
    }
    // Sorting by x puts the rectangles in left-to-right order, so the image index follows screen
    // position; the example becomes 89, 126, 541, 578, 615.
    return rects.sortedBy { it.x }
}

/**
 * The caller passes the counts as they are right after the move, and nothing happens for any other
 * combination.
 */
private fun verifierSolutionEtDeclencher(
    r1Gauche: Int, r2Gauche: Int, r3Gauche: Int,
    viewModel: QinqoViewModel, navController: QinqoNavController, context: Context
) {
    // The solution is 3 books on the left in the top row, all 5 in the middle row and none in the
    // bottom row.
    if (r1Gauche == 3 && r2Gauche == 5 && r3Gauche == 0) {
        ReactionScenario().ouvertureBibliotheque(viewModel, navController)
    }
}

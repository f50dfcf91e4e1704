/*
 * Shows a cable-car power panel where one clickable zone steps an energy level, held in the view
 * model, between 0 and 3, reversing at each end. The level is collected as state from
 * viewModel.niveauEnergie, so each value written through setNiveauEnergie recomposes the screen
 * and swaps the arrow and button images. A saveable direction flag decides whether the next click
 * raises or lowers the level. Two one-time effects run after entry: a delayed call adding the
 * symbol Q, and a background load of the images not shown at first.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.core.content.ContextCompat
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.composables.LieuGestionnaire
import fr.talbetra.qinqo.composables.PixelRect
import fr.talbetra.qinqo.composables.ZoneClicable
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

@Composable
fun Alimentation_Telepherique(
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    modifier: Modifier = Modifier,
) {

    // 🔹 Ajoute les symboles d'exon si nécessaire (une seule fois)
    LaunchedEffect(Unit) {
        // The wait runs inside the effect, so leaving the screen within two seconds cancels the
        // coroutine and the call below never runs.
        delay(2000)
        viewModel.ajouterSymbolesInconnus(listOf('Q'), navController,true)
    }

    // Gestion du niveau de batterie
    val niveau by viewModel.niveauEnergie.collectAsState()
    // True means clicks raise the level; rememberSaveable keeps the direction across recreation,
    // while the level itself lives in the view model.
    var montee = rememberSaveable { mutableStateOf(true) }

    // The list is rebuilt on each recomposition, so the click lambda reads the niveau of the
    // latest composition.
    val zonesCliquables = listOf(
        ZoneClicable(PixelRect(766,202,200,200), {
            // The level change is passed to jouerBruit as a lambda, so when it runs depends on the
            // jukebox.
            viewModel.jukebox.jouerBruit(R.raw.clic_feutre) {
                // Going up from 3 flips to down and gives 2; going down from 0 flips to up and
                // gives 1, so clicks starting at 0 give 1, 2, 3, 2, 1, 0, 1.
                val nouveauNiveau = when {
                    montee.value && niveau < 3 -> niveau + 1
                    montee.value -> {
                        montee.value = false
                        niveau - 1
                    }
                    !montee.value && niveau > 0 -> niveau - 1
                    else -> {
                        montee.value = true
                        niveau + 1
                    }
                }
                viewModel.setNiveauEnergie(nouveauNiveau)
            }
        })
    )

    // 🔹 Choix de l'image de la flèche selon le niveau sélectionné
    val resFleche = when (niveau) {
        // Levels outside 0 to 3 fall back to the min image, here and for the button.
        0 -> R.drawable.lieu_alimentation_telepherique_fleche_min
        1 -> R.drawable.lieu_alimentation_telepherique_fleche_moyen
        2 -> R.drawable.lieu_alimentation_telepherique_fleche_haut
        3 -> R.drawable.lieu_alimentation_telepherique_fleche_max
        else -> R.drawable.lieu_alimentation_telepherique_fleche_min
    }

    // 🔹 Choix de l'image du bouton selon le niveau sélectionné
    val resBouton = when (niveau) {
        0 -> R.drawable.lieu_alimentation_telepherique_bouton_min
        1 -> R.drawable.lieu_alimentation_telepherique_bouton_moyen
        2 -> R.drawable.lieu_alimentation_telepherique_bouton_haut
        3 -> R.drawable.lieu_alimentation_telepherique_bouton_max
        else -> R.drawable.lieu_alimentation_telepherique_bouton_min
    }

    // The three images stack as background, arrow, button, all filling the area with the same crop
    // so they line up.
    LieuGestionnaire(
        modifier,
        0,
        zonesClicables = zonesCliquables
    ) {
        // 🔹 Fond
        Image(
            painter = painterResource(id = R.drawable.lieu_alimentation_telepherique),
            contentDescription = "Fond téléphérique",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // 🔹 Image de la flèche selon le niveau
        Image(
            painter = painterResource(id = resFleche),
            contentDescription = "Flèche niveau ${niveau}",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // 🔹 Le bouton selon le niveau
        Image(
            painter = painterResource(id = resBouton),
            contentDescription = "Bouton niveau ${niveau}",
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        }

    val context = LocalContext.current
    // Précharge les images des autres niveaux
    LaunchedEffect(Unit) {
        // The key is Unit, so the filters use the images of the first composition only; each
        // remaining drawable is loaded off the main thread and the result is dropped.
        withContext(Dispatchers.Default) {
            (listOf(
                R.drawable.lieu_alimentation_telepherique_fleche_min,
                R.drawable.lieu_alimentation_telepherique_fleche_moyen,
                R.drawable.lieu_alimentation_telepherique_fleche_haut,
                R.drawable.lieu_alimentation_telepherique_fleche_max
            ).filter{it != resFleche}
                + listOf(
                R.drawable.lieu_alimentation_telepherique_bouton_min,
                R.drawable.lieu_alimentation_telepherique_bouton_moyen,
                R.drawable.lieu_alimentation_telepherique_bouton_haut,
                R.drawable.lieu_alimentation_telepherique_bouton_max
            ).filter{it != resBouton}).forEach {
                ContextCompat.getDrawable(context, it)
            }
        }
    }

    viewModel.jukebox.preloadBruits(R.raw.clic_feutre)
}

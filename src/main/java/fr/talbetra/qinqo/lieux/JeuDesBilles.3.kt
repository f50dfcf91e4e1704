package fr.talbetra.qinqo.lieux

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.composables.LieuGestionnaire
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.delay

@Composable
fun JeuDesBilles(modifier: Modifier = Modifier, viewModel: QinqoViewModel, navController: QinqoNavController) {
    // Runs once when the screen enters composition, not on recomposition. If the screen leaves
    // within the 2000 ms delay, the effect is cancelled and neither the symbols nor the sounds are
    // added.
    LaunchedEffect(Unit) {
        delay(2000)
        val symboles = listOf('=', '>')
        viewModel.ajouterSymbolesInconnus(symboles, navController, true)
        viewModel.jukebox.preloadBruits(
            R.raw.pion_plastique,
            R.raw.whoosh,
            R.raw.clic_feutre,
            R.raw.pion_avancer
        )
    }

    var secondesRestantes by remember { mutableStateOf(25) }
    var scoreTotal by remember { mutableStateOf(0) }
    var tour by remember { mutableStateOf(0) }
    var finPremierTour by remember { mutableStateOf<Boolean>(true) }

    var modeNordGauche by remember { mutableStateOf(true) }

    // Numéros de 1 à 12 dans un ordre aléatoire
    val valeursA = remember { mutableStateListOf<Int>().apply { addAll((1..12)); shuffle() } }
    // Each list holds every number from 1 to 12 exactly once; remember keeps the shuffled order
    // across recompositions.
    val valeursB = remember { mutableStateListOf<Int>().apply { addAll(1..12); shuffle() } }

    var phase by remember { mutableStateOf(PhaseTour.SELECTION) }
    var circuitSelectionne by remember { mutableStateOf<Int?>(null) }
    var tuile1Id by remember { mutableStateOf<Int?>(null) }
    var tuile2Id by remember { mutableStateOf<Int?>(null) }
    var tuileZoomId by remember { mutableStateOf<Int?>(null) }

    var victoireObtenue by remember { mutableStateOf(false) }

    var offsetDrag by remember { mutableStateOf(Offset.Zero) }
    // Initialisé avec la valeur courante de secondesRestantes
    var secondesAffichees by remember { mutableStateOf(secondesRestantes) }

    var placementsFaits by remember { mutableStateOf(0) }

    var dernierActif by remember { mutableStateOf<Int?>(null) }


    var frameA    by remember { mutableStateOf(true) }
    var actifA    by remember { mutableStateOf<Int?>(null) }


    val densityJeu = LocalDensity.current

    val frameAOffset    = remember { mutableStateOf(0.dp) }

    // Pixel sizes are converted with the current density, so the dp result depends on the screen:
    // at density 2.0, 457 px gives 228.5 dp.
    val tailleMarbreA = with(densityJeu){ 457f.toDp()}
    val tailleMarbreB = with(densityJeu){ 1009f.toDp()}

    var frameCibleOffset = remember { mutableStateOf(Offset.Zero) }
    var frameDrapeauOffset =  remember { mutableStateOf(0.dp) }
    val frameGoteauOffset   = remember { mutableStateOf(0.dp) }

    val animAvancerX = remember { androidx.compose.animation.core.Animatable(0.dp, Dp.VectorConverter) }
    val animAvancerY = remember { androidx.compose.animation.core.Animatable(0.dp, Dp.VectorConverter) }
    val animMarbre =remember{ mutableStateOf<Boolean>(false)}

    val scope = rememberCoroutineScope()

    val TAILLE_TUILE_CIBLE  = 40.dp
    val TAILLE_TUILE_JOUEUR = 32.dp
    val TAILLE_TUILE_GRANDE = 50.dp
    val TAILLE_TUILE_BILLE  = 88.dp

    // Negative value: -(0.7 × 32 dp) = -22.4 dp.
    val TAILLE_MARBRE_SUPPRESSION = -(0.7f*TAILLE_TUILE_JOUEUR)
    val TAILLE_TUILE_DRAPEAU = 64.dp
    val TAILLE_BORDURE_ZOOM = 12.dp
    val OFFSET_TUILE_ZOOM = 8.dp


    // 8 dp + 0.35 × 32 dp = 19.2 dp.
    val OFFSET_MARBRE_POINTER =8.dp+ 0.35f*TAILLE_TUILE_JOUEUR
    var partieTerminee by remember { mutableStateOf(false) }




LieuGestionnaire(null, 0, null){

}
}

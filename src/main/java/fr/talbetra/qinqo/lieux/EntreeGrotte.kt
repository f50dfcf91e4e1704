package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource

import androidx.core.content.ContextCompat
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.composables.LieuGestionnaire
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Fills the incoming constraints, not a parent box; Crop keeps the aspect ratio and trims
 * overflowing edges.
 */
internal val fondEntreeGrotte: @Composable () -> Unit = {
    Image(
        painterResource(id = R.drawable.lieu_grotte_eteinte),
        contentDescription = "Background Image",
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop
    )
}

@Composable
fun EntreeGrotte(
    isAllumee: Boolean = false,
    viewModel: QinqoViewModel
) {
    LieuGestionnaire(forceOrientation = 0) {
        // 1. Définition de la liste des images (Main de feu)
        val mainFeuImages = listOf(
            R.drawable.lieu_grotte_main_de_feu1,
            R.drawable.lieu_grotte_main_de_feu2
        )

        // 2. État pour suivre l'index de l'image actuelle
        var currentImageIndex by remember { mutableStateOf(0) }

        // 3. Système de rotation (Boucle de 300ms)
        // S'active uniquement si le feu est allumé
        if (isAllumee) {
            // Runs only while isAllumee is true; leaving that branch cancels the loop at its next
            // delay. The index is remembered outside, so relighting resumes from the last frame.
            LaunchedEffect(Unit) {
                while (true) {
                    delay(300)
                    // With two frames, the index goes 0, 1, 0, 1, so each frame shows for 300 ms
                    // and a full cycle takes 600 ms.
                    currentImageIndex = (currentImageIndex + 1) % mainFeuImages.size
                }
            }
        }

        // Fond plein écran sous les images
        Surface(modifier = Modifier.fillMaxSize()) { fondEntreeGrotte() }

        // When unlit, only the unlit cave background is shown.
        if (isAllumee) {
            // Étage 1 : L'image de la grotte allumée
            Image(
                painter = painterResource(id = R.drawable.lieu_grotte_allumee),
                contentDescription = "Grotte allumée",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            // Étage 2 : La main de feu animée par-dessus
            Image(
                painter = painterResource(id = mainFeuImages[currentImageIndex]),
                contentDescription = "Main de feu",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
    }

    // --- ZONE DE PRÉ-CHARGEMENT ---

    val mainFeuImages = listOf(
        R.drawable.lieu_grotte_main_de_feu1,
        R.drawable.lieu_grotte_main_de_feu2
    )

    val context = LocalContext.current

    // 4. Pré-chargement de toutes les images au déclenchement de l'allumage
    LaunchedEffect(isAllumee) {
        // Keyed on isAllumee, so this runs again on every change, but only does work when lit.
        if (isAllumee) {
            // Each drawable is loaded off the main thread and the result is thrown away. Only the
            // loading matters here.
            withContext(Dispatchers.Default) {
                // On combine l'image de fond et la liste de la main de feu
                val allImages = listOf(R.drawable.lieu_grotte_allumee) + mainFeuImages

                allImages.forEach { resId ->
                    ContextCompat.getDrawable(context, resId)
                }
            }
        }
    }

    // The view model can outlive the activity, so it gets the application context.
    val applicationContext = LocalContext.current.applicationContext

    // 5. Pré-chargement de la VIDÉO
    LaunchedEffect(R.raw.video_entree_grotte) {
        // The key is a fixed resource id, so this runs once per entry into composition.
        viewModel.preloadVideoBD(
            context = applicationContext,
            resId = R.raw.video_entree_grotte
        )
    }
}

/*
 * Shows a full-screen location image with a button that opens a darkened spell-casting overlay,
 * and preloads an opening video through the view model. One remembered flag, showSortilege, drives
 * both the overlay and the back-key handler: the button sets it and the handler clears it. The
 * handler is handed to the caller through registerBackHandler, re-registered whenever that flag or
 * the callback changes, and withdrawn with null on disposal.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.composables.LieuGestionnaire
import fr.talbetra.qinqo.composables.SortilegeInvoquer
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.theme.cornerRadiusBoutons
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder

@Composable
fun StatueJustin(
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    registerBackHandler: (((() -> Boolean)?) -> Unit)? = null
){

    // Kept across recompositions only; it starts again at false whenever this screen re-enters the
    // composition.
    var showSortilege by remember {
        mutableStateOf(false)
    }

    // Essentiel pour que la touche "BACK" du telecommande
    // agisse comme devrait l'agir l'utilisateur !!
    DisposableEffect(registerBackHandler, showSortilege){
        // The lambda captures the current showSortilege value, which is why the effect is keyed on
        // it; otherwise the handler would keep the value from its first registration. Returning
        // true tells the caller the key press was consumed.
        registerBackHandler?.invoke { when {
            showSortilege -> {
                showSortilege = false
                true  // consommé
            }
            else -> false // pas traité, laisser faire Activity
        }}
        // Also runs before each re-registration, so the caller never holds a handler from an
        // outdated or disposed composition.
        onDispose {
            registerBackHandler?.invoke(null)
        }
    }

    LieuGestionnaire(forceOrientation = 0) {
        Box(
            modifier = Modifier.fillMaxSize()
        ){
            Image(
                painterResource(id = fr.talbetra.qinqo.R.drawable.lieu_statue),
                "Statue",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )

            // Opens the overlay; the button shows the spell icon.
            FloatingActionButton(
                onClick = {showSortilege = true},
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(16.dp)
                    .border(1.dp, LightWhiteBorder, RoundedCornerShape(cornerRadiusBoutons))
            ) { ComposableSingletonsStatueJustinKt.iconeLancerSortilege() }

            // Declared after the image and the button in the same Box, so it draws over both; the
            // 0.7 alpha black dims the scene behind the overlay.
            if (showSortilege) {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.7f))
                        .padding(16.dp)
                ) {
                    SortilegeInvoquer(
                        viewModel, navController, depuisLieu = true, focusBDog = false
                    )
                }
            }
        }
    }

    // Préchargement de la vidéo(homogène)
    val context = LocalContext.current.applicationContext
    // The key is a constant resource id, so the preload runs once per entry into the composition,
    // not on every recomposition.
    LaunchedEffect(R.raw.video_ouverture_statue) {
        viewModel.preloadVideoBD(context, R.raw.video_ouverture_statue)
    }
}

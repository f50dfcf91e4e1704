/*
 * Shows a full-screen background image with a floating button that opens a dimmed overlay holding
 * SortilegeInvoquer. One mutable flag, openInvocations, controls both the overlay and back-press
 * handling. While the screen is composed, it passes the host a back callback through
 * registerBackHandler, and it clears that callback when the screen leaves. It also starts a
 * preload of one raw video through the view model.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Public
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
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

/**
 * registerBackHandler is optional. When it is null, no back callback is registered and back
 * presses never close the overlay.
 */
@Composable
fun SteleBrisee(viewModel: QinqoViewModel, navController: QinqoNavController, registerBackHandler: (((() -> Boolean)?) -> Unit)? = null) {
    LieuGestionnaire {
        // Dialog invocations
        val openInvocations = remember { mutableStateOf(false) }
        // The effect is keyed on the open flag, so each open or close disposes the old
        // registration (sending null) and registers the callback again. onDispose also sends null
        // when the screen leaves composition.
        DisposableEffect(registerBackHandler, openInvocations.value) {
            registerBackHandler?.invoke {
                if (openInvocations.value) {
                    openInvocations.value = false
                    // Returning true reports the back press as consumed after closing the overlay.
                    // Returning false reports it as not handled.
                    true
                } else false
            }
            onDispose { registerBackHandler?.invoke(null) }
        }
        Box(modifier = Modifier.fillMaxSize()) {
            // Background illustration
            Image(
                painter = painterResource(id = R.drawable.lieu_stele),
                contentDescription = "Stèle brisée",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // Opens the invocations dialog
            FloatingActionButton(
                onClick = { openInvocations.value = true },
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(16.dp)
                    .border(1.dp, LightWhiteBorder, RoundedCornerShape(cornerRadiusBoutons))
            ) {
                Icon(Icons.Filled.Public, contentDescription = null)
            }
            // Dialog sortilèges
            if (openInvocations.value) {
                // Because this box comes after the image and button in the parent Box, it draws
                // above them and covers the whole screen with 70% opaque black.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.Black.copy(alpha = 0.7f))
                        .padding(16.dp)
                ) {
                    SortilegeInvoquer(viewModel, navController, locked = true)
                }
            }
        }
    }
    // Précharger la vidéo de la BD utilisée dans la stèle brisée
    val appCtx = LocalContext.current.applicationContext
    // The key is a constant resource id, so the preload starts once when this composable enters
    // composition and does not restart on recomposition.
    LaunchedEffect(fr.talbetra.qinqo.R.raw.video_gargapenca_part) {
        viewModel.preloadVideoBD(appCtx, fr.talbetra.qinqo.R.raw.video_gargapenca_part)
    }
}

/*
 * Shows two modal alert dialogs, each with a speech bubble over a dimmed full-screen backdrop and
 * an "Ok" button below it. Back presses, taps outside and the dialog's own dismiss request are all
 * ignored, so the button is the only way to close either dialog. The button plays a click sound
 * through the view model's jukebox and hands onDismiss to jouerBruit as its trailing lambda, so
 * closing depends on jouerBruit calling it. The caller controls visibility and must stop composing
 * the dialog inside onDismiss.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.zIndex
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.theme.cornerRadiusBoutons
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder

/**
 * Alert with a single message, which is passed unchanged to BulleBD.
 */
@Composable
fun Alerte(text: String, viewModel: QinqoViewModel, onDismiss: () -> Unit) {

    // The empty onDismissRequest and the false dismiss flags block every system dismissal. Turning
    // off usePlatformDefaultWidth lets the Box fill the whole window, and turning off
    // decorFitsSystemWindows lets the scrim extend under the system bars.
    Dialog(
        onDismissRequest = { },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        )
    ) {
        // Black at 30% alpha covers the full window and keeps the bubble and button centred.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = .3f)),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.zIndex(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The bubble has zIndex 2 and the button keeps the default 0, so the bubble is
                // drawn over the button where the negative offset makes them overlap.
                BulleBD(
                    text,
                    modifier = Modifier.zIndex(2f)
                )

                val shape = RoundedCornerShape(cornerRadiusBoutons)
                val border = BorderStroke(1.dp, LightWhiteBorder)
                val buttonColors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary
                )
                val buttonElevation = ButtonDefaults.buttonElevation(defaultElevation = 0.dp)

                // The offset of -45dp pulls the button up under the bubble's lower edge. Offset
                // does not shrink the measured layout, so the column still reserves the button's
                // full height. Clipping to the same rounded shape keeps the press ripple inside
                // the corners.
                Button(
                    { viewModel.jukebox.jouerBruit(R.raw.clic_feutre) { onDismiss() } },
                    shape = shape,
                    colors = buttonColors,
                    elevation = buttonElevation,
                    border = border,
                    modifier = Modifier
                        .offset(y = ((-45).dp))
                        .clip(RoundedCornerShape(cornerRadiusBoutons)),
                ) { Text("Ok", style = MaterialTheme.typography.labelLarge) }
            }
        }
    }
}

/**
 * Same dialog as Alerte, except it also takes sousTexte, which is passed to BulleBDAvecPage.
 */
@Composable
fun AlerteAvecPage(text: String, sousTexte: String, viewModel: QinqoViewModel, onDismiss: () -> Unit) {

    Dialog(
        onDismissRequest = { },
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        )
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = .3f)),
            contentAlignment = Alignment.Center
        ) {
            Column(
                modifier = Modifier.zIndex(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Same layering as Alerte: zIndex 2 keeps this bubble above the button it
                // overlaps.
                BulleBDAvecPage(
                    text,
                    sousTexte,
                    modifier = Modifier.zIndex(2f)
                )

                val shape = RoundedCornerShape(cornerRadiusBoutons)
                val border = BorderStroke(1.dp, LightWhiteBorder)
                val buttonColors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.primary
                )
                val buttonElevation = ButtonDefaults.buttonElevation(defaultElevation = 0.dp)

                // Same dismissal path as Alerte: onDismiss runs only when jouerBruit calls its
                // lambda.
                Button(
                    { viewModel.jukebox.jouerBruit(R.raw.clic_feutre) { onDismiss() }},
                    shape = shape,
                    colors = buttonColors,
                    elevation = buttonElevation,
                    border = border,
                    modifier = Modifier
                        .offset(y = ((-45).dp))
                        .clip(RoundedCornerShape(cornerRadiusBoutons)),
                ) { Text("Ok", style = MaterialTheme.typography.labelLarge) }
            }
        }
    }
}

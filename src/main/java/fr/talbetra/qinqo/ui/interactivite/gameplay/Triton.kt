/*
 * Shows a full-screen black interlude with an author's note, a newt picture and a button, holding
 * the screen in portrait while it stays composed. The button plays a click sound through the view
 * model's jukebox, and onWowClick is reached only from the lambda handed to that call.
 */
package fr.talbetra.qinqo.ui.interactivite.gameplay

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

@Composable
fun TritonRouillaudeOverlay(
    viewModel: QinqoViewModel,
    onWowClick: () -> Unit,
) {
    val context = LocalContext.current
    // If the context isn't an Activity, activity is null and every orientation call below is
    // skipped.
    val activity = context as? Activity

    // Locks the screen in portrait while shown, then restores the previous orientation.
    DisposableEffect(Unit) {
        // The Unit key runs this once per entry into composition; reading the old value before
        // overwriting it lets onDispose put back exactly what was set before, for example
        // landscape.
        val oldOrientation = activity?.requestedOrientation
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // When activity is null, oldOrientation is null too, so nothing is restored.
        onDispose { oldOrientation?.let { activity?.requestedOrientation = it } }
    }

    // The background is applied before the insets padding, so black fills behind the status and
    // navigation bars while the content stays clear of them.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
            .windowInsetsPadding(WindowInsets.systemBars),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(22.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "Note de l'auteur: à ce stade, il existait environ douze mille façons de mettre en scène cette diversion. Mes poignets ont voté contre. Je préfère à la place vous présenter cette image d'un triton pendant que Célian et Rouillaude règlent leurs affaires.",
                color = Color.White,
                fontSize = 18.sp,
                textAlign = TextAlign.Center,
                lineHeight = 23.sp,
            )

            Spacer(Modifier.height(24.dp))

            // The fixed 300dp height with ContentScale.Fit scales the whole picture to fit inside
            // the full width and that height without cropping.
            Image(
                painter = painterResource(R.drawable.triton),
                contentDescription = "Triton",
                modifier = Modifier
                    .fillMaxWidth()
                    .height(300.dp),
                contentScale = ContentScale.Fit,
            )

            Spacer(Modifier.height(24.dp))

            // When onWowClick runs depends on how jouerBruit invokes its trailing lambda, so
            // leaving the overlay follows that call.
            Button(
                onClick = { viewModel.jukebox.jouerBruit(R.raw.clic_feutre) { onWowClick() } }
            ) { Text("Wow !") }
        }
    }
}

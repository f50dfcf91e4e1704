/*
 * Installs the system splash screen, shows a cropped full-screen drawable, then starts
 * MainActivity from a one-time composition effect and finishes itself.
 */
package fr.talbetra.qinqo

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

/**
 * Splash de démarrage : affiche une image plein écran puis lance MainActivity
 * et se termine.
 */
@SuppressLint("CustomSplashScreen")
class SplashActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Doit être appelé AVANT super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        setContent {
            // The image is decorative, so contentDescription is null and accessibility services
            // skip it.
            Image(
                painter = painterResource(R.drawable.splash_screen),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // Keyed on Unit, this effect runs once on first composition rather than on each
            // recomposition.
            LaunchedEffect(Unit) {
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
                // Finishing right after starting MainActivity keeps Back from returning to this
                // screen.
                finish()
            }
        }
    }
}

package fr.talbetra.qinqo.ui.interactivite.gameplay

import android.app.Activity
import android.content.pm.ActivityInfo
import androidx.compose.runtime.DisposableEffectResult

/** Rend l'orientation libre a la sortie de l'affichage plein ecran. */
internal class FullscreenOrientationRestorer(private val activity: Activity?) : DisposableEffectResult {
    override fun dispose() {
        // UNSPECIFIED lets the system choose orientation again; a null activity makes disposal do
        // nothing.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}

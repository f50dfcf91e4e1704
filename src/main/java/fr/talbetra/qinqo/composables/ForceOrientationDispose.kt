/*
 * Disposal result that releases a forced screen orientation when its Compose effect leaves
 * composition.
 */
package fr.talbetra.qinqo.composables

import android.content.pm.ActivityInfo

internal class ForceOrientationDispose(private val activity: android.app.Activity?) : androidx.compose.runtime.DisposableEffectResult {
    override fun dispose() {
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}

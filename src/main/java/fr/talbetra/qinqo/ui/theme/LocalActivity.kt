/*
 * Gives composables the hosting Activity, either through a composition local that defaults to null
 * or by casting the current context.
 */
package fr.talbetra.qinqo.ui.theme

import android.app.Activity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext

val LocalActivity = staticCompositionLocalOf<Activity?> { null }

@Composable
fun getActivity(): Activity? {
    val context = LocalContext.current
    // Yields null when the context is not itself an Activity.
    return context as? Activity
}

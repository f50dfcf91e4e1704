/*
 * Wraps content in MaterialTheme with one fixed, dark-toned color scheme. It picks the typography
 * depending on whether the composable is being rendered in a tool preview or in the running app.
 */
package fr.talbetra.qinqo.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalInspectionMode

/**
 * Although it is built with lightColorScheme, every role set here uses dark grays behind white
 * content. Roles left out keep the Material light defaults.
 */
private val AppLightScheme = lightColorScheme(
    primary = DarkGray,
    onPrimary = White,
    primaryContainer = DarkGray,
    onPrimaryContainer = White,
    secondary = IronBlack,
    onSecondary = White,
    secondaryContainer = IronBlack,
    onSecondaryContainer = White,
    tertiary = OffBlack,
    onTertiary = White,
    background = OffBlack,
    onBackground = White,
    surface = DarkGray,
    onSurface = White,
    surfaceVariant = DarkGray,
    onSurfaceVariant = OffWhite,
    error = White,
    onError = OffBlack,
)


@Composable
fun QinqoTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    // The same AppLightScheme is passed on every call, whatever the system dark setting.
    MaterialTheme(
        colorScheme = AppLightScheme,
        // Previews use the default typography
        typography = if (LocalInspectionMode.current) typoDefaut else typography,
        content = content
    )
}

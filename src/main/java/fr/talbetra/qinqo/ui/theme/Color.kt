/*
 * Defines the app palette as opaque Compose colors in ARGB hex, where the leading 0xFF is full
 * alpha. It also defines aliases for input-field colors and the corner radii for buttons and
 * dropdown menus.
 */
package fr.talbetra.qinqo.ui.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

val SandGold = Color(0xFFC2A878)
val SandBrown = Color(0xFFDAD9D9)
val SandRed = Color(0xFF9B5143)
val DarkRed = Color(0xFF810303)
val SandBeige = Color(0xFFBD7C10)
val SandStone = Color(0xFFD5C4A1)

val OffBlack = Color(0xFF121212)
val DarkGray = Color(0xFF1E1E1E)
val MidGray = Color(0xFF838383)
val LowGray = Color(0xFFADADAD)
val LightGray = Color(0xFFB0B0B0)
val White = Color(0xFFFFFFFF)
/**
 * Despite its name, this is a mid gray with 0x96 on each channel, and the theme uses it for
 * onSurfaceVariant.
 */
val OffWhite = Color(0xFF969696)

val LightWhiteBorder = Color(0xFFCCCCCC)
val CharcoalBlack = Color(0xFF1C1C1E)
val Obsidian = Color(0xFF232323)
val GraphiteGray = Color(0xFF2E2E30)
val SlateShadow = Color(0xFF3A3A3C)
val OnyxGlow = Color(0xFF1A1A1A)
val IronBlack = Color(0xFF2B2B2B)
val PhantomGray = Color(0xFF404040)
val MidnightAsh = Color(0xFF121212)

/**
 * These aliases share the value, so changing SlateShadow or GraphiteGray also recolors fields.
 */
val ChampColor = SlateShadow
val ChampColorVariant = GraphiteGray


val cornerRadiusBoutons = 12.dp
val cornerRadiusDropdownMenu = 5.dp

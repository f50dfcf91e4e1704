/*
 * Shows the current year, month, day and hour as Qinqois numerals, placed over a full-screen clock
 * background image. One effect waits two seconds and then asks the view model to add the symbols
 * 'r', 's', 't' and 'u'. A second effect replaces the observed Calendar every second. Each
 * replacement recomposes the screen, which rebuilds the four strings. The year is reduced to two
 * digits, so 2025 becomes 25. LieuGestionnaire receives the four numeral zones and draws the
 * background as its content.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.composables.LieuGestionnaire
import fr.talbetra.qinqo.composables.PixelRect
import fr.talbetra.qinqo.composables.ZoneClicable
import fr.talbetra.qinqo.data.QinquoisManager
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import java.util.Calendar
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Écran de l'horloge qui affiche l'heure actuelle, la date actuelle et
 * apprend les symboles 'r', 's', 't' et 'u'.
 *
 * @param viewModel Le viewModel
 */
@Composable
fun Horloge(
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    modifier: Modifier = Modifier,
) {

    // Keyed on Unit, so it starts once on first composition. If the screen leaves composition
    // before the 2000 ms delay ends, the coroutine is cancelled and the symbols are never added.
    LaunchedEffect(Unit) {
        delay(2000)
        viewModel.ajouterSymbolesInconnus(
            listOf('r', 's', 't', 'u'),
            navController,
            true,)
    }

    // --- État observé ---
    var cal by remember { mutableStateOf(Calendar.getInstance()) }

    // --- Met à jour l’horloge chaque seconde ---
    LaunchedEffect(Unit){
        // The loop stops when the effect is cancelled, because isActive turns false and delay
        // throws on cancellation.
        while (isActive) {
            // Assigning a fresh instance is what changes the state and triggers recomposition;
            // mutating cal in place would not be observed.
            cal = Calendar.getInstance()
            delay(1000)
        }
    }

    // --- Qinqois ---
    val yearQin = QinquoisManager.nombreDecimal2Qinqois(cal.get(Calendar.YEAR) % 100)
    // Calendar.MONTH is zero-based, so January (0) shows 1 and December (11) shows 12.
    val monthQin = QinquoisManager.nombreDecimal2Qinqois(cal.get(Calendar.MONTH) + 1)
    val dayQin = QinquoisManager.nombreDecimal2Qinqois(cal.get(Calendar.DAY_OF_MONTH))
    // HOUR_OF_DAY runs from 0 to 23, so midnight shows 0. Minutes are not displayed, so the
    // visible text only changes on the hour even though cal refreshes every second.
    val hourQin = QinquoisManager.nombreDecimal2Qinqois(cal.get(Calendar.HOUR_OF_DAY))


    // --- Font Qinqois ---
    val qinFont = FontFamily(Font(R.font.qinqois))
    val textSize = 50.sp
    val textColor = Color.Black

    // All four zones share y 510 and a 196×117 size, differing only in x. Their onClick does
    // nothing, so they serve only to display text.
    LieuGestionnaire(
        forceOrientation = 0,
        zonesClicables = listOf(
            ZoneClicable(
                rect = PixelRect(84, 510, 196, 117),
                onClick = {},
            ) {
                // Modifier.align needs a BoxScope receiver, which the zone content lambda
                // supplies, so the numeral is centred in its rectangle.
                Text(
                    text = yearQin,
                    modifier = Modifier.align(Alignment.Center) ,
                    color = textColor,
                    fontSize = textSize,
                    fontFamily = qinFont
                )
            },
            ZoneClicable(
                rect = PixelRect(401, 510, 196, 117),
                onClick = {},
            ) {
                Text(
                    text = monthQin,
                    modifier = Modifier.align(Alignment.Center),
                    color = textColor,
                    fontSize = textSize,
                    fontFamily = qinFont
                )
            },
            ZoneClicable(
                rect = PixelRect(719, 510, 196, 117),
                onClick = {},
            ) {
                Text(
                    text = dayQin,
                    modifier = Modifier.align(Alignment.Center),
                    color = textColor,
                    fontSize = textSize,
                    fontFamily = qinFont
                )
            },
            ZoneClicable(
                rect = PixelRect(1322, 510, 196, 117),
                onClick = {},
            ) {
                Text(
                    text = hourQin,
                    modifier = Modifier.align(Alignment.Center),
                    color = textColor,
                    fontSize = textSize,
                    fontFamily = qinFont
                )
            },
        )
    ) {
        // The caller's modifier is applied to this background box, not to the numeral zones.
        Box(modifier = modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // Crop fills the whole screen while keeping the image's aspect ratio, trimming
            // whatever overflows.
            Image(
                painter = painterResource(id = R.drawable.lieu_horloge),
                contentDescription = "Fond Horloge",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }
    }
}

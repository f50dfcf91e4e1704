/*
 * Shows a dialog with four outside rating links; tapping one opens its page through openUrl with
 * the current Android context, then logs a "noter_bd" event through StatLogger tagged with that
 * link's label. The caller owns visibility: nothing is drawn while show is false. The close
 * button, the inline OK button and any outside dismissal all call onDismissRequest, so the caller
 * must set show back to false itself. RateLink turns each name and url pair into a text button
 * that hands its fixed url to the callback it is given.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.openUrl
import fr.talbetra.qinqo.ui.interactivite.StatLogger

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NoterBdDialog(
    show: Boolean,
    onDismissRequest: () -> Unit
) {
    // Returning before any composable call removes the dialog from composition entirely while
    // hidden.
    if (!show) return
    // Read outside the content lambdas so every link callback captures the same context, and
    // remember(context) rebuilds them only when the context changes.
    val context = LocalContext.current
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            TextButton(onClick = onDismissRequest) {
                Text(stringResource(R.string.close))
            }
        },
        dismissButton = null,
        icon = null,
        title = { Text(stringResource(R.string.exergue_avis), textAlign = TextAlign.Center) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {

                // Each callback is remembered per context, so RateLink gets the same lambda across
                // recompositions and its own remember(openUrl, url) keeps its click handler.
                RateLink(
                    name = "Babelio",
                    url = "https://www.babelio.com/livres/Auteur-Qinqo-La-BD-interactive/2133222",
                    openUrl = remember(context) { { url: String ->
                        openUrl(context, url)
                        // The page is opened before the event is logged, and the logged label
                        // matches the button's name.
                        StatLogger.log("noter_bd", "Babelio", 3)
                    } }
                )

                RateLink(
                    name = "Bedetheque",
                    url = "https://www.bedetheque.com/BD-Qinqo-La-BD-interactive-544972.html#poster-avis",
                    openUrl = remember(context) { { url: String ->
                        openUrl(context, url)
                        StatLogger.log("noter_bd", "Bedetheque", 3)
                    } }
                )

                RateLink(
                    name = "Google Play",
                    url = "https://www.app-author.example/qinqo-app.php",
                    openUrl = remember(context) { { url: String ->
                        openUrl(context, url)
                        StatLogger.log("noter_bd", "Google Play", 3)
                    } }
                )

                RateLink(
                    name = "Amazon",
                    url = "https://www.amazon.fr/dp/B0HN7MFTN9",
                    openUrl = remember(context) { { url: String ->
                        openUrl(context, url)
                        StatLogger.log("noter_bd", "Amazon", 3)
                    } }
                )

                // Column spacing also applies around this spacer, so the gap between the last link
                // and OK is 10 + 4 + 10 = 24 dp.
                Spacer(Modifier.height(4.dp))

                TextButton(
                    onClick = onDismissRequest,
                    modifier = Modifier.align(Alignment.End),
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurface)
                ) {
                    Text("OK")
                }
            }
        },
        modifier = Modifier
            .border(1.dp, Color.Black, RoundedCornerShape(12.dp)),
        containerColor = MaterialTheme.colorScheme.surface,
        titleContentColor = MaterialTheme.colorScheme.onSurface,
        textContentColor = MaterialTheme.colorScheme.onSurface
    )
}

@Composable
private fun RateLink(
    name: String,
    url: String,
    openUrl: (String) -> Unit
) {
    // The handler is keyed on both the callback and the url, so it is rebuilt only if either one
    // changes.
    val open = remember(openUrl, url) { { openUrl(url) } }
    TextButton(
        onClick = open,
        colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurface)
    ) {
        Text(
            text = name,
        )
    }
}

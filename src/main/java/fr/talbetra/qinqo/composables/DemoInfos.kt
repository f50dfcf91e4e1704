/*
 * Builds a Compose screen that tells the player which two devices are needed and offers four
 * actions around the demo comic. Those actions are sharing the demo link through the system share
 * sheet, copying it to the clipboard with a snackbar confirmation, opening the purchase link, and
 * switching the scenario to the demo before returning home. Each of the four buttons hands its
 * action to the view model's jukebox along with a click sound resource, so the action runs through
 * that call rather than directly in onClick. The Scaffold owns the back bar and the snackbar host,
 * while the scrolling Column holds the texts and buttons.
 */
package fr.talbetra.qinqo.composables

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowRight
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.openUrl
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import fr.talbetra.qinqo.ui.interactivite.StatLogger
import fr.talbetra.qinqo.ui.theme.cornerRadiusBoutons
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder

import kotlinx.coroutines.launch

/**
 * Explains what is needed to play, offers to share, copy or buy through the two links, and lets
 * the user switch the scenario to the demo. Callers can override both links.
 */
// Text styles of the demo screen: bold for the main buttons, plain for the back link.
private val bouton1Style = TextStyle(fontWeight = FontWeight.Bold, fontSize = 16.sp)
/**
 * Only the back label uses this style, and it copies it with the size raised from 16 to 18 sp, so
 * changing fontSize here has no effect on that label.
 */
private val secondaryButtonStyle = TextStyle(fontSize = 16.sp)

/**
 * The share and copy buttons both read lienDemo, so overriding it changes what both of them send;
 * lienAcheter is used only by the purchase button.
 */
@Composable
fun DemoInfos(
    viewModel: QinqoViewModel,
    navController: QinqoNavController,

    lienDemo: String = "https://www.auteur.example/obtenir_demo.php",
    lienAcheter: String = "https://www.auteur.example/boutique",
) {
    // The context serves the share chooser, the clipboard lookup and openUrl, all of which read it
    // inside click lambdas after composition.
    val contexte = LocalContext.current
    // Remembered so the same host survives recompositions; a fresh state on each recomposition
    // would drop a snackbar while it is being shown.
    val snackbar = remember { SnackbarHostState() }
    // showSnackbar suspends, so the copy button needs a coroutine scope; this one is bound to the
    // composition and is cancelled when the screen leaves it.
    val portee = rememberCoroutineScope()
    // Read once and reused for the top bar, the Scaffold container and the Column, so all three
    // areas share the theme's secondary color.
    val fond = MaterialTheme.colorScheme.secondary

    Scaffold(
        topBar = {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(fond)
                    .padding(horizontal = 8.dp, vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The back button calls the navigation controller directly, without going through
                // the jukebox click sound that the other buttons use.
                TextButton(onClick = { navController.retour() }) {
                    // The right-pointing arrow is rotated by 180 degrees to point left, and
                    // contentDescription is null because the text beside it already labels the
                    // button.
                    Icon(
                        painter = rememberVectorPainter(Icons.Default.KeyboardArrowRight),
                        contentDescription = null,
                        modifier = Modifier
                            .rotate(180f)
                            .size(32.dp)
                    )
                    Spacer(Modifier.width(6.dp))
                    Text("arrière", style = secondaryButtonStyle.copy(fontSize = 18.sp))
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
        containerColor = fond
    ) { valeursScaffold ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(valeursScaffold)
                .background(fond)
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                "Pour jouer à Qinqo, tu as besoin de deux choses :",
                style = MaterialTheme.typography.titleMedium,
            )
            Spacer(modifier = Modifier.height(12.dp))
            Text("1) Cette application sur ton smartphone (tu l'as déjà)")
            Text("2) Une tablette ou un PC sur lequel afficher le PDF de la première partie de la BD")
            Spacer(modifier = Modifier.height(12.dp))
            Text("Télécharge maintenant, sur cet autre appareil, la démo de la BD Qinqo :")

            Spacer(modifier = Modifier.height(20.dp))

            // The sound resource and the action are passed together, and jouerBruit decides when
            // the action runs relative to the sound.
            Button(
                onClick = { viewModel.jukebox.jouerBruit(resId = R.raw.clic_feutre) {
                    // A plain-text ACTION_SEND carries only the demo link in EXTRA_TEXT, so any
                    // app that accepts shared text can receive it.
                    val envoyer = Intent(Intent.ACTION_SEND).apply {
                        type = "text/plain"
                        putExtra(Intent.EXTRA_TEXT, lienDemo)
                    }
                    // Wrapping the intent in a chooser shows the app picker with this title every
                    // time instead of reusing a default app.
                    contexte.startActivity(Intent.createChooser(envoyer, "Partager le lien"))
                } },
                modifier = Modifier.fillMaxWidth().shadow(elevation = 4.dp, shape = RoundedCornerShape(cornerRadiusBoutons)).border(width = 1.dp, color = LightWhiteBorder, shape = RoundedCornerShape(cornerRadiusBoutons))
            ) {
                Text("TÉLÉCHARGER", style = bouton1Style)
            }

            Spacer(modifier = Modifier.height(12.dp))

            Button(
                onClick = { viewModel.jukebox.jouerBruit(resId = R.raw.clic_feutre) {
                    // getSystemService returns an untyped object, hence the cast to
                    // ClipboardManager.
                    val presse = contexte.getSystemService(Context.CLIPBOARD_SERVICE)
                        as ClipboardManager
                    // The first argument is a user-visible label for the clip; the link itself is
                    // the clip's text.
                    presse.setPrimaryClip(ClipData.newPlainText("Lien démo Qinqo", lienDemo))
                    // The snackbar is launched only after setPrimaryClip has returned, so the
                    // confirmation follows the actual copy.
                    portee.launch { snackbar.showSnackbar("Lien copié dans le presse-papiers") }
                } },
                modifier = Modifier.fillMaxWidth().shadow(elevation = 4.dp, shape = RoundedCornerShape(cornerRadiusBoutons)).border(width = 1.dp, color = LightWhiteBorder, shape = RoundedCornerShape(cornerRadiusBoutons))
            ) {
                Text("COPIER LE LIEN", style = bouton1Style)
            }

            Spacer(modifier = Modifier.height(12.dp))
            Button(
                onClick = { viewModel.jukebox.jouerBruit(resId = R.raw.clic_feutre) {
                    openUrl(contexte, lienAcheter)
                } },
                modifier = Modifier.fillMaxWidth().shadow(elevation = 4.dp, shape = RoundedCornerShape(cornerRadiusBoutons)).border(width = 1.dp, color = LightWhiteBorder, shape = RoundedCornerShape(cornerRadiusBoutons))
            ) {
                Text("ACHETER LA BD", style = bouton1Style)
            }
            Spacer(modifier = Modifier.height(36.dp))

            // Passe le scénario en version démo puis revient à l'accueil
            Button(
                onClick = { viewModel.jukebox.jouerBruit(resId = R.raw.clic_feutre) {
                    // Sets the scenario entry version_qinqo to demo, then tells the view model
                    // with true and logs the choice at importance 3.
                    changerEtatScenario("version_qinqo", "demo", viewModel)
                    viewModel.envoyerEtatDemoFournisseurCleApi(true)
                    StatLogger.log(
                        classeMessage = "cycle_vie",
                        contenuMessage = "Version démo choisie",
                        importance = 3
                    )
                    // Navigation comes last, so the home screen is reached only after the scenario
                    // state, the view model and the log have all been updated.
                    navController.allerA(Screen.accueil, false)
                } },
                modifier = Modifier.fillMaxWidth().shadow(elevation = 4.dp, shape = RoundedCornerShape(cornerRadiusBoutons)).border(width = 1.dp, color = LightWhiteBorder, shape = RoundedCornerShape(cornerRadiusBoutons))
            ) {
                Text("J'AI TÉLÉCHARGÉ LE PDF COMPLET", style = bouton1Style)
            }
        }
    }
}

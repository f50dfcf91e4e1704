/*
 * Draws a location screen with two tappable dials and a zone that opens a note document, over a
 * full-screen background. The dials stay locked until rust is removed: either the caller passes
 * isRouilleEnlevee, or a scenario flag was stored on an earlier visit. The first effect writes
 * that flag so later visits stay unlocked. Each tap moves a dial to the next value in a fixed
 * cyclic order. An effect keyed on both values runs the scenario reaction once they read 24 and
 * 12.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.sp
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ReactionScenario
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.getEtatScenarioBooleanNow
import fr.talbetra.qinqo.getEtatScenarioIntNow
import fr.talbetra.qinqo.composables.LieuGestionnaire
import fr.talbetra.qinqo.composables.PixelRect
import fr.talbetra.qinqo.composables.ZoneClicable
import fr.talbetra.qinqo.data.QinquoisManager
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen

@Composable
fun CodeGrille(
    isRouilleEnlevee: Boolean = false,
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    modifier: Modifier = Modifier
) {
    // The dials start at 4 and 21, and rememberSaveable keeps their values across configuration
    // changes; both starting values are in the qinqois list, so next() finds them.
    var firstValue = rememberSaveable {mutableStateOf(4)}
    var secondValue = rememberSaveable {mutableStateOf(21)}

    // This is the cyclic order of dial values, holding each of 1 to 29 exactly once; remember
    // keeps one list across recompositions.
    val qinqois = remember {
        listOf(1, 4, 2, 7, 8, 6, 3, 5, 10, 15, 21, 17, 19, 24, 28, 23, 25, 29, 27, 26, 22, 18, 20, 16, 14, 11, 13, 9, 12)
    }

    val qinqoisFont = FontFamily(Font(R.font.qinqois))
    val textColor = Color(0xFFF7C783)
    val fontSize = 40.sp

    // Returns the value after current, wrapping around from the last entry; for example, 4 (index
    // 1) gives 2, and 12 (index 28) gives index 29 % 29 = 0, which is 1. A value that is not in
    // the list restarts at the first entry.
    fun next(qinqois: List<Int>, current: Int): Int {
        val index = qinqois.indexOf(current)
        if (index == -1) return qinqois.first()
        return qinqois[(index + 1) % qinqois.size]
    }

    // Persistance de l'état rouille enlevée sur le cadran code de la grille
    val rouilleEnleveePersistante = getEtatScenarioBooleanNow("antirouille_sur_cadran_grille", viewModel) == true
    // The dials unlock if rust was removed during this visit or on an earlier one.
    val cadransDebloques = isRouilleEnlevee || rouilleEnleveePersistante

    // Persister l'état quand la rouille vient d'être enlevée
    LaunchedEffect(isRouilleEnlevee, rouilleEnleveePersistante) {
        // The flag is written only once: when it flips to true, the effect reruns on its new key
        // and this test fails.
        if (isRouilleEnlevee && !rouilleEnleveePersistante) {
            changerEtatScenario("antirouille_sur_cadran_grille", true, viewModel)
        }
    }

    // Déclencher la réaction à l'arrivée si les cadrans sont débloqués (après que la rouille a été enlevée auparavant)
    LaunchedEffect(Unit) {
        // Keyed on Unit, this runs once when the screen enters composition, so it sees
        // cadransDebloques as it was on that first composition.
        if (!cadransDebloques) return@LaunchedEffect

        // Si les cadrans viennent d'être débloqués par l'action antirouille, pas de message automatique
        if ( isRouilleEnlevee) return@LaunchedEffect

        // A missing counter counts as 0, so the first arrival after unlocking shows the first
        // hint.
        val nbRouilleEnlevee = getEtatScenarioIntNow("nb_arrivees_code_grille_rouille_enlevee", viewModel) ?: 0

        changerEtatScenario("nb_arrivees_code_grille_rouille_enlevee", nbRouilleEnlevee + 1, viewModel)

        val messagesAlerteRouilleEnlevee = listOf(
            "Quelqu'un doit sûrement connaître le code.",
            "Je crois avoir lu quelque chose sur ce code dans l'Odyssée de Justin dans le carnet.",
            "Il y a un petit port derrière, qui pourrait y être déjà allé et connaître la combinaison ?"
        )

        // The modulo rotates the hints, so stored counts 0, 1 and 2 pick each message in turn and
        // count 3 wraps back to the first.
        val message = messagesAlerteRouilleEnlevee[nbRouilleEnlevee % messagesAlerteRouilleEnlevee.size]
        kotlinx.coroutines.delay(1500)
        viewModel.triggerScenario("ALERTE",message )
    }

    // The list is rebuilt on each recomposition and holds three zones: the upper dial, the lower
    // dial, and a zone that records this place as the return target before it opens the note
    // document.
    val clicables = listOf(
        ZoneClicable(
            rect = PixelRect(298, 710, 170, 151),
            onClick = {
                if (cadransDebloques) {
                    viewModel.jukebox.jouerBruit(R.raw.clic)
                    // The click sound plays before the dial moves; the new value recomposes the
                    // Text below, which shows the number through QinquoisManager in the custom
                    // font.
                    firstValue.value = next(qinqois, firstValue.value)
                } else {
                    // While the dials are locked, a tap only shows this alert and the value stays
                    // unchanged.
                    viewModel.triggerScenario(
                        "ALERTE",
                        "Cette saleté de mécanisme est grippée par la rouille. Je n'arrive pas à faire bouger les cadrans."
                    )
                }
            },
            content = {
                Text(
                    text = QinquoisManager.nombreDecimal2Qinqois(firstValue.value),
                    modifier = Modifier
                        .align(Alignment.Center),
                    color = textColor,
                    fontSize = fontSize,
                    fontFamily = qinqoisFont


                )
            }
        ),
        ZoneClicable(
            rect = PixelRect(298, 902, 170, 151),
            onClick = {
                if (cadransDebloques) {
                    viewModel.jukebox.jouerBruit(R.raw.clic)
                    // This works like the upper dial, but on secondValue.
                    secondValue.value = next(qinqois, secondValue.value)
                } else {
                    viewModel.triggerScenario(
                        "ALERTE",
                        "Cette saleté de mécanisme est grippée par la rouille. Je n'arrive pas à faire bouger les cadrans."
                    )
                }
            },
            content = {
                Text(
                    text = QinquoisManager.nombreDecimal2Qinqois(secondValue.value),
                    modifier = Modifier
                        .align(Alignment.Center),
                    color = textColor,
                    fontSize = fontSize,
                    fontFamily = qinqoisFont


                )
            }
        ),
        ZoneClicable(
            rect = PixelRect(250, 1130, 246, 228),
            onClick = {
                viewModel.uiState.value.documentRetourClasseur = null
                viewModel.uiState.value.documentRetourLieu = "Code de la grille"
                navController.allerA(Screen.document("Note de la grille"))
            },

            )
    )

    // The clickable zones are laid over the background drawn by fondCodeGrille.
    LieuGestionnaire(
        forceOrientation = 1,
        zonesClicables = clicables

    ) {
        fondCodeGrille()
    }

    // Réaction au bon code de la grille, vérifiée à chaque changement des cadrans
    LaunchedEffect(firstValue.value, secondValue.value) {
        // From the start, the upper dial needs 12 taps (index 1 to 13) and the lower dial needs 18
        // taps (index 10 to 28). Every change of either dial reruns this check.
        val correctCode = (firstValue.value == 24 && secondValue.value == 12)
        if (correctCode) {
            // A new ReactionScenario is created on each match.
            val reactionScenario = ReactionScenario()
            reactionScenario.bonCodeGrille(viewModel, navController)
        }
    }

    // Précharger le bruitage du clic
    LaunchedEffect(Unit) {
        // The click sound is preloaded once, when the screen enters composition.
        viewModel.jukebox.preloadBruits(R.raw.clic)
    }

    // Précharger la vidéo du code de la grille
    val context = LocalContext.current.applicationContext
    // The key is a constant resource id, so this runs once; the video preload waits 3 seconds and
    // uses the application context.
    LaunchedEffect(R.raw.video_ouverture_grille) {
        kotlinx.coroutines.delay(3000L)
        viewModel.preloadVideoBD(context, R.raw.video_ouverture_grille)
    }
}

// Fond de l'écran du code grille, étiré sur toute la boîte parente.
internal val fondCodeGrille: @Composable BoxScope.() -> Unit = {
    Image(
        painterResource(id = R.drawable.lieu_fond_code_grille),
        contentDescription = "Fond code grille",
        modifier = Modifier.matchParentSize(),
        contentScale = ContentScale.Crop
    )
}

package fr.talbetra.qinqo.composables

import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import fr.talbetra.qinqo.ui.interactivite.TutorialRegistry
import fr.talbetra.qinqo.ui.interactivite.tutorialAnchor

// Chaque clic bloqué par onBlockedByVoyante ne joue aucun son et ne change pas d'écran.
@Composable
fun ListeBoutonsEntete(
    model: QinqoViewModel?,
    navController: QinqoNavController,
    registry: TutorialRegistry,
    // Par défaut, aucun clic n'est bloqué
    onBlockedByVoyante: () -> Boolean = remember { { false } }
) {
    // Compact mode shows icon-only buttons and the wide mode shows labelled buttons. The choice is
    // made from the current screen width and height in dp, so it is made again when the
    // configuration changes.
    when {
        // Both branches open the same three screens in the same order: documents, personnages,
        // symboles. Keep them matched when adding or removing a destination.
        afficheUniquementLesBoutonsCoquille(
                LocalConfiguration.current.screenWidthDp.dp,
                LocalConfiguration.current.screenHeightDp.dp
        ) -> {
            // All six buttons register the same anchor key "bouton_menu" with the tutorial
            // registry, so the tutorial cannot target one button apart from the others.
            IconButton(
                    modifier = Modifier.tutorialAnchor("bouton_menu", registry),
                    onClick = {
                        if (!onBlockedByVoyante()) {
                            // Navigation happens only inside the jouerBruit callback. When model
                            // or its jukebox is null, the safe call skips the whole call, so the
                            // click neither plays a sound nor changes screen.
                            model?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) {
                                navController.allerA(Screen.documents)
                            }
                        }
                    }
            ) {
                Icon(
                        painter = painterResource(R.drawable.documents),
                        contentDescription = "Documents"
                )
            }
            IconButton(
                    modifier = Modifier.tutorialAnchor("bouton_menu", registry),
                    onClick = {
                        if (!onBlockedByVoyante()) {
                            model?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) {
                                navController.allerA(Screen.personnages)
                            }
                        }
                    }
            ) {
                Icon(
                        painter = painterResource(R.drawable.personnages),
                        contentDescription = "Personnages"
                )
            }
            IconButton(
                    modifier = Modifier.tutorialAnchor("bouton_menu", registry),
                    onClick = {
                        if (!onBlockedByVoyante()) {
                            model?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) {
                                navController.allerA(Screen.symboles)
                            }
                        }
                    }
            ) {
                Icon(
                        painter = painterResource(R.drawable.symboles),
                        contentDescription = "Symboles"
                )
            }
        }
        else -> {
            // The wide buttons share one look: surfaceContainer background and 8 dp elevation that
            // drops to 2 dp while pressed.
            Button(
                    onClick = {
                        if (!onBlockedByVoyante()) {
                            model?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) {
                                navController.allerA(Screen.documents)
                            }
                        }
                    },
                    modifier = Modifier.tutorialAnchor("bouton_menu", registry),
                    colors =
                            ButtonDefaults.buttonColors(
                                    containerColor =
                                            MaterialTheme.colorScheme.surfaceContainer
                            ),
                    elevation =
                            ButtonDefaults.buttonElevation(
                                    defaultElevation = 8.dp,
                                    pressedElevation = 2.dp
                            )
            ) {
                Row(
                        horizontalArrangement =
                                Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally)
                ) {
                    // With a single positional argument, sizeIn sets only a 24 dp minimum width.
                    // Height and maximum width stay unconstrained.
                    Image(
                            painter = painterResource(R.drawable.documents),
                            contentDescription = "Documents",
                            modifier = Modifier.sizeIn(24.dp)
                    )
                    // The label is centred vertically inside the Row, which otherwise aligns its
                    // children to the top.
                    Text(
                            text = "DOCUMENTS",
                            style =
                                    typographyRandonneeMontagne()
                                            .headlineMedium
                                            .copy(fontSize = 18.sp),
                            color = MaterialTheme.colorScheme.onSurface,
                            modifier = Modifier.align(Alignment.CenterVertically)
                    )
                }
            }
            Button(
                    onClick = {
                        if (!onBlockedByVoyante()) {
                            model?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) {
                                navController.allerA(Screen.personnages)
                            }
                        }
                    },
                    modifier = Modifier.tutorialAnchor("bouton_menu", registry),
                    colors =
                            ButtonDefaults.buttonColors(
                                    containerColor =
                                            MaterialTheme.colorScheme.surfaceContainer
                            ),
                    elevation =
                            ButtonDefaults.buttonElevation(
                                    defaultElevation = 8.dp,
                                    pressedElevation = 2.dp
                            )
            ) {
                Row(
                        horizontalArrangement =
                                Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally)
                ) {
                    Image(
                            painter = painterResource(R.drawable.personnages),
                            contentDescription = "Personnages",
                            modifier = Modifier.sizeIn(24.dp)
                    )
                    Text(
                            text = "PERSONNAGES",
                            style =
                                    typographyRandonneeMontagne()
                                            .headlineMedium
                                            .copy(fontSize = 18.sp),
                            color = MaterialTheme.colorScheme.onSurface,
                            modifier = Modifier.align(Alignment.CenterVertically)
                    )
                }
            }
            Button(
                    onClick = {
                        if (!onBlockedByVoyante()) {
                            model?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) {
                                navController.allerA(Screen.symboles)
                            }
                        }
                    },
                    modifier = Modifier.tutorialAnchor("bouton_menu", registry),
                    colors =
                            ButtonDefaults.buttonColors(
                                    containerColor =
                                            MaterialTheme.colorScheme.surfaceContainer
                            ),
                    elevation =
                            ButtonDefaults.buttonElevation(
                                    defaultElevation = 8.dp,
                                    pressedElevation = 2.dp
                            )
            ) {
                Row(
                        horizontalArrangement =
                                Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally)
                ) {
                    Image(
                            painter = painterResource(R.drawable.symboles),
                            contentDescription = "Symboles",
                            modifier = Modifier.sizeIn(24.dp)
                    )
                    Text(
                            text = "SYMBOLES",
                            style =
                                    typographyRandonneeMontagne()
                                            .headlineMedium
                                            .copy(fontSize = 18.sp),
                            color = MaterialTheme.colorScheme.onSurface,
                            modifier = Modifier.align(Alignment.CenterVertically)
                    )
                }
            }
        }
    }
}
/**
 * This is the home header bar: a back control on the left, then the navigation buttons. The
 * onBlockedByVoyante callback is passed unchanged to ListeBoutonsEntete, so it blocks the
 * navigation buttons but never the back control.
 */
@Composable
fun EnteteAccueil(
    viewModel: QinqoViewModel?,
    navController: QinqoNavController,
    registryTuto: TutorialRegistry,
    // Par défaut, aucun clic n'est bloqué
    onBlockedByVoyante: () -> Boolean = remember { { false } }
) {
    // This is null when no back-pressed dispatcher owner is in the composition. The null value is
    // still handed to retourArriere.
    val dispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    // IntrinsicSize.Min sizes the row to its tallest child. That lets the back column's
    // fillMaxHeight stretch to the full bar height, so the whole height of the bar is clickable,
    // not just the icon.
    Row(
            modifier =
                    Modifier.fillMaxWidth()
                            .background(MaterialTheme.colorScheme.secondary)
                            .height(IntrinsicSize.Min)
                            .tutorialAnchor("menu_bar", registryTuto),
            horizontalArrangement = Arrangement.SpaceAround,
            verticalAlignment = Alignment.Bottom
    ) {
        // Bouton retour à gauche
        Column(
                modifier =
                        Modifier.fillMaxHeight()
                                .clickable(
                                        onClick = remember(viewModel, dispatcher) {
                                            { retourArriere(viewModel, dispatcher) }
                                        }
                                )
                                .background(MaterialTheme.colorScheme.secondary),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
        ) {
            Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
            ) {
                // The 8 dp spacers on each side widen the clickable area around the 24 dp icon.
                // The bar then comes to 8 + 24 + 8 = 40 dp of tap width.
                Spacer(modifier = Modifier.width(8.dp))
                Icon(
                        painter = painterResource(R.drawable.sys_retour),
                        contentDescription = "Retour",
                        modifier = Modifier.size(24.dp),
                        tint = MaterialTheme.colorScheme.onSurface,
                )
                Spacer(modifier = Modifier.width(8.dp))
            }
        }
        // Boutons principaux
        ListeBoutonsEntete(viewModel, navController, registryTuto, onBlockedByVoyante)
    }
}

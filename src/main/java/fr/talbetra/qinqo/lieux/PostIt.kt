/*
 * Shows a post-it scene with one tappable rectangle that teaches the player the office-opening
 * spell and plays a story alert. A tap adds the spell through the view model and then triggers the
 * alert; if tutorials are due, it first installs a dismiss callback so that closing the alert sets
 * tutorielAffiche. That flag reveals the spell button and a one-step TutorialHost anchored to it
 * through the shared tutorialRegistry. The button opens a spell panel overlay, which also switches
 * off the clickable zone so taps do not reach the scene underneath.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.composables.LieuGestionnaire
import fr.talbetra.qinqo.composables.PixelRect
import fr.talbetra.qinqo.composables.SortilegePanneau
import fr.talbetra.qinqo.composables.ZoneClicable
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.TutorialHost
import fr.talbetra.qinqo.ui.interactivite.TutorialRegistry
import fr.talbetra.qinqo.ui.interactivite.TutorialStep
import fr.talbetra.qinqo.ui.interactivite.tutorialAnchor
import fr.talbetra.qinqo.ui.theme.cornerRadiusBoutons
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder

@Composable
fun PostIt(
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    isVersionPapier: Boolean = false
) {
    // Until the LiveData emits, a default EtatJoueur is used, so the spell counts as unknown and
    // the tutorial flag as unset.
    val etat by viewModel.etatJoueur.observeAsState(EtatJoueur())
    // One registry instance must outlive recompositions, because tutorialAnchor registers the
    // button position in it and TutorialHost reads that position back.
    val tutorialRegistry = remember { TutorialRegistry() }
    // The MutableState object itself is passed to SortilegePanneau, so the panel shares this same
    // state holder.
    var postItVisible = rememberSaveable { mutableStateOf(false) }
    // Saved across activity recreation, so an open panel stays open after a rotation.
    var panneauOuvert by rememberSaveable { mutableStateOf(false) }
    // Held only with remember, so it does not survive recreation; the scenario flag is written
    // only when the tutorial is closed.
    val tutorielAffiche = remember { mutableStateOf(false) }

    // A missing key gives false, and the comparison ignores case, so "TRUE" also counts as done.
    val premierSortilege = remember(etat) {
        etat.etatsScenario["tuto_postit_premier_sortilege"].equals("true", ignoreCase = true)
    }
    val sortOuvertureConnu = remember(etat) {
        etat.sortilegesConnus.any { it.nom == "Sort d'ouverture du bureau" }
    }

    // The rectangle is given in pixel coordinates (391, 139) to (456, 381), which LieuGestionnaire
    // maps onto the scene.
    val zones = listOf(
        ZoneClicable(
            PixelRect(391, 139, 456, 381), {
            // Uses the etat captured when this lambda was built. Example: tutorials on, flag
            // absent and spell unknown gives true; a later tap once the spell is known gives
            // false, so the tutorial is offered only once.
            val doitShowTuto = etat.activerTutoriels && !premierSortilege && !sortOuvertureConnu
            viewModel.ajouterSortilegeByNom("Sort d'ouverture du bureau", navController)
            if (doitShowTuto) {
                // Le tutoriel s'affiche une fois l'alerte fermée
                viewModel.onDismissTrigger = {
                    tutorielAffiche.value = true
                }
            }
            // The alert is triggered after onDismissTrigger is set, so the callback is already in
            // place when the player closes it.
            viewModel.triggerScenario(
                "ALERTE",
                "21h - Bureau de Maître De Mornay\n\n« Les gonds murmurent,\nle bois craque,\nLa porte s’ouvre,\nS'envolent les masques. »"
            )
        })
    )

    // While the panel is open the zone list is empty, so the post-it cannot be tapped again behind
    // the overlay.
    LieuGestionnaire(
        forceOrientation = 0,
        zonesClicables = if (panneauOuvert) emptyList() else zones
    ) {
        Box(modifier = Modifier.fillMaxSize()) {
            
            // Fond du post-it
            Image(
                painter = painterResource(id = R.drawable.lieu_postit_fond),
                contentDescription = "Fond du post-it",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )

            // Also shown while the tutorial is up, so the tutorial's anchor exists even before
            // etat reports the new spell.
            if (sortOuvertureConnu || tutorielAffiche.value) {
                // Opening the panel also sets postItVisible to false.
                FloatingActionButton(
                    onClick = { panneauOuvert = true; postItVisible.value = false },
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(20.dp)
                        .navigationBarsPadding()
                        .shadow(elevation = 10.dp, shape = RoundedCornerShape(cornerRadiusBoutons))
                        .border(
                            width = 1.dp,
                            color = LightWhiteBorder,
                            shape = RoundedCornerShape(cornerRadiusBoutons)
                        )
                        .tutorialAnchor("postit_bouton_invoquer_sortilege", tutorialRegistry)
                ) { ComposableSingletonsPostItKt.iconeSortileges() }
            }

            if (tutorielAffiche.value) {
                // visible is fixed at true because the enclosing if already decides display. Both
                // close paths hide the tutorial and store the scenario flag so it is not offered
                // again; the second also turns every tutorial off.
                TutorialHost(
                    steps = listOf(
                        TutorialStep(
                            id = "postit_premier_sortilege",
                            title = "Premier sortilège",
                            message = "Tu as découvert le premier sortilège. Clique sur le bouton Invoquer un sortilège, sélectionne-le pour en afficher la formule et prononce-le ensuite dans Invoquer un sortilège.",
                            targetKey = "postit_bouton_invoquer_sortilege"
                        )
                    ),
                    visible = true,
                    viewModel = viewModel,
                    registry = tutorialRegistry,
                    onCloseThisTutorial = {
                        tutorielAffiche.value = false
                        changerEtatScenario("tuto_postit_premier_sortilege", true, viewModel)
                    },
                    onDisableAllTutorials = {
                        tutorielAffiche.value = false
                        viewModel.toggleTutorials(false)
                        changerEtatScenario("tuto_postit_premier_sortilege", true, viewModel)
                    }
                )
            }

            // Overlay sortilèges
            if (panneauOuvert) {
                // zIndex 100 draws this layer above the background, button and tutorial in the
                // same Box.
                Box(modifier = Modifier
                    .fillMaxSize()
                    .zIndex(100f)) { // Assure que c'est au dessus de tout
                    // Covers 90% of each dimension, centred, on white at 80% opacity so the scene
                    // stays faintly visible.
                    Box(
                        modifier = Modifier
                            .align(Alignment.Center)
                            .fillMaxSize(0.9f)
                            .background(Color.White.copy(alpha = 0.8f), RoundedCornerShape(8.dp))
                            .border(1.dp, Color.Gray, RoundedCornerShape(8.dp))
                            .padding(16.dp),
                        contentAlignment = Alignment.TopCenter // Garde le panneau en haut
                    ) {
                        // Lists the spells from the observed state, so a spell added by the tap
                        // appears once etat updates.
                        SortilegePanneau(
                            etat.sortilegesConnus,
                            viewModel,
                            navController,
                            postItVisible,
                            isSimplifiee = false
                        )
                    }
                }
            }
        }
    }
}

/*
 * Shows a successes screen with a selector between two views: a timeline of the displayed
 * successes and a personalised path of the accomplished ones, each under a badge that counts them
 * against model.nbSucces. Two remembered states hold the success selected in each view, and click
 * handlers set them once the click sound is played. A side effect starts the "Pages Succès"
 * tutorial when the model reports it ready. While that tutorial is active, a full-screen popup
 * hosts its steps, fed by a TutorialRegistry that is cleared on each tab change. The tutorial and
 * the timeline drive each other: a generation change lets the tutorial select a success, and each
 * timeline selection is reported back as an action.
 */
package fr.talbetra.qinqo.composables

import android.content.res.Configuration
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CutCornerShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.Popup
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.data.model.Succes
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.TutorialHost
import fr.talbetra.qinqo.ui.interactivite.TutorialRegistry
import fr.talbetra.qinqo.ui.interactivite.tutorialAnchor
import fr.talbetra.qinqo.ui.theme.GraphiteGray
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder
import fr.talbetra.qinqo.ui.theme.LowGray
import fr.talbetra.qinqo.ui.theme.MidGray
import fr.talbetra.qinqo.ui.theme.PhantomGray
import fr.talbetra.qinqo.ui.theme.SandBeige
import fr.talbetra.qinqo.ui.theme.SandGold
import fr.talbetra.qinqo.ui.theme.cornerRadiusBoutons
import fr.talbetra.qinqo.ui.theme.SlateShadow
import kotlin.math.max

// Left out of the build (pom.xml qinqo.notBuilt): this overload uses a successes model (REFERENTIEL,
// FriseSucces, BadgeSucces, pagesSucces* …) that stands nowhere.

@Composable
fun SuccesParcourir(model: QinqoViewModel? = null) {

    // Succesnull marks "nothing selected", and the tutorial effect further down skips a selection
    // whose id is "null". Each view has its own state, so switching views keeps the other view's
    // selection.
    val selectedSuccesFrise = remember { mutableStateOf<Succes>(Succesnull) }
    val selectedSuccesBadge = remember { mutableStateOf<Succes>(Succesnull) }

    // Auto-démarrage du tutoriel "Pages Succès" dès que le modèle est prêt
    var autoDemarre by remember { mutableStateOf(false) }
    // SideEffect runs after every successful recomposition. The autoDemarre flag stops further
    // calls to demarrerPagesSuccesSiPret once it has returned true. Both tutorial callbacks reset
    // the flag to false, so a later recomposition may start the tutorial again.
    SideEffect {
        if (!autoDemarre && model != null &&
            model.demarrerPagesSuccesSiPret()) autoDemarre = true
    }
    // A single registry is kept for the life of this composable and handed to TutorialHost, so
    // anchors recorded by the content are visible to the tutorial overlay.
    val registry = remember { TutorialRegistry() }

    // Efface les cibles enregistrées à chaque changement d'onglet
    LaunchedEffect(model?.pagesSuccesOnglet) { registry.clear() }

    // The effect below reruns each time the tutorial's generation changes. With no model or no
    // tutorial the key stays 0, and the effect returns at its first check.
    val succesTuto = model?.pagesSuccesTuto?.generation ?: 0
    LaunchedEffect(succesTuto) {
        val st = model?.pagesSuccesTuto ?: return@LaunchedEffect
        // The effect acts only during the choice step. There it looks up the chosen id in
        // REFERENTIEL, selects that entry on the timeline and then reports ACTION_CHOISIR. A null
        // or unknown id changes nothing and reports nothing.
        if (!st.active || st.etape != SuccesPagesTutorial.ETAPE_CHOIX_SUCCES) return@LaunchedEffect
        val id = st.succesChoisi ?: return@LaunchedEffect
        val fiche = REFERENTIEL.firstOrNull { it.id == id } ?: return@LaunchedEffect
        // Setting the timeline selection also changes the key of the selection effect further
        // down, which then reports ACTION_SELECTION for this id while the tutorial is active.
        selectedSuccesFrise.value = fiche
        model.onTutorialAction(SuccesPagesTutorial.ACTION_CHOISIR)
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(5.dp), contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(6.dp),
            verticalArrangement = Arrangement.Top,
        ) {

            // Index 0 of these labels shows the timeline. Any other index shows the personalised
            // path.
            val labels_obligations = arrayListOf("Frise des succès","Parcours personnalisé")
            // This is remember, not rememberSaveable, so the chosen view goes back to index 0
            // whenever the activity is recreated, for example on rotation.
            val selectedIndex = remember { mutableStateOf(0) }

            // visible is always true, so only the fade-in ever plays, when the block first enters
            // composition.
            AnimatedVisibility(
                visible = true,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                QinBoutonSelecteur(
                    label = "Types d'objectifs",
                    choixBoutons = labels_obligations,
                    selectedIndex = selectedIndex,
                )
            }

            Spacer(modifier = Modifier.height(10.dp))

            // Both branches render nothing below the selector when model is null.
            if (selectedIndex.value == 0) {
                if (model != null) {
                    AnimatedVisibility(
                        visible = true,
                        enter = fadeIn(),
                        exit = fadeOut()
                    ) {
                        // The badge gets the number of displayed successes, then the total
                        // nbSucces.
                        BadgeSucces(
                            model.succesAffiches.size,
                            model.nbSucces,
                            Modifier.padding(2.dp)
                        )
                    }
                    Spacer(modifier = Modifier.height(2.dp))
                    AnimatedVisibility(
                        visible = true,
                        enter = fadeIn(),
                        exit = fadeOut()
                    ) {
                        // The timeline uses succesAffiches both as its items and as
                        // listeSuccesSequence, along with sequenceSuccesAffiches.
                        FriseSucces(
                            model.succesAffiches,
                            selectedSuccesFrise.value,
                            onClick = { succes ->
                                model?.jukebox?.jouerBruit(R.raw.clic) {
                                    // The selection is set inside jouerBruit's trailing lambda. If
                                    // jukebox is null, the safe call skips the lambda and the
                                    // click selects nothing.
                                    selectedSuccesFrise.value = succes
                                }
                            },
                            listeSuccesSequence = model.succesAffiches,
                            sequenceSucces = model.sequenceSuccesAffiches
                        )
                    }
                    Spacer(modifier = Modifier.height(1.dp))
                    AnimatedVisibility(
                        visible = true,
                        enter = fadeIn(),
                        exit = fadeOut()
                    ) {
                    }
                }
            }
            else {
                if (model != null) {
                    AnimatedVisibility(
                        visible = true,
                        enter = fadeIn(),
                        exit = fadeOut()
                    ) {
                        // In this view the badge counts accomplished successes against the same
                        // total.
                        BadgeSucces(
                            model.succesAccomplis.size,
                            model.nbSucces,
                            Modifier.padding(2.dp)
                        )
                    }
                    Spacer(modifier = Modifier.height(2.dp))
                    AnimatedVisibility(
                        visible = true,
                        enter = fadeIn(),
                        exit = fadeOut()
                    ) {
                        // Selections here go to selectedSuccesBadge, which the tutorial code never
                        // reads. Unlocked successes are passed separately as debloques.
                        ParcoursPersonnalise(
                            succesAcquis = model.succesAccomplis,
                            selected = selectedSuccesBadge.value,
                            onClick = { succes ->
                                model?.jukebox?.jouerBruit(R.raw.clic) {
                                    // The same rule applies here: with a null jukebox, the click
                                    // leaves the selection unchanged.
                                    selectedSuccesBadge.value = succes
                                }
                            },
                            debloques = model.succesDebloques
                        )
                    }
                    Spacer(modifier = Modifier.height(1.dp))
                    AnimatedVisibility(
                        visible = true,
                        enter = fadeIn(),
                        exit = fadeOut()
                    ) {
                    }
                }
            }
        }

        // Tutoriel "Pages Succès" (cf. SuccesPagesTutorial)
        val tutoPagesActif = model != null &&
                (model.pagesSuccesTuto?.active ?: false)
        // tutoPagesActif is false when the model or its pagesSuccesTuto is null.
        if (tutoPagesActif) {
            if (model != null) {
                // The effect is keyed on the selected id, so each new timeline selection reports
                // ACTION_SELECTION with the id appended after an underscore, for example id "a1"
                // gives the action followed by "_a1". The "null" placeholder is skipped. The
                // effect exists only while the tutorial is active.
                LaunchedEffect(selectedSuccesFrise.value.id) {
                    selectedSuccesFrise.value.takeIf { it.id != "null" }?.let {
                        model.onTutorialAction("${SuccesPagesTutorial.ACTION_SELECTION}_${it.id}")
                    }
                }
            }
            // Overlay plein écran du tutoriel : fin ou abandon referment l'overlay
            Popup(onDismissRequest = {}) {
                // onDismissRequest does nothing, so outside taps and Back leave the popup open.
                // The popup leaves composition only when tutoPagesActif turns false.
                Box(modifier = Modifier.fillMaxSize()) {
                    // The step list is rebuilt on every recomposition of the overlay.
                    val steps = SuccesPagesTutorial.steps()
                    if (model != null) {
                        TutorialHost(
                            steps,
                            true,
                            model,
                            registry,
                            {
                                // On finishing, the scenario state "tuto_succes_pages_frise_passe"
                                // is set to true, then autoDemarre is cleared.
                                changerEtatScenario("tuto_succes_pages_frise_passe", true, model)
                                autoDemarre = false
                            },
                            {
                                // On abandoning, every tutorial is switched off through
                                // toggleTutorials(false), not only this one, and autoDemarre is
                                // cleared.
                                model.toggleTutorials(false)
                                autoDemarre = false
                            }
                        )
                    }
                }
            }
        }
    }
}


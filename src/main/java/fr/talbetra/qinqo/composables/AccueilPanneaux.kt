package fr.talbetra.qinqo.composables

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Info
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import fr.talbetra.qinqo.getFondContexte
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.TutorialHost
import fr.talbetra.qinqo.ui.interactivite.TutorialRegistry
import fr.talbetra.qinqo.ui.interactivite.tutorialAnchor
import fr.talbetra.qinqo.ui.interactivite.gameplay.DedicacePresenter
import fr.talbetra.qinqo.ui.interactivite.gameplay.NewsletterDialog
import fr.talbetra.qinqo.ui.theme.CornerRadiusBoutons
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first

const val CLE_TUTO_AIDE_PASSER = "tuto_aide_passer"
const val CLE_VOYANTE_DEJA_VISITEE = "voyante_deja_visitee"

@Composable
fun AccueilScreen(viewModel: QinqoViewModel, navController: QinqoNavController) {
    var showAideFlottante by remember { mutableStateOf(false) }
    val context = LocalContext.current
    // Null until the first value arrives. The tutorial effects treat null as "not loaded" and keep
    // every hint hidden.
    val etatJoueur by viewModel.etatJoueur.observeAsState(null)
    val tutorialRegistry = remember { TutorialRegistry() }

    // ── TUTORIEL INTRO ──────────────────────────────────────────────────────────────────────
    val dataLoaded = etatJoueur != null
    // Scenario flags are strings. Only "true", in any case, counts as set, and a missing key reads
    // as false.
    val introPasse = remember(etatJoueur) { etatJoueur?.etatsScenario?.get("tuto_intro_passer")?.equals("true", ignoreCase = true) ?: false }
    // Saveable so an intro already on screen stays open when the activity is recreated.
    var showIntro by rememberSaveable { mutableStateOf(false) }

    // Any change to these keys cancels the pending delay and restarts the check, so only the
    // latest state can open the intro.
    LaunchedEffect(dataLoaded, introPasse, etatJoueur?.activerTutoriels) {
        if (!dataLoaded) {
            showIntro = false
            return@LaunchedEffect
        }
        val doitAfficher = etatJoueur?.activerTutoriels == true && !introPasse
        if (!doitAfficher) {
            showIntro = false
            return@LaunchedEffect
        }
        delay(1200)
        // Re-reads the live state after the pause rather than the remembered flag, so a tutorial
        // marked as passed during the 1.2 s wait is not shown.
        if (etatJoueur?.activerTutoriels == true && etatJoueur?.etatsScenario?.get("tuto_intro_passer")?.equals("true", ignoreCase = true) != true) {
            showIntro = true
        }
    }
    // ────────────────────────────────────────────────────────────────────────────────────────

    // ── TUTORIEL SUCCÈS ────────────────────────────────────────────────────────────────────────
    val succesDisponibles = remember(etatJoueur) { etatJoueur?.succesObtenus?.isNotEmpty() == true }
    val tutoSuccesPasse = remember(etatJoueur) { etatJoueur?.etatsScenario?.get("tuto_succes_passer")?.equals("true", ignoreCase = true) ?: false }
    var showSuccesHint by rememberSaveable { mutableStateOf(false) }

    LaunchedEffect(dataLoaded, succesDisponibles, tutoSuccesPasse, etatJoueur?.activerTutoriels) {
        if (!dataLoaded) {
            showSuccesHint = false
            return@LaunchedEffect
        }
        // The success hint needs at least one obtained success, so an empty or missing list never
        // triggers it.
        val doitAfficher = etatJoueur?.activerTutoriels == true && succesDisponibles && !tutoSuccesPasse
        if (!doitAfficher) {
            showSuccesHint = false
            return@LaunchedEffect
        }
        delay(500)
        // Checks the current state again after the 500 ms pause, for the same reason as the intro.
        val j = etatJoueur
        val aDesSucces = j?.succesObtenus?.isNotEmpty() == true
        val dejaPasse = j?.etatsScenario?.get("tuto_succes_passer")?.equals("true", ignoreCase = true) == true
        if (j != null && j.activerTutoriels && aDesSucces && !dejaPasse) {
            showSuccesHint = true
        }
    }
    // ────────────────────────────────────────────────────────────────────────────────────────

    // ── TUTORIEL AIDE (ENTONNOIR) ──────────────────────────────────────────────────────────
    var showHelpHint by rememberSaveable { mutableStateOf(false) }
    var showVoyanteObligatoireHint by rememberSaveable { mutableStateOf(false) }

    val brechePassee = remember(etatJoueur) { etatJoueur?.etatsScenario?.get("is_la_breche_passee")?.equals("true", ignoreCase = true) ?: false }
    val helpHintPasse = remember(etatJoueur) { etatJoueur?.etatsScenario?.get(CLE_TUTO_AIDE_PASSER)?.equals("true", ignoreCase = true) ?: false }
    // True if any scenario key starting with passage_force_ is set to "true".
    val passageForce = remember(etatJoueur) {
        etatJoueur?.etatsScenario?.any { (key, value) ->
            key.startsWith("passage_force_") && value.equals("true", ignoreCase = true)
        } == true
    }
    @Suppress("UNUSED_VARIABLE")
    val dejaEntreeDansGrotte = remember(etatJoueur) {
        etatJoueur?.etatsScenario?.get("deja_entree_dans_grotte")?.equals("true", ignoreCase = true) == true
    }
    val modeDemonstration = remember(etatJoueur) { viewModel.isModeDemonstration() }
    val voyanteDejaVisitee = remember(etatJoueur) {
        etatJoueur?.etatsScenario?.get(CLE_VOYANTE_DEJA_VISITEE)?.equals("true", ignoreCase = true) == true
    }
    // The seer visit becomes mandatory once the help tutorial is passed, and stays so until
    // voyante_deja_visitee is "true".
    val voyanteObligatoire = remember(helpHintPasse, voyanteDejaVisitee) { helpHintPasse && !voyanteDejaVisitee }

    // Bloque l'action et affiche l'indice tant que la visite chez la voyante est obligatoire
    fun bloquerSiVoyanteObligatoire(): Boolean {
        // Returns true when the caller must abandon its action. The mandatory hint is shown as a
        // side effect.
        if (voyanteObligatoire) {
            showVoyanteObligatoireHint = true
        }
        return voyanteObligatoire
    }

    // ── POPUPS AUTOMATIQUES EN ACCUEIL ────────────────────────────────────────────────────────
    var popupAccueilAuto by rememberSaveable { mutableStateOf(PopupAccueilAuto.NONE) }
    var cleNotesBdAccueilCourante by rememberSaveable { mutableStateOf("") }
    var lancementPopupsAccueilEffectue by rememberSaveable { mutableStateOf(false) }

    // ── TUTORIEL NEWSLETTER (ENTONNOIR) ─────────────────────────────────────────────────────
    val isMoitieeJeu = remember(etatJoueur) { etatJoueur?.etatsScenario?.get("is_moitiee_jeu")?.equals("true", ignoreCase = true) ?: false }
    val newsletterDejaDemandee = remember(etatJoueur) { etatJoueur?.etatsScenario?.get("is_newsletter_deja_demandee")?.equals("true", ignoreCase = true) ?: false }
    var showNewsletterDialog by rememberSaveable { mutableStateOf(false) }

    // ── Initialisation unique au premier affichage ────────────────────────────────────────────
    LaunchedEffect(Unit) {
        // The saveable flag limits the home popups to one run per saved screen state, even if this
        // effect is started again after recreation.
        if (lancementPopupsAccueilEffectue) return@LaunchedEffect
        // Set before the suspending wait so that a restart during the wait does not queue a second
        // popup.
        lancementPopupsAccueilEffectue = true

        // Attend que l'état joueur soit disponible
        val j = snapshotFlow { etatJoueur }
            .filterNotNull()
            .first()

        // Reached only once a non-null player state exists, because the flow above suspends until
        // then.
        val versionQinqo = j.etatsScenario["version_qinqo"]
        val isDemo = versionQinqo?.equals("demo", ignoreCase = true) == true
        val isMoitieJeu = j.etatsScenario["is_moitiee_jeu"]?.equals("true", ignoreCase = true) == true
        val dejaEntreeGrotte = j.etatsScenario["deja_entree_dans_grotte"]?.equals("true", ignoreCase = true) == true

        // Demo shows the notes after the cave has been entered, and the full version shows them at
        // mid-game. For example, full version with is_moitiee_jeu = "true" loads them, and demo
        // without deja_entree_dans_grotte returns.
        val notesAChargerAuLancement = (!isDemo && isMoitieJeu) || (isDemo && dejaEntreeGrotte)
        if (!notesAChargerAuLancement) return@LaunchedEffect

        // Separate keys per version, so reading the notes in the demo does not mark them read for
        // the full game.
        val cleNotesBd = if (isDemo) "notes_bd_affichees_accueil_demo_grotte" else "notes_bd_affichees_accueil_complete_moitie"
        cleNotesBdAccueilCourante = cleNotesBd

        val notesBdDejaLues = j.etatsScenario[cleNotesBd]?.equals("true", ignoreCase = true) == true
        val newsletterDejaDemandeeAuLancement =
            j.etatsScenario["is_newsletter_deja_demandee"]?.equals("true", ignoreCase = true) == true

        // At most one popup per launch. The notes take priority, and the newsletter is offered
        // only if the notes were already read.
        delay(1000)
        if (!notesBdDejaLues) {
            popupAccueilAuto = PopupAccueilAuto.NOTES_BD
        } else if (!newsletterDejaDemandeeAuLancement) {
            popupAccueilAuto = PopupAccueilAuto.NEWSLETTER
        }
    }

    // ── Entonnoir newsletter à mi-parcours du jeu ───────────────────────────────────────────
    LaunchedEffect(dataLoaded, isMoitieeJeu, newsletterDejaDemandee) {
        if (!dataLoaded) {
            showNewsletterDialog = false
            return@LaunchedEffect
        }
        // Shown only at mid-game and only while the newsletter has not yet been requested.
        if (!(isMoitieeJeu && !newsletterDejaDemandee)) {
            showNewsletterDialog = false
            return@LaunchedEffect
        }
        delay(1000)
        val j2 = etatJoueur
        // Re-checked after the delay so a request recorded meanwhile suppresses the dialog.
        val isMd = j2?.etatsScenario?.get("is_moitiee_jeu")?.equals("true", ignoreCase = true) == true
        val isNdd = j2?.etatsScenario?.get("is_newsletter_deja_demandee")?.equals("true", ignoreCase = true) == true
        if (isMd && !isNdd) {
            showNewsletterDialog = true
        }
    }
    // ────────────────────────────────────────────────────────────────────────────────────────

    LaunchedEffect(dataLoaded, brechePassee, helpHintPasse) {
        if (!dataLoaded) {
            showHelpHint = false
            return@LaunchedEffect
        }
        // The help hint waits for the breach to be passed and is shown until CLE_TUTO_AIDE_PASSER
        // is set.
        if (!(brechePassee && !helpHintPasse)) {
            showHelpHint = false
            return@LaunchedEffect
        }
        delay(1200)
        val j2 = etatJoueur
        val isBp = j2?.etatsScenario?.get("is_la_breche_passee")?.equals("true", ignoreCase = true) == true
        val isTap = j2?.etatsScenario?.get(CLE_TUTO_AIDE_PASSER)?.equals("true", ignoreCase = true) == true
        if (isBp && !isTap) {
            showHelpHint = true
        }
    }
    // ────────────────────────────────────────────────────────────────────────────────────────

    // Compteur de clics sur le bouton d'aide
    var headerClickCount by remember { mutableStateOf(0) }
    var headerClickStartTime by remember { mutableStateOf(0L) }
    val showDebugDialog by viewModel.showDebugContactDialog.collectAsState()

    Box(modifier = Modifier
        .fillMaxSize()
        .background(Color.Black)
        .windowInsetsPadding(WindowInsets.systemBars), contentAlignment = Alignment.TopStart
    ) {
        // Fond d'écran
        Image(
            painter = painterResource(id = getFondContexte(viewModel)),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Entête en haut
            EnteteAccueil(
                viewModel,
                navController,
                tutorialRegistry,
                ::bloquerSiVoyanteObligatoire
            )

            // Contenu central : prend tout l'espace vertical restant et centre les éléments
            Box(modifier = Modifier
                .fillMaxSize()
                .weight(1f), contentAlignment = Alignment.Center
            ) {
                BoutonsCentraux(
                    navController,
                    viewModel,
                    tutorialRegistry,
                    ::bloquerSiVoyanteObligatoire
                )
            }
        }

        // Bouton aide flottant et son menu
        Box(modifier = Modifier
            .align(Alignment.BottomEnd)
            .padding(16.dp)
        ) {
            // Both button variants carry the same "btn_help" anchor, so tutorial steps can target
            // the help button whether the menu is open or closed.
            if (showAideFlottante) {
                ExtendedFloatingActionButton(
                    onClick = { showAideFlottante = !showAideFlottante },
                    modifier = Modifier
                        .shadow(4.dp, RoundedCornerShape(CornerRadiusBoutons))
                        .border(1.dp, LightWhiteBorder, RoundedCornerShape(CornerRadiusBoutons))
                        .tutorialAnchor("btn_help", tutorialRegistry),
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                    text = { Text("Aide") },
                    icon = { Icon(Icons.Filled.Close, contentDescription = null) }
                )
            } else {
                FloatingActionButton(
                    onClick = { showAideFlottante = !showAideFlottante },
                    modifier = Modifier
                        .shadow(4.dp, RoundedCornerShape(CornerRadiusBoutons))
                        .border(1.dp, LightWhiteBorder, RoundedCornerShape(CornerRadiusBoutons))
                        .tutorialAnchor("btn_help", tutorialRegistry),
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                ) {
                    Icon(Icons.Filled.Info, contentDescription = "Aide")
                }
            }

            // Placed in the same Box as the button so the menu opens beside it. Dismissing always
            // closes it, unlike the button, which toggles.
            DropdownMenu(
                expanded = showAideFlottante,
                onDismissRequest = { showAideFlottante = false },
                modifier = Modifier.border(1.dp, LightWhiteBorder, RoundedCornerShape(12.dp)),
                containerColor = MaterialTheme.colorScheme.surface,
                tonalElevation = 0.dp,
                shadowElevation = 8.dp
            ) {
                DropdownMenuItem(
                    text = { Text("Fermer") },
                    onClick = { showAideFlottante = false }
                )
            }
        }

        // The overlays are drawn after the main content, so they sit above it. Each callback only
        // clears its own flag, leaving the other tutorials untouched.
        if (showIntro) {
            TutorialHost(
                IntroTutorial.steps(),
                true,
                viewModel,
                tutorialRegistry,
                { showIntro = false },
                { showIntro = false }
            )
        }

        if (showHelpHint) {
            TutorialHost(
                AideTutorial.steps(),
                true,
                viewModel,
                tutorialRegistry,
                { showHelpHint = false },
                { showHelpHint = false }
            )
        }

        if (showVoyanteObligatoireHint) {
            // Unlike the other hosts, this one is given showSkip = false.
            TutorialHost(
                AideTutorial.voyanteObligatoireSteps(),
                true,
                viewModel,
                tutorialRegistry,
                { showVoyanteObligatoireHint = false },
                { showVoyanteObligatoireHint = false },
                showSkip = false
            )
        }

        if (showSuccesHint) {
            TutorialHost(
                SuccesTutorial.steps(),
                true,
                viewModel,
                tutorialRegistry,
                { showSuccesHint = false },
                { showSuccesHint = false }
            )
        }

        // Kept inside the Box scope, so it resets if this part of the tree leaves composition.
        var canShowDelayed by remember { mutableStateOf(false) }

        // Gérer le délai avant d'afficher le dialogue debug
        LaunchedEffect(showDebugDialog) {
            // The dialog appears only if the flag stays true for 3 s. Clearing it earlier restarts
            // this effect, cancels the delay and keeps the dialog hidden.
            if (showDebugDialog) {
                canShowDelayed = false
                delay(3000)
                canShowDelayed = true
            } else {
                canShowDelayed = false
            }
        }

        if (canShowDelayed) {
            DebugContactDialog(viewModel, navController)
        }

        // Dialogue de demande de notes BD
        NoterBdDialog(popupAccueilAuto == PopupAccueilAuto.NOTES_BD) {
            popupAccueilAuto = PopupAccueilAuto.NONE
        }

        // Dialogue contact newsletter
        NewsletterDialog(popupAccueilAuto == PopupAccueilAuto.NEWSLETTER, viewModel, navController) {
            popupAccueilAuto = PopupAccueilAuto.NONE
        }

        DedicacePresenter(viewModel, navController)
    }
}

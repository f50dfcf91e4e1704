/*
 * Builds the home screen of the game in Jetpack Compose: a header row of section buttons, a
 * scrolling column of central buttons, a floating help button with its menu, and several overlays.
 * AccueilScreen observes the player from QinqoViewModel and derives every decision from string
 * flags in its etatsScenario map, each compared to "true" without regard to case. Launched effects
 * wait a short delay and then re-check the live player before they raise a visibility flag. The
 * flags live in MutableState objects that AccueilScreen owns and hands to small top-level helpers,
 * which write scenario keys through changerEtatScenario and then clear the flag. Most buttons play
 * a click through the view model's jukebox and act only inside the callback given to jouerBruit,
 * so with a null view model they do nothing, and a block function built in AccueilScreen lets
 * header and central buttons show a hint instead of navigating while the seer visit is required.
 */
package fr.talbetra.qinqo.composables

import android.content.Context
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.compose.LocalOnBackPressedDispatcherOwner
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Place
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Share
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonColors
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Alignment.Companion.CenterHorizontally
import androidx.compose.ui.Alignment.Companion.CenterVertically
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.TextUnit
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.data.QinqoConfig
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.data.Reconnaissables
import fr.talbetra.qinqo.getFondContexte
import fr.talbetra.qinqo.openUrl
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import fr.talbetra.qinqo.ui.interactivite.TutorialHost
import fr.talbetra.qinqo.ui.interactivite.TutorialRegistry
import fr.talbetra.qinqo.ui.interactivite.tutorialAnchor
import fr.talbetra.qinqo.ui.interactivite.gameplay.DedicacePresenter
import fr.talbetra.qinqo.ui.interactivite.gameplay.NewsletterDialog
import fr.talbetra.qinqo.ui.theme.cornerRadiusBoutons
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder
import fr.talbetra.qinqo.ui.theme.ChampColor
import fr.talbetra.qinqo.ui.theme.ChampColorVariant
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder
import fr.talbetra.qinqo.ui.theme.OffWhite
import fr.talbetra.qinqo.ui.theme.White
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Scenario key that AccueilScreen reads to tell whether the help tutorial was passed; once it
 * reads "true", the seer visit becomes required until CLE_VOYANTE_DEJA_VISITEE also reads "true".
 */
const val CLE_TUTO_AIDE_PASSER = "tuto_aide_passer"
/**
 * Scenario key that lifts the seer requirement once it reads "true"; like every flag here it is
 * compared to "true" ignoring case, so "TRUE" counts and a missing key counts as false.
 */
const val CLE_VOYANTE_DEJA_VISITEE = "voyante_deja_visitee"

/**
 * Composes the home screen and owns all of its transient state. The player comes from
 * observeAsState(null), so every derived flag below falls back to false until the LiveData
 * delivers a player, and each launched effect first checks dataLoaded for that reason.
 */
@Composable
fun AccueilScreen(viewModel: QinqoViewModel, navController: QinqoNavController) {
    // Kept as a State object, not only as a delegate, because handleHelpTap and MenuAideContenu
    // receive it and write it; plain remember means the help menu is closed again after a
    // configuration change.
    val showAideFlottanteEtat = remember { mutableStateOf(false) }
    var showAideFlottante by showAideFlottanteEtat
    val context = LocalContext.current
    // The State itself is also passed to handleHelpTap, so the tap handler reads the player
    // current at tap time rather than the one seen at composition.
    val etatJoueurEtat = viewModel.etatJoueur.observeAsState(null)
    val etatJoueur by etatJoueurEtat
    // A single registry is shared by the header, the central buttons and the help button, which
    // tag their anchors in it, and by every TutorialHost overlay below, so the overlays and the
    // anchors meet in the same instance.
    val tutorialRegistry = remember { TutorialRegistry() }

    // ── TUTORIEL INTRO ──────────────────────────────────────────────────────────────────────
    val dataLoaded = etatJoueur != null
    // Recomputed whenever a new EtatJoueur arrives; it is also a key of the effect below, so the
    // effect restarts when the flag flips.
    val introPasse = remember(etatJoueur) { etatJoueur?.etatsScenario?.get("tuto_intro_passer")?.equals("true", ignoreCase = true) ?: false }
    // rememberSaveable keeps an open intro visible across recreation instead of hiding it and
    // waiting for the delay again.
    val showIntroEtat = rememberSaveable { mutableStateOf(false) }
    var showIntro by showIntroEtat

    // A change to any key cancels the running effect, including a pending delay, and starts it
    // anew; a player who turns tutorials off during the 1.2 s wait therefore never sees the intro.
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
        // etatJoueur is read through its State delegate, so after the delay this check sees the
        // latest player, not the one current when the effect started; if the intro was marked
        // passed during the wait, showIntro stays false.
        if (etatJoueur?.activerTutoriels == true && etatJoueur?.etatsScenario?.get("tuto_intro_passer")?.equals("true", ignoreCase = true) != true) {
            showIntro = true
        }
    }
    // ────────────────────────────────────────────────────────────────────────────────────────

    // ── TUTORIEL SUCCÈS ────────────────────────────────────────────────────────────────────────
    val succesDisponibles = remember(etatJoueur) { etatJoueur?.succesObtenus?.isNotEmpty() == true }
    val tutoSuccesPasse = remember(etatJoueur) { etatJoueur?.etatsScenario?.get("tuto_succes_passer")?.equals("true", ignoreCase = true) ?: false }
    val showSuccesHintEtat = rememberSaveable { mutableStateOf(false) }
    var showSuccesHint by showSuccesHintEtat

    // Same pattern as the intro with a 500 ms wait. Example: tutorials on, one entry in
    // succesObtenus and no tuto_succes_passer key give the hint half a second after load; an empty
    // succesObtenus never does.
    LaunchedEffect(dataLoaded, succesDisponibles, tutoSuccesPasse, etatJoueur?.activerTutoriels) {
        if (!dataLoaded) {
            showSuccesHint = false
            return@LaunchedEffect
        }
        val doitAfficher = etatJoueur?.activerTutoriels == true && succesDisponibles && !tutoSuccesPasse
        if (!doitAfficher) {
            showSuccesHint = false
            return@LaunchedEffect
        }
        delay(500)
        // One snapshot of the live player after the wait, so all three conditions are checked
        // against the same instance.
        val j = etatJoueur
        val aDesSucces = j?.succesObtenus?.isNotEmpty() == true
        val dejaPasse = j?.etatsScenario?.get("tuto_succes_passer")?.equals("true", ignoreCase = true) == true
        if (j != null && j.activerTutoriels && aDesSucces && !dejaPasse) {
            showSuccesHint = true
        }
    }
    // ────────────────────────────────────────────────────────────────────────────────────────

    // ── TUTORIEL AIDE (ENTONNOIR) ──────────────────────────────────────────────────────────
    val showHelpHintEtat = rememberSaveable { mutableStateOf(false) }
    var showHelpHint by showHelpHintEtat
    // Raised only by the local block function below; saveable, so an open seer hint survives
    // recreation.
    var showVoyanteObligatoireHint by rememberSaveable { mutableStateOf(false) }

    // is_la_breche_passee opens the help funnel: the help tutorial is due once this reads "true"
    // and tuto_aide_passer does not.
    val brechePassee = remember(etatJoueur) { etatJoueur?.etatsScenario?.get("is_la_breche_passee")?.equals("true", ignoreCase = true) ?: false }
    val helpHintPasse = remember(etatJoueur) { etatJoueur?.etatsScenario?.get(CLE_TUTO_AIDE_PASSER)?.equals("true", ignoreCase = true) ?: false }
    // True as soon as any scenario key that begins with passage_force_ holds "true", whatever
    // follows the prefix and whatever the case of the value; an empty map gives false.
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
    // Example: tuto_aide_passer "true" and no voyante_deja_visitee key give true, so guarded
    // presses are blocked; once voyante_deja_visitee reads "true", or while the help tutorial is
    // not passed, it is false.
    val voyanteObligatoire = remember(helpHintPasse, voyanteDejaVisitee) { helpHintPasse && !voyanteDejaVisitee }

    // Bloque l'action et affiche l'indice tant que la visite chez la voyante est obligatoire
    fun bloquerSiVoyanteObligatoire(): Boolean {
        // Called at press time by the header and central buttons. It reads voyanteObligatoire from
        // the composition that built it, and the function reference handed down below is made
        // again on each recomposition, so callers get the current value.
        if (voyanteObligatoire) {
            showVoyanteObligatoireHint = true
        }
        // Returning true tells the caller to stop: allerSiNonBloque and the header buttons then
        // play no sound and do not navigate.
        return voyanteObligatoire
    }

    // ── POPUPS AUTOMATIQUES EN ACCUEIL ────────────────────────────────────────────────────────
    val popupAccueilAutoEtat = rememberSaveable { mutableStateOf<PopupAccueilAuto?>(PopupAccueilAuto.NONE) }
    var popupAccueilAuto by popupAccueilAutoEtat
    // Remembers which notes key the launch sequence chose, so validerPopupAuto marks that same key
    // when the notes popup is confirmed.
    val cleNotesBdAccueilCouranteEtat = rememberSaveable { mutableStateOf<String?>(null) }
    var cleNotesBdAccueilCourante by cleNotesBdAccueilCouranteEtat
    // Saved across recreation, so the launch sequence runs at most once per saved screen state
    // even though LaunchedEffect(Unit) starts again after a rotation.
    var lancementPopupsAccueilEffectue by rememberSaveable { mutableStateOf(false) }

    // ── TUTORIEL NEWSLETTER (ENTONNOIR) ─────────────────────────────────────────────────────
    val isMoitieeJeu = remember(etatJoueur) { etatJoueur?.etatsScenario?.get("is_moitiee_jeu")?.equals("true", ignoreCase = true) ?: false }
    val newsletterDejaDemandee = remember(etatJoueur) { etatJoueur?.etatsScenario?.get("is_newsletter_deja_demandee")?.equals("true", ignoreCase = true) ?: false }
    var showNewsletterDialog by rememberSaveable { mutableStateOf(false) }

    // ── Initialisation unique au premier affichage ────────────────────────────────────────────
    LaunchedEffect(Unit) {
        // The flag is set before any suspension; if the screen leaves composition while waiting
        // for the player or during the pause, the popup for this saved state is not attempted
        // again.
        if (lancementPopupsAccueilEffectue) return@LaunchedEffect
        lancementPopupsAccueilEffectue = true

        // Attend que l'état joueur soit disponible
        val j = snapshotFlow { etatJoueur }
            .filterNotNull()
            .first()

        // Read straight from the awaited player's map, with no further observation: later changes
        // to these keys do not alter this sequence.
        val versionQinqo = j.etatsScenario["version_qinqo"]
        val isDemo = versionQinqo?.equals("demo", ignoreCase = true) == true
        val isMoitieJeu = j.etatsScenario["is_moitiee_jeu"]?.equals("true", ignoreCase = true) == true
        val dejaEntreeGrotte = j.etatsScenario["deja_entree_dans_grotte"]?.equals("true", ignoreCase = true) == true

        // Example: full edition with is_moitiee_jeu "true" gives true; demo with
        // deja_entree_dans_grotte "true" gives true; demo with only is_moitiee_jeu set gives false
        // and the effect ends without any popup.
        val notesAChargerAuLancement = (!isDemo && isMoitieJeu) || (isDemo && dejaEntreeGrotte)
        if (!notesAChargerAuLancement) return@LaunchedEffect

        // Each edition has its own notes key, so reading the notes in the demo does not mark them
        // read for the full game's mid-point popup.
        val cleNotesBd = if (isDemo) "notes_bd_affichees_accueil_demo_grotte" else "notes_bd_affichees_accueil_complete_moitie"
        cleNotesBdAccueilCourante = cleNotesBd

        // Both values are read before the pause below, so a change during the pause is not seen.
        val notesBdDejaLues = j.etatsScenario[cleNotesBd]?.equals("true", ignoreCase = true) == true
        val newsletterDejaDemandeeAuLancement =
            j.etatsScenario["is_newsletter_deja_demandee"]?.equals("true", ignoreCase = true) == true

        // After one second at most one popup is chosen: the notes request when its key is not
        // "true", else the newsletter when is_newsletter_deja_demandee is not "true", else none.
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
        if (!(isMoitieeJeu && !newsletterDejaDemandee)) {
            showNewsletterDialog = false
            return@LaunchedEffect
        }
        delay(1000)
        val j2 = etatJoueur
        val isMd = j2?.etatsScenario?.get("is_moitiee_jeu")?.equals("true", ignoreCase = true) == true
        val isNdd = j2?.etatsScenario?.get("is_newsletter_deja_demandee")?.equals("true", ignoreCase = true) == true
        if (isMd && !isNdd) {
            showNewsletterDialog = true
        }
    }
    // ────────────────────────────────────────────────────────────────────────────────────────

    LaunchedEffect(dataLoaded, brechePassee, helpHintPasse) {
        // Help tutorial funnel: after is_la_breche_passee reads "true" and tuto_aide_passer does
        // not, the help tutorial appears 1.2 s later, provided both keys still hold after the
        // wait.
        if (!dataLoaded) {
            showHelpHint = false
            return@LaunchedEffect
        }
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
    val headerClickCount = remember { mutableStateOf(0) }
    // Tap counter and run start for handleHelpTap; plain remember, so a configuration change
    // resets the count and the start to 0.
    val headerClickStartTime = remember { mutableStateOf(0L) }
    // Set by the view model; the effect further down shows the dialog only three seconds after
    // this turns true.
    val showDebugDialog by viewModel.showDebugContactDialog.collectAsState()

    // The black background is drawn before the system bars inset is applied, so it fills behind
    // the bars while every child, background image included, is laid out inside them.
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

        // Header on top, then a Box weighted to take all remaining height so the central buttons
        // are centred in what the header leaves.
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
                // Resolves to the BoutonsCentraux overload that takes navController first, with
                // the local block function as onBlockedByVoyante.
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
            // An open menu shows the extended button with a close icon and label, a closed one the
            // compact info button; both route taps to handleHelpTap and both carry the btn_help
            // anchor, so the tutorial points at whichever is shown.
            if (showAideFlottante) {
                ExtendedFloatingActionButton(
                    onClick = { handleHelpTap(viewModel, headerClickStartTime, headerClickCount, etatJoueurEtat, showAideFlottanteEtat) },
                    modifier = Modifier
                        .shadow(4.dp, RoundedCornerShape(cornerRadiusBoutons))
                        .border(1.dp, LightWhiteBorder, RoundedCornerShape(cornerRadiusBoutons))
                        .tutorialAnchor("btn_help", tutorialRegistry),
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary,
                    text = { Text("Aide") },
                    icon = { Icon(Icons.Filled.Close, contentDescription = null) }
                )
            } else {
                FloatingActionButton(
                    onClick = { handleHelpTap(viewModel, headerClickStartTime, headerClickCount, etatJoueurEtat, showAideFlottanteEtat) },
                    modifier = Modifier
                        .shadow(4.dp, RoundedCornerShape(cornerRadiusBoutons))
                        .border(1.dp, LightWhiteBorder, RoundedCornerShape(cornerRadiusBoutons))
                        .tutorialAnchor("btn_help", tutorialRegistry),
                    containerColor = MaterialTheme.colorScheme.primary,
                    contentColor = MaterialTheme.colorScheme.onPrimary
                ) {
                    Icon(Icons.Filled.Info, contentDescription = "Aide")
                }
            }

            // Expanded exactly while showAideFlottante is true; tapping outside clears it
            // directly, so that tap does not count toward the ten-tap sequence.
            DropdownMenu(
                expanded = showAideFlottante,
                onDismissRequest = { showAideFlottante = false },
                modifier = Modifier.border(1.dp, LightWhiteBorder, RoundedCornerShape(12.dp)),
                containerColor = MaterialTheme.colorScheme.surface,
                tonalElevation = 0.dp,
                shadowElevation = 8.dp
            ) {
                // Passes brechePassee, passageForce and dejaEntreeDansGrotte as the three access
                // flags; the seer entry is listed when any of them is true.
                MenuAideContenu(viewModel, context, brechePassee, passageForce, dejaEntreeDansGrotte, navController, showAideFlottanteEtat)
                // Fermer only clears the flag, with no sound and no tap counting.
                DropdownMenuItem(
                    text = { Text("Fermer") },
                    onClick = { showAideFlottante = false }
                )
            }
        }

        // The overlays are drawn after the main content, so they sit above it. Each callback records
        // its own tutorial as passed (or turns all tutorials off) and clears its own flag.
        if (showIntro) {
            // Once tuto_intro_passer is written or activerTutoriels turns false, the intro
            // effect's keys change and its checks keep showIntro false, so the intro does not
            // return.
            TutorialHost(
                IntroTutorial.steps(),
                true,
                viewModel,
                tutorialRegistry,
                { passerTutoIntro(viewModel, showIntroEtat) },
                { desactiverTutosDepuisIntro(viewModel, showIntroEtat) }
            )
        }

        if (showHelpHint) {
            // After passerTutoAide writes tuto_aide_passer, helpHintPasse turns true and, unless
            // voyante_deja_visitee already reads "true", voyanteObligatoire starts blocking the
            // guarded buttons.
            TutorialHost(
                AideTutorial.steps(),
                true,
                viewModel,
                tutorialRegistry,
                { passerTutoAide(viewModel, showHelpHintEtat) },
                { desactiverTutosDepuisAide(viewModel, showHelpHintEtat) }
            )
        }

        // Both callbacks only clear the flag and write no key, so the seer hint comes back on
        // every blocked press until the visit is recorded.
        if (showVoyanteObligatoireHint) {
            // Unlike the other hosts, this one is given showQuitButton = false.
            TutorialHost(
                AideTutorial.voyanteObligatoireSteps(),
                true,
                viewModel,
                tutorialRegistry,
                { showVoyanteObligatoireHint = false },
                { showVoyanteObligatoireHint = false },
                showQuitButton = false
            )
        }

        // Keyed by tuto_succes_passer; its btn_succes anchor exists only when succesObtenus is
        // non-empty, which the hint condition also requires.
        if (showSuccesHint) {
            TutorialHost(
                SuccesTutorial.steps(),
                true,
                viewModel,
                tutorialRegistry,
                { passerTutoSucces(viewModel, showSuccesHintEtat) },
                { desactiverTutosDepuisSucces(viewModel, showSuccesHintEtat) }
            )
        }

        // Declared inside the Box with plain remember, so after recreation it starts false and the
        // effect waits the full three seconds again.
        var canShowDelayed by remember { mutableStateOf(false) }

        // Gérer le délai avant d'afficher le dialogue debug
        LaunchedEffect(showDebugDialog) {
            // Example: the flag turns true at t = 0 and the dialog appears at t = 3 s; if it drops
            // at t = 2 s, the effect restarts, the pending delay is cancelled and the dialog never
            // appears.
            if (showDebugDialog) {
                canShowDelayed = false
                delay(3000)
                canShowDelayed = true
            } else {
                canShowDelayed = false
            }
        }

        // The dialog leaves composition only when canShowDelayed goes false, which follows
        // showDebugDialog turning false.
        if (canShowDelayed) {
            DebugContactDialog(viewModel, navController)
        }

        // Dialogue de demande de notes BD
        NoterBdDialog(popupAccueilAuto == PopupAccueilAuto.NOTES_BD) {
            // Confirming marks the notes key chosen at launch and clears the popup; the newsletter
            // is not chained here but offered on a later launch, when the notes key already reads
            // "true".
            validerPopupAuto(cleNotesBdAccueilCouranteEtat, viewModel, popupAccueilAutoEtat)
        }

        // Dialogue contact newsletter
        NewsletterDialog(popupAccueilAuto == PopupAccueilAuto.NEWSLETTER, viewModel, navController) {
            // Writing is_newsletter_deja_demandee keeps the launch sequence from choosing this
            // popup again.
            fermerPopupNewsletter(viewModel, popupAccueilAutoEtat)
        }

        DedicacePresenter(viewModel, navController)
    }
}

/*
 * Tape sur le bouton d'aide : ouvre ou ferme le menu d'aide.
 * Dix tapes espacées de 15 s au plus depuis la première basculent le mode Beta-Testeur.
 */
private fun handleHelpTap(
    model: QinqoViewModel,
    premiereTape: MutableState<Long>,
    compteurTapes: MutableState<Int>,
    joueur: State<EtatJoueur?>,
    menuAideOuvert: MutableState<Boolean>
) {
    // Wall-clock milliseconds; the 15 s window is measured from the first tap of the run, not from
    // the previous tap.
    val maintenant = System.currentTimeMillis()
    // Example: taps at 0 s, 1 s, … 9 s give counts 1 to 10 and toggle on the tenth; a tap 16 s
    // after the first instead starts a new run with count 1 and the window moved to that tap. A
    // start of 0 means no run is active.
    if (premiereTape.value != 0L && maintenant - premiereTape.value <= 15000L) {
        compteurTapes.value = compteurTapes.value + 1
    } else {
        premiereTape.value = maintenant
        compteurTapes.value = 1
    }
    // With no player loaded the count is neither used nor reset, so further taps inside the window
    // keep adding to it.
    if (compteurTapes.value >= 10 && joueur.value != null) {
        val betaTesteur = joueur.value!!.isBetaTesteur
        // Toggles from the value read at tap time; the toast is chosen from that same old value,
        // so its text describes the new mode.
        model.majIsBetaTesteur(!betaTesteur)
        model.triggerScenario(
            "TOAST",
            if (!betaTesteur) "Vous êtes désormais en mode Beta-Testeur"
            else "Vous n'êtes plus en mode Beta-Testeur"
        )
        // The contact dialog is requested only on entering beta mode; AccueilScreen shows it three
        // seconds later.
        if (!betaTesteur) {
            model.showDebugContactDialog()
        }
        // Reset so the next toggle needs ten fresh taps inside a new window.
        compteurTapes.value = 0
        premiereTape.value = 0L
    }
    // Runs on every tap, the tenth included, so the help menu opens or closes as usual.
    menuAideOuvert.value = !menuAideOuvert.value
}

// Affiche le panneau de la voyante quand elle est obligatoire ; renvoie true si l'action doit être bloquée.
private fun bloquerSiVoyanteObligatoire(voyanteObligatoire: Boolean, panneauVoyante: MutableState<Boolean>): Boolean {
    if (!voyanteObligatoire) {
        return false
    }
    panneauVoyante.value = true
    return true
}

private fun fermerMenuAide(menuAideOuvert: MutableState<Boolean>) {
    menuAideOuvert.value = false
}

// Contenu du menu d'aide : Discord, Voyante (sous condition) et site web.
@Composable
private fun ColumnScope.MenuAideContenu(
    model: QinqoViewModel,
    context: Context,
    accesVoyante1: Boolean,
    accesVoyante2: Boolean,
    accesVoyante3: Boolean,
    controller: QinqoNavController,
    menuAideOuvert: MutableState<Boolean>
) {
    // Every item follows the same order: play a sound, then, inside the callback given to
    // jouerBruit, close the menu and act.
    DropdownMenuItem(
        text = { Text("Discord") },
        onClick = {
            model.jukebox.jouerBruit(R.raw.clic_feutre) {
                menuAideOuvert.value = false
                // Opens an external chat invite link through openUrl, with the felt click sound
                // rather than the screen-change sound.
                openUrl(context, "https://chat.example/invite")
            }
        },
        leadingIcon = { Icon(Icons.Default.Share, contentDescription = null) },
        colors = MenuDefaults.itemColors(
            textColor = MaterialTheme.colorScheme.onSurface,
            leadingIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
            trailingIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
            disabledTextColor = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.4f)
        )
    )
    // Listed when any of the three flags is true; AccueilScreen passes the breach, forced-passage
    // and cave-entry flags.
    if (accesVoyante1 || accesVoyante2 || accesVoyante3) {
        DropdownMenuItem(
            text = { Text("Voyante") },
            onClick = {
                model.jukebox.jouerBruit(R.raw.clic_changement_ecran) {
                    menuAideOuvert.value = false
                    // Navigates to the chat screen of the character named "Voyante"; this is the
                    // visit the seer requirement waits for.
                    controller.allerA(Screen.personnage_chat("Voyante"))
                }
            },
            leadingIcon = { Icon(Icons.Default.Face, contentDescription = null) },
            colors = MenuDefaults.itemColors(
                textColor = MaterialTheme.colorScheme.onSurface,
                leadingIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                trailingIconColor = MaterialTheme.colorScheme.onSurfaceVariant
            )
        )
    }
    DropdownMenuItem(
        text = { Text("Site web") },
        onClick = {
            model.jukebox.jouerBruit(R.raw.clic_changement_ecran) {
                menuAideOuvert.value = false
                // Opens the studio web site through openUrl after closing the menu.
                openUrl(context, "https://www.studio.example")
            }
        },
        leadingIcon = { Icon(Icons.Default.Home, contentDescription = null) },
        colors = MenuDefaults.itemColors(
            textColor = MaterialTheme.colorScheme.onSurface,
            leadingIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
            trailingIconColor = MaterialTheme.colorScheme.onSurfaceVariant
        )
    )
}

private fun passerTutoIntro(model: QinqoViewModel, tutoIntroVisible: MutableState<Boolean>) {
    // Writes the key first and then hides the overlay; passerTutoAide and passerTutoSucces do the
    // same with their own keys.
    changerEtatScenario("tuto_intro_passer", true, model)
    tutoIntroVisible.value = false
}

private fun desactiverTutosDepuisIntro(model: QinqoViewModel, tutoIntroVisible: MutableState<Boolean>) {
    // Turns every tutorial off through the view model instead of writing a key; AccueilScreen's
    // effects then see activerTutoriels false and keep all tutorial flags down.
    model.toggleTutorials(false)
    tutoIntroVisible.value = false
}

private fun passerTutoAide(model: QinqoViewModel, tutoAideVisible: MutableState<Boolean>) {
    // The literal matches CLE_TUTO_AIDE_PASSER, the key helpHintPasse and the help effect read, so
    // writing it also starts the seer requirement.
    changerEtatScenario("tuto_aide_passer", true, model)
    tutoAideVisible.value = false
}

private fun desactiverTutosDepuisAide(model: QinqoViewModel, tutoAideVisible: MutableState<Boolean>) {
    model.toggleTutorials(false)
    tutoAideVisible.value = false
}

private fun fermerPanneauVoyante(panneauVoyante: MutableState<Boolean>) {
    panneauVoyante.value = false
}

private fun passerTutoSucces(model: QinqoViewModel, tutoSuccesVisible: MutableState<Boolean>) {
    // Marks the achievements tutorial as passed so the succes effect sees tutoSuccesPasse true and
    // does not raise the hint again.
    changerEtatScenario("tuto_succes_passer", true, model)
    tutoSuccesVisible.value = false
}

private fun desactiverTutosDepuisSucces(model: QinqoViewModel, tutoSuccesVisible: MutableState<Boolean>) {
    model.toggleTutorials(false)
    tutoSuccesVisible.value = false
}

// Ferme la popup automatique en marquant son scénario comme vu, s'il y en a un.
private fun validerPopupAuto(
    cleScenario: MutableState<String?>,
    model: QinqoViewModel,
    popupAuto: MutableState<PopupAccueilAuto?>
) {
    // The key is null when the launch sequence ended before choosing one; the popup is then only
    // closed.
    val cle = cleScenario.value
    if (cle != null) {
        changerEtatScenario(cle, true, model)
    }
    // null, not NONE; both leave every automatic dialog hidden.
    popupAuto.value = null
}

private fun fermerPopupNewsletter(model: QinqoViewModel, popupAuto: MutableState<PopupAccueilAuto?>) {
    // Marks the newsletter as asked before closing, so no later launch offers it again.
    changerEtatScenario("is_newsletter_deja_demandee", true, model)
    popupAuto.value = null
}

/**
 * Scrolling column of the home screen's main buttons; which ones appear depends on the player's
 * scenario flags and lists, and guarded ones ask onBlockedByVoyante before navigating. A null
 * viewModel is accepted: a default EtatJoueur is shown and every button, acting only through the
 * jukebox, does nothing.
 */
@Composable
fun BoutonsCentraux(
    navController: QinqoNavController,
    viewModel: QinqoViewModel? = null,
    registryTuto: TutorialRegistry,
    onBlockedByVoyante: () -> Boolean = { false }
) {
    // Either branch yields a non-null EtatJoueur, so the code below needs no null checks; the
    // fallback is remembered so it stays one instance across recompositions.
    val etatJoueur by viewModel?.etatJoueur?.observeAsState(EtatJoueur())
        ?: remember { mutableStateOf(EtatJoueur()) }

    // Saveable, so an open questionnaire dialog survives recreation.
    var showPostItDialog by rememberSaveable { mutableStateOf(false) }

    // version_qinqo "demo" in any case marks the demo edition; any other value or none means the
    // full edition.
    val isDemo = remember(etatJoueur) {
        etatJoueur.etatsScenario["version_qinqo"]?.equals("demo", ignoreCase = true) == true
    }

    val isDemoTerminee = remember(etatJoueur) {
        etatJoueur.etatsScenario["demo_terminee"]?.equals("true", ignoreCase = true) == true
    }

    // post_it_ouvert hides the version choice in the full edition.
    val postItOuvert = remember(etatJoueur) {
        etatJoueur.etatsScenario["post_it_ouvert"]?.equals("true", ignoreCase = true) == true
    }

    val context = LocalContext.current

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .verticalScroll(rememberScrollState())
            .padding(vertical = 16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // 1) Examiner une case
        Bouton(
            text = "Examiner une case",
            icon = rememberVectorPainter(Icons.Default.Search),
            modifier = Modifier.tutorialAnchor("btn_examiner", registryTuto),
            onClick = { onExaminer(
                onBlockedByVoyante,
                viewModel,
                navController
            ) }
        )

        Spacer(Modifier.height(16.dp))

        // 2) Lancer un sortilège
        val appuiEnCours = remember { mutableStateOf(false) }
        // Handed with the block check and the 3000 ms duration to boutonsCentrauxGestures, which
        // handles every press on this button.
        val scope = rememberCoroutineScope()
        // Duration in milliseconds (3000 ms = 3 s) handed to boutonsCentrauxGestures.
        val dureeAppuiLong = 3000L
        // The Box wraps the button so the gesture handler receives the presses; Bouton's own
        // onClick is empty.
        Box(
            modifier = Modifier
                .tutorialAnchor("btn_sortileges", registryTuto)
                .pointerInput(Unit) {
                    // pointerInput also compares this block, so a recomposition that passes another
                    // onBlockedByVoyante starts it again with that one.
                    boutonsCentrauxGestures(scope, onBlockedByVoyante, viewModel, dureeAppuiLong, navController)
                }
        ) {
            // Les appuis sont gérés par pointerInput sur la Box
            Bouton(
                text = "Sortilèges",
                icon = painterResource(id = R.drawable.lancer_sortilege),
                onClick = { }
            )
        }

        // 3) Succès
        if (etatJoueur.succesObtenus.isNotEmpty()) {
            // Shown only once at least one achievement exists, which is also when the achievements
            // hint can appear and point at btn_succes.
            Spacer(Modifier.height(16.dp))
            Bouton(
                text = "Succès",
                icon = rememberVectorPainter(Icons.Default.Check),
                modifier = Modifier.tutorialAnchor("btn_succes", registryTuto),
                onClick = { onSuccesClick(
                    onBlockedByVoyante,
                    viewModel,
                    navController
                ) }
            )
        }

        // 4) Beta-test
        if (etatJoueur.isBetaTesteur) {
            // Bouton 1
            Spacer(Modifier.height(16.dp))
            // Both beta buttons appear only for beta testers, a mode switched by ten quick taps on
            // the help button.
            Bouton(
                text = "Commentaire bêta-testeur",
                icon = painterResource(id = R.drawable.sys_beta_testeur),
                onClick = {onBetaComment(viewModel) }
            )
            // Bouton 2
            Spacer(Modifier.height(16.dp))
            // The questionnaire button plays a sound and opens the post-it dialog at once, without
            // waiting for the sound's callback.
            Bouton(
                text = "Questionnaire bêta-testeur",
                icon = painterResource(id = R.drawable.sys_beta_testeur),
                onClick = {
                    onBetaQuestionnaire(viewModel)
                    showPostItDialog = true
                }
            )
        }

        // 5) Fins
        val isUneFin = remember(etatJoueur) {
            // is_une_fin "true" makes the endings button appear; the press is guarded by the seer
            // check.
            etatJoueur.etatsScenario["is_une_fin"]?.equals("true", ignoreCase = true) == true
        }
        if (isUneFin) {
            Spacer(Modifier.height(16.dp))
            Bouton(
                text = "Fins",
                icon = painterResource(id = R.drawable.sys_fin),
                onClick = { onFin(
                    onBlockedByVoyante,
                    viewModel,
                    navController
                ) }
            )
        }

        // 6) Si démo → PDF de démo
        if (isDemo) {
            Spacer(Modifier.height(16.dp))
            // Uses allerSiNonBloque with a check that always returns false, so the seer
            // requirement never stops it; the same holds for Choix de la version.
            Bouton(
                text = "PDF de démo",
                icon = painterResource(id = R.drawable.sys_livre),
                onClick = { onPdfDemo(viewModel, navController) }
            )
        }

        // 7) Si démo → Acheter la version complète
        val Urlexterne = "https://www.boutique.example/qinqo"
        if (isDemo) {
            Spacer(Modifier.height(16.dp))
            // Opens the shop link through openUrl from the sound callback; this button is not
            // guarded.
            Bouton(
                text = "Acheter la version complète",
                icon = painterResource(id = R.drawable.sys_cadie),
                onClick = { onAcheter(viewModel, context, Urlexterne) }
            )
        }

        // 8) Si pas démo et pas de post-it ouvert : Choix de la version
        if (!isDemo && !postItOuvert) {
            // Example: full edition with post_it_ouvert "TRUE" hides this button; the demo never
            // shows it.
            Spacer(Modifier.height(16.dp))
            Bouton(
                text = "Choix de la version",
                icon = painterResource(id = R.drawable.sys_livre),
                onClick = { onChoixVersion(viewModel, navController) }
            )
        }

        // 10) Mémos
        Spacer(Modifier.height(16.dp))
        // Mémos and Paramètres are always shown, and both are guarded by the seer check.
        Bouton(
            text = "Mémos",
            icon = rememberVectorPainter(Icons.Default.Edit),
            onClick = { onMemos(
                onBlockedByVoyante,
                viewModel,
                navController
            ) }
        )

        // 9) Paramètres
        Spacer(Modifier.height(16.dp))
        Bouton(
            text = "Paramètres",
            icon = rememberVectorPainter(Icons.Default.Settings),
            modifier = Modifier.tutorialAnchor("btn_parametres", registryTuto),
            onClick = { onParametres(
                onBlockedByVoyante,
                viewModel,
                navController
            ) }
        )

    }

    // AlertDialog global
    if (showPostItDialog) {
        // Drawn outside the scrolling Column; confirming closes it and opens the beta form, while
        // dismissing or tapping outside only closes it.
        AlertDialog(
            onDismissRequest = { showPostItDialog = false },
            confirmButton = {
                dialogConfirmButton(viewModel, context) { showPostItDialog = false }
            },
            modifier = Modifier.border(
                1.dp,
                LightWhiteBorder,
                RoundedCornerShape(12.dp)
            ),
            dismissButton = { dialogDismissButton { showPostItDialog = false } },
            title = { dialogTitle() },
            text = { dialogContent() },
            containerColor = MaterialTheme.colorScheme.surface,
            titleContentColor = MaterialTheme.colorScheme.onSurface,
            textContentColor = MaterialTheme.colorScheme.onSurface
        )
    }
}

/**
 * Row of text buttons with the same targets as the main column, told apart from the other
 * BoutonsCentraux by its parameter list; it has no seer check, and the Vidéos warning disables the
 * rest of the row.
 */
@Composable
fun BoutonsCentraux(modifier: Modifier, viewModel: QinqoViewModel?, navController: QinqoNavController) {
    val context = LocalContext.current
    // While true, the warning dialog is shown and every button except Vidéos is disabled.
    var AffichageComplementsAverti by rememberSaveable { mutableStateOf(false) }
    // Les changements d'écran sont ignorés tant que l'avertissement est affiché
    val navigationBloquee = { AffichageComplementsAverti }
    // Link opened by the Article button.
    val urlArticle = "https://editeur.example/fiche/qinqo"
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = CenterHorizontally
    ) {

        // Fixed 70 dp height and no scrolling, so every button must fit on one line.
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = CenterVertically,
            modifier = Modifier
                .height(70.dp)
        ) {

            // Bouton entrer
            TextButton(
                onClick = {
                    if (navigationBloquee()) {
                        // Lire, Succès, Fins, Mémos and Réglages also check the flag at click
                        // time, besides enabled; Commentaire, Démo, Article and Version rely on
                        // enabled alone.
                        return@TextButton
                    }
                    viewModel?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) {
                        navController.allerA(Screen.examiner)
                    }
                },
                colors = buttonTouche(AffichageComplementsAverti),
                contentPadding = PaddingValues(8.dp),
                enabled = !AffichageComplementsAverti
            ) {

                // Its content colour comes from buttonTouche(AffichageComplementsAverti): primary
                // while the warning is open, the body text colour otherwise, which the other
                // buttons always use.
                txt(
                    "Lire §",
                    modifier = Modifier.padding(0.dp, 4.dp)
                )
            }

            TextButton(
                onClick = {
                    if (navigationBloquee()) {
                        return@TextButton
                    }
                    viewModel?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) {
                        navController.allerA(Screen.succes)
                    }
                },
                colors = buttonTouche(),
                contentPadding = PaddingValues(8.dp),
                enabled = !AffichageComplementsAverti
            ) {

                txt(
                    "Succès",
                    modifier = Modifier.padding(0.dp, 4.dp)
                )
            }

            TextButton(
                onClick = {
                    viewModel?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) {
                        // Reached only through viewModel?., so the view model is known to be
                        // non-null inside the callback.
                        viewModel.showCommentaireBetaTesteur("Accueil")
                    }
                },
                colors = buttonTouche(),
                contentPadding = PaddingValues(8.dp),
                enabled = !AffichageComplementsAverti
            ) {

                txt(
                    "Commentaire",
                    modifier = Modifier.padding(0.dp, 4.dp)
                )
            }

            TextButton(
                onClick = {
                    viewModel?.jukebox?.jouerBruit(R.raw.clic_feutre) {
                        // Vidéos stays enabled and only raises the warning flag, from the sound
                        // callback.
                        AffichageComplementsAverti = true
                    }
                },
                colors = buttonTouche(),
                contentPadding = PaddingValues(8.dp),
                enabled = true
            ) {

                txt(
                    "Vidéos",
                    modifier = Modifier.padding(0.dp, 4.dp)
                )
            }

            TextButton(
                onClick = {
                    if (navigationBloquee()) {
                        return@TextButton
                    }
                    viewModel?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) {
                        navController.allerA(Screen.fins)
                    }
                },
                colors = buttonTouche(),
                contentPadding = PaddingValues(8.dp),
                enabled = !AffichageComplementsAverti
            ) {

                txt(
                    "Fins",
                    modifier = Modifier.padding(0.dp, 4.dp)
                )
            }

            TextButton(
                onClick = {
                    viewModel
                        ?.jukebox
                        ?.jouerBruit(R.raw.clic_changement_ecran) {
                            navController.allerA(Screen.demo)
                        }
                },
                colors = buttonTouche(),
                contentPadding = PaddingValues(8.dp),
                enabled = !AffichageComplementsAverti
            ) {

                txt(
                    "Démo",
                    modifier = Modifier.padding(0.dp, 4.dp)
                )
            }


            TextButton(
                onClick = {
                    viewModel
                        ?.jukebox
                        ?.jouerBruit(R.raw.clic_changement_ecran) {
                            openUrl(
                                context,
                                urlArticle
                            )
                        }
                },
                colors = buttonTouche(),
                contentPadding = PaddingValues(8.dp),
                enabled = !AffichageComplementsAverti
            ) {

                txt(
                    "Article",
                    modifier = Modifier.padding(0.dp, 4.dp)
                )
            }

            TextButton(
                onClick = {
                    viewModel
                        ?.jukebox
                        ?.jouerBruit(R.raw.clic_changement_ecran) {
                            navController.allerA(Screen.version_qinqo)
                        }
                },
                colors = buttonTouche(),
                contentPadding = PaddingValues(8.dp),
                enabled = !AffichageComplementsAverti
            ) {

                txt(
                    "Version",
                    modifier = Modifier.padding(0.dp, 4.dp)
                )
            }


            TextButton(
                onClick = {
                    if (navigationBloquee()) {
                        return@TextButton
                    }
                    viewModel?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) {
                        navController.allerA(Screen.memos)
                    }
                },
                colors = buttonTouche(),
                contentPadding = PaddingValues(8.dp),
                enabled = !AffichageComplementsAverti
            ) {

                txt(
                    "Mémos",
                    modifier = Modifier.padding(0.dp, 4.dp)
                )
            }

            TextButton(
                onClick = {
                    if (navigationBloquee()) {
                        return@TextButton
                    }
                    viewModel?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) {
                        navController.allerA(Screen.parametres)
                    }
                },
                colors = buttonTouche(),
                contentPadding = PaddingValues(8.dp),
                enabled = !AffichageComplementsAverti
            ) {

                txt(
                    "Réglages",
                    modifier = Modifier.padding(0.dp, 4.dp)
                )
            }
        }

    }

    // Avertissement ouvert par le bouton Vidéos
    if (AffichageComplementsAverti) {
        // Confirming clears the flag first, so the row is enabled again, then opens a form in the
        // browser from the sound callback; Fermer and tapping outside only clear the flag.
        AlertDialog(
            onDismissRequest = { AffichageComplementsAverti = false },
            confirmButton = {
                TextButton(
                    onClick = {
                        AffichageComplementsAverti = false
                        viewModel?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) {
                            openUrl(
                                context,
                                "https://docs.google.com/forms/d/e/YOUR_FORM_ID/viewform"
                            )
                        }
                    },
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurface)
                ) {
                    txt("Formulaire")
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { AffichageComplementsAverti = false },
                    colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurface)
                ) {
                    txt("Fermer")
                }
            },
            text = {
                txt(
                    text = """
                                            Pour le moment, vous ne pouvez voir les vidéos
                                            qu'avec un navigateur. Vous pouvez les voir
                                            en QR-code dans le menu Parcours/§
                                            
                                        """.trimIndent(),
                    size = 18.sp
                )
            }
        )
    }
}

@Composable
private fun buttonTouche(propositionMode: Boolean = false): ButtonColors {
    // true gives the theme's primary colour; false takes the colour of the bodyMedium text style.
    val result = if (propositionMode) MaterialTheme.colorScheme.primary else MaterialTheme.typography.bodyMedium.color
    return ButtonDefaults.textButtonColors(contentColor = result)
}

/**
 * Home and back buttons centred in a full-width row; both act only from the sound callback, so a
 * null viewModel makes them inert.
 */
@Composable
fun BoutonsRetour(modifier: Modifier, navController: QinqoNavController?, viewModel: QinqoViewModel?) {
    Row(
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = CenterVertically,
        modifier = modifier
            .fillMaxWidth()
            .padding(0.dp, 16.dp)
    ) {

        // Weights are 1 per spacer, 0.2 for Accueil and 0.5 for Retour, 2.7 in all; of the width
        // left after padding, Accueil gets about 7 %, Retour about 19 % and each spacer about 37
        // %, which keeps the pair centred.
        Spacer(Modifier.weight(1.0f))
        OutlinedButton(
            onClick = {
                viewModel
                    ?.jukebox
                    ?.jouerBruit(R.raw.clic_simple) {
                        // Accueil asks the controller to return home, Retour to go back one step;
                        // a null controller skips the call.
                        navController?.retourAccueil()
                    }
            },
            modifier = Modifier
                .weight(weight = 0.2f)
        ) {

            txt("Accueil")
            Spacer(modifier = Modifier.width(8.dp))
            IconeMaison()
        }
        OutlinedButton(
            onClick = {
                viewModel
                    ?.jukebox
                    ?.jouerBruit(R.raw.clic_retour) {
                        navController?.retour()
                    }
            },
            modifier = Modifier
                .weight(weight = 0.5f)
        ) {

            txt("§")
            Spacer(Modifier.width(8.dp))
            txt("Retour")
        }
        Spacer(Modifier.weight(1.0f))
    }
}

// Header button: an icon above a small text label, on the secondary colour,
// clickable only while active and given an action.
@Composable
fun BoutonEntete(
    text: String,
    icon: Painter,
    onClick: (() -> Unit)? = null,
    actif: Boolean = true,
    tintIcon: Boolean = true,
    modifier: Modifier = Modifier
) {
    // clickable is applied after the padding, so only the area inside the 5 dp and 10 dp padding
    // reacts to taps, while the background covers the whole button.
    Column(
        modifier
            .background(MaterialTheme.colorScheme.secondary)
            .padding(horizontal = 5.dp, vertical = 10.dp)
            .then(
                if (actif && onClick != null)
                    Modifier.clickable(onClick = onClick)
                else
                    Modifier
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Icon(
            painter = icon,
            contentDescription = null,
            modifier = Modifier
                .size(24.dp)
                .alpha(if (!tintIcon && !actif) 0.6f else 1f),
            tint = if (tintIcon) {
                if (actif) {
                    MaterialTheme.colorScheme.onSurface
                } else {
                    MaterialTheme.colorScheme.onSurfaceVariant
                }
            } else {
                Color.Unspecified
            }
        )
        Spacer(Modifier.width(4.dp))
        Text(
            text,
            color = if (actif) {
                MaterialTheme.colorScheme.onSurface
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            },
            fontSize = 7.sp
        )
    }
}

@Composable
fun ListeBoutonsEntete(
    viewModel: QinqoViewModel?,
    navController: QinqoNavController,
    registryTuto: TutorialRegistry,
    onBlockedByVoyante: () -> Boolean = { false },
) {
    // A null viewModel gives a remembered default player, so every list is checked against a
    // non-null EtatJoueur.
    val state = viewModel?.etatJoueur?.observeAsState(EtatJoueur()) ?: remember { mutableStateOf(EtatJoueur()) }
    val joueur = state.value
    // Each button is active only when the matching list for the player is non-empty; an inactive
    // one gets a null onClick, so BoutonEntete attaches no click handling.
    val hasPersonnages = remember(joueur) { personnagesAffichablesPourEtat(joueur).isNotEmpty() }
    val hasLieux = remember(joueur) { lieuxAffichablesPourEtat(joueur).isNotEmpty() }
    val hasDocuments = remember(joueur) { documentsAffichablesPourEtat(joueur).isNotEmpty() }
    val hasSymboles = remember(joueur) { joueur.symboblesConnus.isNotEmpty() }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 16.dp),
        horizontalArrangement = Arrangement.SpaceAround,
        verticalAlignment = Alignment.Top,
    ) {
        // A press does nothing while onBlockedByVoyante() reports a block.
        BoutonEntete("Lieux", rememberVectorPainter(Icons.Filled.Place), if (hasLieux) (clic@{ if (onBlockedByVoyante()) return@clic; viewModel?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) { navController.allerA(Screen.lieux) } }) else null, hasLieux)
        BoutonEntete("Documents", painterResource(R.drawable.sys_document), if (hasDocuments) (clic@{ if (onBlockedByVoyante()) return@clic; viewModel?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) { navController.allerA(Screen.documents) } }) else null, hasDocuments)
        BoutonEntete("Personnages", rememberVectorPainter(Icons.Filled.Person), if (hasPersonnages) (clic@{ if (onBlockedByVoyante()) return@clic; viewModel?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) { navController.allerA(Screen.personnages) } }) else null, hasPersonnages)
        // Symboles passes tintIcon = false so the dictionary drawable keeps its own colours, and
        // carries the tab_notes anchor used by tutorials.
        BoutonEntete("Symboles", painterResource(R.drawable.sys_dictionnaire), if (hasSymboles) (clic@{ if (onBlockedByVoyante()) return@clic; viewModel?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) { navController.allerA(Screen.symboles) } }) else null, hasSymboles, false, Modifier.tutorialAnchor("tab_notes", registryTuto))
    }
}

/**
 * Header bar with a back button on the left and the section buttons; onBlockedByVoyante is passed
 * on to the section buttons, while the back button is never blocked.
 */
@Composable
fun EnteteAccueil(
    viewModel: QinqoViewModel?,
    navController: QinqoNavController,
    registryTuto: TutorialRegistry,
    // Par défaut, aucun clic n'est bloqué
    onBlockedByVoyante: () -> Boolean = remember { { false } }
) {
    // Null when no owner is provided; the back button then only plays its sound.
    val dispatcher = LocalOnBackPressedDispatcherOwner.current?.onBackPressedDispatcher
    // IntrinsicSize.Min makes the row as tall as its tallest child, so the back column's
    // fillMaxHeight spans the whole header and not just the icon.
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
                                            { retourEnteteAccueil(viewModel, dispatcher) }
                                        }
                                )
                                .background(MaterialTheme.colorScheme.secondary),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center
        ) {
            // Spacers of 8 dp on both sides widen the tap area around the 24 dp back icon.
            Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
            ) {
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

// The back-button handler of the home header and the debug contact dialog with its helpers.

fun retourEnteteAccueil(
    model: QinqoViewModel?,
    dispatcher: OnBackPressedDispatcher?
) {
    // No callback is given, so the back action does not wait for the sound: the dispatcher is
    // called right after.
    model?.jukebox?.jouerBruit(R.raw.clic_retour)
    dispatcher?.onBackPressed()
}

/**
 * Contact dialog offered to new beta testers; it reads the typed contact and the credits consent
 * and hands them to envoyerDebugContact on an IO coroutine when Envoyer is pressed.
 */
@Composable
fun DebugContactDialog(
    model: QinqoViewModel,
    controller: QinqoNavController
) {
    // Typed contact, saved across recreation; it starts empty.
    val typedText      = rememberSaveable { mutableStateOf("") }
    // Credits consent, saved across recreation; it starts true, so the checkbox is ticked by
    // default.
    val acceptMicro    = rememberSaveable { mutableStateOf(true)  }
    val colors = MaterialTheme.colorScheme
    val etatJoueur     = model.etatJoueur.observeAsState()
    val coroutineScope = rememberCoroutineScope()
    // Looked up on each recomposition and passed to envoyerDebugContact with the other states.
    val voyantePersonnage = Reconnaissables.getPersonnage("Voyante", model)

    // Tapping outside asks the view model to hide the dialog; AccueilScreen removes it once
    // showDebugContactDialog reports false.
    AlertDialog(
        onDismissRequest = { model.hideDebugContactDialog() },
        title = { debugContactDialogTitle() },
        text = { DebugContactDialogContenu(colors, typedText, acceptMicro) },
        confirmButton = {
            TextButton(
                onClick = {
                    coroutineScope.launch(Dispatchers.IO) {
                        // Runs on an IO coroutine from rememberCoroutineScope, which is cancelled
                        // if the dialog leaves composition; the states are passed as objects, so
                        // their values are read when the send runs.
                        envoyerDebugContact(
                            voyantePersonnage, model, controller,
                            etatJoueur, typedText, acceptMicro
                        )
                    }
                },
                modifier          = Modifier.border(1.dp, LightWhiteBorder, RoundedCornerShape(12.dp)),
                colors            = ButtonDefaults.textButtonColors(
                    contentColor = MaterialTheme.colorScheme.onSurface
                )
            ) { Text(debugTxtButtonContact) }
        },
        containerColor    = colors.surface,
        titleContentColor = colors.onSurface,
        textContentColor  = colors.onSurface
    )
}

fun debugContactText(state: MutableState<String>): String = state.value

fun debugContactFlag(state: MutableState<Boolean>): Boolean = state.value

private fun setDebugContactFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

// Body of the debug contact dialog: optional contact details and consent to appear in the credits.
@Composable
internal fun DebugContactDialogContenu(
    scheme: ColorScheme,
    contact: MutableState<String>,
    accepteCredits: MutableState<Boolean>
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(
            "Les débogueurs sont d'une aide précieuse pour moi (l'auteur).\nTu peux renseigner ci-dessous tes coordonnées. \nC'est complètement facultatif et je ne m'en servirai qu'éventuellement pour te contacter si je ne comprends pas un de tes commentaires, \nou pour savoir si tu es dans ma cible de lecteur.",
            color = scheme.onSurface
        )
        // Between 4 and 8 visible lines and at least 120 dp tall; every keystroke writes
        // contact.value, the state DebugContactDialog sends.
        OutlinedTextField(
            value = contact.value,
            onValueChange = { contact.value = it },
            modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp),
            textStyle = MaterialTheme.typography.bodyLarge.copy(fontFamily = FontFamily.Serif),
            placeholder = { Text("Nom, pseudo ou e-mail") },
            maxLines = 8,
            minLines = 4,
            colors = TextFieldDefaults.colors(
                focusedTextColor = White,
                unfocusedTextColor = OffWhite,
                focusedContainerColor = ChampColor,
                unfocusedContainerColor = ChampColorVariant,
                cursorColor = White,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                focusedPlaceholderColor = Color.LightGray,
                unfocusedPlaceholderColor = Color.LightGray
            )
        )
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Bound to accepteCredits, the same state sent with the contact.
            Checkbox(
                checked = accepteCredits.value,
                onCheckedChange = { accepteCredits.value = it }
            )
            Text(
                "J'accepte que mon nom soit aux crédits de Qinqo dans la section \"Remerciements aux Bêta-Testeurs\"",
                color = scheme.onSurface
            )
        }
    }
}

// Central-button handlers of BoutonsCentraux: unless the seer visit blocks it, the click sound
// plays, then the screen opens from the sound callback (same order as tapGesture).
private fun allerSiNonBloque(
    onBlockedByVoyante: () -> Boolean,
    viewModel: QinqoViewModel?,
    navController: QinqoNavController,
    ecran: Screen
) {
    // The block check comes first, so a blocked press plays no sound and shows the seer hint
    // instead.
    if (onBlockedByVoyante()) return
    // With a null view model nothing happens, not even navigation, because the screen opens only
    // from the sound callback.
    viewModel?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) { navController.allerA(ecran) }
}

private fun onExaminer(onBlockedByVoyante: () -> Boolean, viewModel: QinqoViewModel?, navController: QinqoNavController) =
    allerSiNonBloque(onBlockedByVoyante, viewModel, navController, Screen.examiner)

private fun onSuccesClick(onBlockedByVoyante: () -> Boolean, viewModel: QinqoViewModel?, navController: QinqoNavController) =
    allerSiNonBloque(onBlockedByVoyante, viewModel, navController, Screen.succes)

private fun onFin(onBlockedByVoyante: () -> Boolean, viewModel: QinqoViewModel?, navController: QinqoNavController) =
    allerSiNonBloque(onBlockedByVoyante, viewModel, navController, Screen.fins)

private fun onMemos(onBlockedByVoyante: () -> Boolean, viewModel: QinqoViewModel?, navController: QinqoNavController) =
    allerSiNonBloque(onBlockedByVoyante, viewModel, navController, Screen.memos)

private fun onParametres(onBlockedByVoyante: () -> Boolean, viewModel: QinqoViewModel?, navController: QinqoNavController) =
    allerSiNonBloque(onBlockedByVoyante, viewModel, navController, Screen.parametres)

private fun onPdfDemo(viewModel: QinqoViewModel?, navController: QinqoNavController) =
    allerSiNonBloque({ false }, viewModel, navController, Screen.demo)

private fun onChoixVersion(viewModel: QinqoViewModel?, navController: QinqoNavController) =
    allerSiNonBloque({ false }, viewModel, navController, Screen.version_qinqo)

/**
 * Not guarded: buying stays possible while the seer visit is required.
 */
private fun onAcheter(viewModel: QinqoViewModel?, context: Context, url: String) {
    viewModel?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) { openUrl(context, url) }
}

private fun onBetaComment(viewModel: QinqoViewModel?) {
    // Opens the beta comment screen with "Accueil" as its origin, from the sound callback.
    viewModel?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) { viewModel.showCommentaireBetaTesteur("Accueil") }
}

private fun onBetaQuestionnaire(viewModel: QinqoViewModel?) {
    // Only the sound; the caller opens the post-it dialog right away.
    viewModel?.jukebox?.jouerBruit(R.raw.clic_feutre)
}

// Post-it dialog opened by "Questionnaire bêta-testeur": the form opens in the browser.
@Composable
private fun dialogConfirmButton(viewModel: QinqoViewModel?, context: Context, onClose: () -> Unit) {
    // Closes the dialog first, then opens QinqoConfig.LIEN_FORMULAIRE_BETA_TESTEUR from the sound
    // callback; with a null view model the dialog closes but no form opens.
    TextButton(
        onClick = {
            onClose()
            viewModel?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) {
                openUrl(context, QinqoConfig.LIEN_FORMULAIRE_BETA_TESTEUR)
            }
        },
        colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurface)
    ) { Text("Formulaire") }
}

@Composable
private fun dialogDismissButton(onClose: () -> Unit) {
    TextButton(
        onClick = onClose,
        colors = ButtonDefaults.textButtonColors(contentColor = MaterialTheme.colorScheme.onSurface)
    ) { Text("Fermer") }
}

@Composable
private fun dialogTitle() {
    Text("Questionnaire bêta-testeur")
}

@Composable
private fun dialogContent() {
    Text("Le questionnaire des bêta-testeurs s'ouvre dans ton navigateur.")
}

// Plain label of the older BoutonsCentraux row and of BoutonsRetour.
@Composable
private fun txt(text: String, modifier: Modifier = Modifier, size: TextUnit = TextUnit.Unspecified) {
    // An unspecified size keeps the font size of the current text style.
    Text(text = text, modifier = modifier, fontSize = size)
}

@Composable
private fun IconeMaison() {
    Icon(Icons.Default.Home, contentDescription = "Accueil")
}

@Composable
private fun debugContactDialogTitle() {
    Text("Tes coordonnées (facultatif)")
}

/**
 * Label of the send button in DebugContactDialog.
 */
private const val debugTxtButtonContact = "Envoyer"

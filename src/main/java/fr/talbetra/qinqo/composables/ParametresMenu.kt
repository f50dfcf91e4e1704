/*
 * Builds the settings screen. The composable observes the player state held by the view model and
 * copies each adjustable value into remembered local state. Controls edit that local copy, then
 * write the change back through the caller's callbacks or the view-model setters. Stored values
 * flow back through keyed remember calls and LaunchedEffect blocks that resync the local copies.
 * The two delay sliders convert a 0..1 position to seconds on a logarithmic scale between 10 and
 * 1200. Ten rapid toggles of certain switches flip hidden modes, and one shared SnackbarHostState,
 * driven from the composition's coroutine scope, confirms actions.
 */
package fr.talbetra.qinqo.composables

import android.view.View
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.VideogameAsset
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TextField
import androidx.compose.material3.TooltipAnchorPosition
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.first
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewModelScope
import fr.talbetra.qinqo.BuildConfig
import fr.talbetra.qinqo.ContexteQinqo
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.changerContexte
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.getContexte
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.TutorialRegistry
import fr.talbetra.qinqo.ui.son.InfosMusiqueCourante
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder
import kotlin.math.exp
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Lower bound, in seconds, of the inactivity and immobility delays. The same 10 also appears as a
 * literal in the coerceIn calls and in the logarithmic conversion functions at the end of the
 * file.
 */
private const val MIN_TIMEOUT_SECONDS = 10.0f
/**
 * Upper bound, in seconds, of the same delays. It matches the 1200 written as a literal in the
 * clamps and in sliderPosToSeconds and secondsToSliderPos, so the slider's far end is 1200
 * seconds, or 20 minutes.
 */
private const val MAX_TIMEOUT_SECONDS = 1200.0f

/**
 * Some settings (music and voice volume, narration toggle and speed, translation validation,
 * skipping a track, Play Games sign-in) go through caller callbacks. All the others call the view
 * model directly. The screen keeps only transient UI state of its own: slider positions, tap
 * counters, dialog and menu flags. Anything persistent is read back from the observed player
 * state.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ParametresMenu(
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    onSkip: () -> Unit,
    onVolumeMusic: (Float) -> Unit,
    onVolumeVoix: (Float) -> Unit,
    onToggleNarr: (Boolean) -> Unit,
    onSpeedNarr: (Float) -> Unit,
    onToggleValid: (Boolean) -> Unit,
    onConnectPlayGames: () -> Unit
) {
    // observeAsState starts from a default-constructed EtatJoueur until the LiveData emits. The
    // first frame can therefore show default values, which the keyed remember calls and the
    // LaunchedEffect blocks below replace once the real state arrives.
    val etatJoueur by viewModel.etatJoueur.observeAsState(EtatJoueur())
    // A single host shared by every snackbar on this screen. The show helpers dismiss the current
    // snackbar before showing a new one, so messages replace each other instead of queuing.
    val snackbarHostState = remember { SnackbarHostState() }
    // This scope is tied to this composition. Snackbar coroutines and the debug patch launched
    // from it are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Remembered so the scroll position of the settings column survives recompositions.
    val scrollState = rememberScrollState()
    // A fresh registry is created for this screen and passed only to the header.
    val tutorialRegistry = remember { TutorialRegistry() }

    // Read from the composition locals. Nothing else in this function uses it.
    val context = LocalContext.current
    /* Fichiers audio : volumes et vitesse */
    var volumeMusique = remember { mutableStateOf(etatJoueur.volumeMusique) }
    // Like the music volume above, this is remembered without a key, so it captures the stored
    // value once. The LaunchedEffect blocks below keep it in step afterwards. The local copy lets
    // the slider thumb move on every drag step without saving each step.
    var volumeVoix = remember { mutableStateOf(etatJoueur.volumeVoix) }
    // Initial narrator speed. The slider further down keeps it within 0.5..1.5 and reports every
    // change straight away.
    var vitesseNarrateur = remember { mutableStateOf(etatJoueur.vitesseNarrateur) }

    /* Délai inactivité navigation + délai immobilité, bornés entre 10 et 1200 secondes */
    var delaiInactiviteSec = remember {
        // A stored delay outside the range is shown clamped. For example, 5 becomes 10 and 3000
        // becomes 1200. The slider then works from the clamped value, and the clamped value is
        // what gets saved on the next release.
        mutableStateOf(etatJoueur.inactivityDelaySeconds.coerceIn(10, 1200))
    }
    var delaiImmobiliteSec = remember {
        // Same clamping as the inactivity delay. This value drives the "immobility before sleep"
        // slider and label.
        mutableStateOf(etatJoueur.immobilityDelaySeconds.coerceIn(10, 1200))
    }
    /* Délai immobilité dans les documents */
    var delaiDocumentImmobiliteSec = remember(etatJoueur.documentImmobilityDelaySeconds) {
        // Keyed on the stored value but not clamped here. secondsToSliderPos clamps only the thumb
        // position, while formatDelayLabel shows the raw number. A stored 5 therefore puts the
        // thumb at the start and displays "5s".
        mutableStateOf(etatJoueur.documentImmobilityDelaySeconds)
    }
    /* Taille du texte dans les documents, en facteur multiplicatif */
    var tailleTexteDocuments = remember(etatJoueur.tailleTexteDocuments) {
        // Keyed like the line above and clamped to 0.5..2.5, so a stored 3.0 displays as 2.5 and a
        // stored 0.2 as 0.5. Each change is saved at once through setTailleTexteDocuments, and
        // a change of the stored value rebuilds this state with the new clamped value.
        mutableStateOf(etatJoueur.tailleTexteDocuments.coerceIn(0.5f, 2.5f))
    }

    // Runs after composition, and again each time the stored volume changes, for example once
    // onVolumeMusic has saved a drag. It overwrites the local copy so that the slider follows
    // changes made elsewhere.
    LaunchedEffect(etatJoueur.volumeMusique) {
        volumeMusique.value = etatJoueur.volumeMusique
    }
    // Resyncs the local voice volume whenever the stored value changes. Between two changes,
    // dragging moves only the local copy.
    LaunchedEffect(etatJoueur.volumeVoix) {
        volumeVoix.value = etatJoueur.volumeVoix
    }
    // Keeps the local narrator speed equal to the stored speed whenever the stored value moves.
    LaunchedEffect(etatJoueur.vitesseNarrateur) {
        vitesseNarrateur.value = etatJoueur.vitesseNarrateur
    }
    // Reapplies the same 10..1200 clamp used at initialisation, so a stored out-of-range value
    // never reaches the local state.
    LaunchedEffect(etatJoueur.inactivityDelaySeconds) {
        delaiInactiviteSec.value = etatJoueur.inactivityDelaySeconds.coerceIn(10, 1200)
    }
    // Same resync and clamp for the immobility delay. The document delay needs no effect because
    // its remember is keyed on the stored value.
    LaunchedEffect(etatJoueur.immobilityDelaySeconds) {
        delaiImmobiliteSec.value = etatJoueur.immobilityDelaySeconds.coerceIn(10, 1200)
    }

    // Tap counter for the hidden gesture on the narration switch. A count of 0 together with a
    // time of 0L means no sequence is in progress.
    val compteurAppuis = remember { mutableStateOf(0) }
    // Wall-clock time, in milliseconds, of the first tap of the current narration-switch sequence.
    val dernierAppuiMs = remember { mutableStateOf(0L) }
    // Counter and timestamp for the separate hidden gesture on the usage-data switch, kept apart
    // so that the two gestures never mix their taps.
    val compteurAppuisBis = remember { mutableStateOf(0) }
    val dernierAppuiBisMs = remember { mutableStateOf(0L) }

    /* Pastille "en lecture" et titre de la piste de la bande-son : rafraîchis périodiquement */
    val demoActive = remember(etatJoueur) {
        // Reads the scenario entry "mode_demonstration" and compares it with "true", ignoring
        // case. A missing entry yields null, and null == true is false, so demonstration mode is
        // off unless the entry is set.
        etatJoueur.etatsScenario["mode_demonstration"]?.equals("true", ignoreCase = true) == true
    }
    // Last polled track info, or null when demonstration mode is off or nothing has been read yet.
    var pisteEnLecture = remember { mutableStateOf<InfosMusiqueCourante?>(null) }
    // When demoActive changes, the running effect is cancelled at its delay and a new one starts
    // with the new value. Turning the mode off therefore starts an effect that skips the loop and
    // only clears the track. Turning it on polls the jukebox every 500 ms until cancelled.
    LaunchedEffect(demoActive) {
        while (demoActive) {
            pisteEnLecture.value = viewModel.jukebox.getInfosMusiqueCourante()
            kotlinx.coroutines.delay(500)
        }
        pisteEnLecture.value = null
    }

    // Pads the whole screen by the system bar insets, so the header and the content stay clear of
    // the status and navigation bars.
    Box(modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.Companion.systemBars)) {
        Column(modifier = Modifier.fillMaxSize()) {
            // Header shared with the home screen. It receives the registry created above.
            EnteteAccueil(viewModel, navController, tutorialRegistry)
            // The Scaffold exists here to place the snackbar host over the white content area.
            Scaffold(
                snackbarHost = {
                    ParametresSnackbarHost(snackbarHostState)
                },
                containerColor = Color.Companion.White
            ) { innerPadding ->
                val messageSuccesConnectePlayGames = stringResource(R.string.playgames_connecte)
                // Background gradient behind all the settings cards.
                Column(
                    modifier = Modifier.fillMaxSize().background(
                        Brush.verticalGradient(
                            listOf(
                                Color(0xFFF4F1FF),
                                Color(0xFFEEE8FF),
                                Color(0xFFEFEBFF)
                            )
                        )
                    )
                ) {
                    // Horizontal margin for the title and the scrolling list alike.
                    Column(
                        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)
                    ) {
                        Spacer(modifier = Modifier.Companion.height(8.dp))
                        Column(modifier = Modifier.padding(horizontal = 8.dp)) {
                            // Page title with an underline 56 dp wide, drawn by
                            // TitreSousLigneAccueil.
                            TitreSousLigneAccueil(
                                texte = stringResource(R.string.parametres_titre),
                                ligneFin = 56.dp
                            )
                            Spacer(modifier = Modifier.Companion.height(10.dp))
                        }
                        // Only this inner column scrolls, so the title above stays fixed. spacedBy
                        // puts 10 dp between the cards.
                        Column(
                            modifier = Modifier.Companion.fillMaxSize()
                                .padding(horizontal = 8.dp, vertical = 10.dp)
                                .verticalScroll(scrollState),
                            verticalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            /* Narrateur : validation */
                            TuileNarrateurValidation(
                                validationNarrIdentification = etatJoueur.activerValidateurTraduction,
                                onValidationChange = { onToggleValid(it) }
                            )
                            /*
                             * Volume musique */
                            Card(
                                modifier = Modifier.Companion.fillMaxWidth(),
                                shape = RoundedCornerShape(14.dp),
                                colors = CardDefaults.cardColors(containerColor = Color(0xFFFAF7FF))
                            ) {
                                // Label row, music slider, and in demonstration mode a line naming
                                // the track that is playing.
                                Column {
                                    Row(
                                        modifier = Modifier.Companion.fillMaxWidth()
                                            .padding(horizontal = 16.dp, vertical = 6.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Text(
                                            stringResource(R.string.parametres_volume_musique_label),
                                            modifier = Modifier.Companion.weight(1f),
                                            color = Color(0xFF1F2937)
                                        )
                                        // The info icon opens a plain tooltip placed below it.
                                        // Each tooltip box has its own remembered tooltip state.
                                        TooltipBox(
                                            modifier = Modifier.Companion.padding(start = 4.dp),
                                            positionProvider = TooltipDefaults.rememberTooltipPositionProvider(
                                                TooltipAnchorPosition.Below
                                            ),
                                            tooltip = {
                                                PlainTooltip {
                                                    Text(
                                                        stringResource(R.string.parametres_volume_musique_info)
                                                    )
                                                }
                                            },
                                            state = rememberTooltipState()
                                        ) {
                                            // Its content description is read by accessibility
                                            // services in place of the icon.
                                            Icon(
                                                imageVector = Icons.Outlined.Info,
                                                contentDescription = stringResource(R.string.parametres_volume_musique_desc),
                                                tint = MauvePrincipal
                                            )
                                        }
                                    }
                                    // Dragging changes only the local volume.
                                    // onValueChangeFinished sends the final value once through
                                    // onVolumeMusic, and the LaunchedEffect above then receives
                                    // the stored value back. The range 0..1 is the one this slider
                                    // stores.
                                    Slider(
                                        value = volumeMusique.value,
                                        onValueChange = { volumeMusique.value = it },
                                        onValueChangeFinished = {
                                            onVolumeMusic(volumeMusique.value)
                                        },
                                        valueRange = 0f..1f
                                    )
                                    // Shown only in demonstration mode. The track name comes from
                                    // the polling effect above. While that value is null (before
                                    // the first poll, or when no track info is returned), the
                                    // string resource for "no music" is used.
                                    if (demoActive) {
                                        val courante = pisteEnLecture.value
                                        Text(
                                            text = stringResource(
                                                R.string.demo_lecture_en_cours,
                                                courante?.nom ?: stringResource(
                                                    R.string.musique_aucune
                                                )
                                            ),
                                            style = MaterialTheme.typography.bodySmall,
                                            color = Color(0xFF666666),
                                            modifier = Modifier.Companion.padding(
                                                horizontal = 16.dp,
                                                vertical = 4.dp
                                            )
                                        )
                                    }
                                }
                            }
                            /*
                             * Volume voix
                             */
                            Card(
                                modifier = Modifier.Companion.fillMaxWidth(),
                                shape = RoundedCornerShape(14.dp),
                                colors = CardDefaults.cardColors(containerColor = Color(0xFFFAF7FF))
                            ) {
                                // Same layout as the music card: label row with an info tooltip,
                                // then the slider.
                                Column {
                                    Row(
                                        modifier = Modifier.Companion.fillMaxWidth()
                                            .padding(horizontal = 16.dp, vertical = 6.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Text(
                                            stringResource(R.string.parametres_volume_voix_label),
                                            modifier = Modifier.Companion.weight(1f),
                                            color = Color(0xFF1F2937)
                                        )
                                        TooltipBox(
                                            modifier = Modifier.Companion.padding(start = 4.dp),
                                            positionProvider = TooltipDefaults.rememberTooltipPositionProvider(
                                                TooltipAnchorPosition.Below
                                            ),
                                            tooltip = {
                                                PlainTooltip {
                                                    Text(stringResource(R.string.parametres_volume_voix_info))
                                                }
                                            },
                                            state = rememberTooltipState()
                                        ) {
                                            Icon(
                                                imageVector = Icons.Outlined.Info,
                                                contentDescription = stringResource(R.string.parametres_volume_voix_desc),
                                                tint = MauvePrincipal
                                            )
                                        }
                                    }
                                    // Same drag-then-commit pattern as the music volume. A single
                                    // onVolumeVoix call happens when the finger is lifted.
                                    Slider(
                                        value = volumeVoix.value,
                                        onValueChange = { volumeVoix.value = it },
                                        onValueChangeFinished = {
                                            onVolumeVoix(volumeVoix.value)
                                        },
                                        valueRange = 0f..1f
                                    )
                                }
                            }
                            /*
                             * Vitesse narrateur */
                            Card(
                                modifier = Modifier.Companion.fillMaxWidth(),
                                shape = RoundedCornerShape(14.dp),
                                colors = CardDefaults.cardColors(containerColor = Color(0xFFFAF7FF))
                            ) {
                                // Narrator speed card. Its slider, unlike the volume sliders,
                                // reports every movement.
                                Column {
                                    Row(
                                        modifier = Modifier.Companion.fillMaxWidth()
                                            .padding(horizontal = 16.dp, vertical = 6.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        Text(
                                            stringResource(R.string.parametres_vitesse_narr_label),
                                            modifier = Modifier.Companion.weight(1f),
                                            color = Color(0xFF1F2937)
                                        )
                                        TooltipBox(
                                            modifier = Modifier.Companion.padding(start = 4.dp),
                                            positionProvider = TooltipDefaults.rememberTooltipPositionProvider(
                                                TooltipAnchorPosition.Below
                                            ),
                                            tooltip = {
                                                PlainTooltip {
                                                    Text(stringResource(R.string.parametres_vitesse_narr_info))
                                                }
                                            },
                                            state = rememberTooltipState()
                                        ) {
                                            Icon(
                                                imageVector = Icons.Outlined.Info,
                                                contentDescription = stringResource(R.string.parametres_vitesse_narr_desc),
                                                tint = MauvePrincipal
                                            )
                                        }
                                    }
                                    // Unlike the volume sliders, onSpeedNarr fires on every
                                    // movement, so the caller receives each intermediate value
                                    // between 0.5 and 1.5, the range the view model keeps.
                                    Slider(
                                        value = vitesseNarrateur.value,
                                        onValueChange = { vitesseNarrateur.value = it; onSpeedNarr(it) },
                                        valueRange = 0.5f..1.5f
                                    )
                                }
                            }
                            /*
                             * Taille du texte dans les documents */
                            Card(
                                modifier = Modifier.Companion.fillMaxWidth(),
                                shape = RoundedCornerShape(14.dp),
                                colors = CardDefaults.cardColors(containerColor = Color(0xFFFAF7FF))
                            ) {
                                // A single row holding the label and the numeric field for the
                                // document text size.
                                Row(
                                    modifier = Modifier.Companion.fillMaxWidth()
                                        .padding(16.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {
                                    // Each change within 0.5..2.5 updates local state and is saved to the
                                    // view model straight away, with no release step. The displayed
                                    // text is rebuilt from the Float's toString. That always
                                    // writes a dot, for example 1.5 gives "1.5", which matches the
                                    // DOT separator passed below.
                                    Rangée(
                                        texte = stringResource(R.string.texte_taille_documents_label),
                                        valeur = tailleTexteDocuments.value,
                                        onValueChange = {
                                            if (it in 0.5f..2.5f) {
                                                tailleTexteDocuments.value = it
                                                viewModel.setTailleTexteDocuments(it)
                                            }
                                        },
                                        valeurLocale = normalizeDecimalInput(tailleTexteDocuments.value.toString()),
                                        contentDescription = stringResource(R.string.texte_taille_documents_info),
                                        modifier = Modifier.Companion.padding(16.dp),
                                        platformSettings = InputSettings(decimalSeparator = DecimalSeparator.DOT)
                                    )

                                }
                            }
                            /*
                             * Narration, statistiques, veille, musique, tutoriels et mémoire des personnages */
                            Card(
                                modifier = Modifier.Companion.fillMaxWidth(),
                                shape = RoundedCornerShape(14.dp),
                                colors = CardDefaults.cardColors(containerColor = Color(0xFFFAF7FF))
                            ) {
                                // Switches, delay sliders and actions grouped in one card. The
                                // switches take their checked state from etatJoueur, so each one
                                // moves only after its setter has updated the observed state.
                                Column(modifier = Modifier.Companion.padding(horizontal = 16.dp, vertical = 6.dp)) {
                                    // Each toggle goes to onToggleNarr first and is then counted
                                    // toward the hidden ten-tap gesture that switches
                                    // demonstration mode.
                                    LigneInterrupteur({ Text("Activer la vocalisation des réponses") }, etatJoueur.activerNarration) {
                                        onNarrTapToggled(onToggleNarr, viewModel, dernierAppuiMs, compteurAppuis, it)
                                    }
                                    // Saves the usage-data choice and counts the tap toward the
                                    // hidden ten-tap gesture that flips the admin box inspection.
                                    LigneInterrupteur({ Text("Envoyer des données d'utilisation anonymement") }, etatJoueur.envoyerDonneesUtilisationAnonymement) {
                                        onStatsTapToggled(viewModel, dernierAppuiBisMs, compteurAppuisBis, it)
                                    }
                                    // Saved directly through the view model. This switch has no
                                    // hidden gesture.
                                    LigneInterrupteur({ Text("Activer la veille instantanée") }, etatJoueur.quickSleepEnabled) { onQuickSleepToggled(viewModel, it) }
                                    // The label follows the local seconds value while dragging.
                                    // For example, 45 shows "45s" and 90 shows "2 min".
                                    Text("Temps d'immobilité avant veille : " + formatDelayLabel(delaiImmobiliteSec.value))
                                    // The thumb position is derived from seconds, and each drag
                                    // step converts the position back to rounded seconds. At
                                    // position 0.5, for example, exp((ln 10 + ln 1200) / 2) is
                                    // about 109.5, stored as 110. The value is saved once, on
                                    // release.
                                    Slider(
                                        value = secondsToSliderPos(delaiImmobiliteSec.value),
                                        onValueChange = { onImmobilityChanged(delaiImmobiliteSec, it) },
                                        onValueChangeFinished = { onImmobilityFinished(viewModel, delaiImmobiliteSec) }
                                    )
                                    // Label for the document delay, which may show a raw unclamped
                                    // value (see the state declaration above).
                                    Text("Temps d'immobilité pour les documents : " + formatDelayLabel(delaiDocumentImmobiliteSec.value))
                                    // Same logarithmic mapping and save-on-release as the sleep
                                    // delay slider, written through
                                    // setDocumentImmobilityDelaySeconds.
                                    Slider(
                                        value = secondsToSliderPos(delaiDocumentImmobiliteSec.value),
                                        onValueChange = { onDocumentImmobilityChanged(delaiDocumentImmobiliteSec, it) },
                                        onValueChangeFinished = { onDocumentImmobilityFinished(viewModel, delaiDocumentImmobiliteSec) }
                                    )
                                    // Saved straight through the view model. The switch reflects
                                    // the stored value.
                                    LigneInterrupteur({ Text("Continuer la musique à l’extinction de l’écran avec le bouton de l’appareil") }, etatJoueur.continueMusicOnScreenOff) {
                                        onContinueMusicToggled(viewModel, it)
                                    }
                                    // Keyed on the stored value, so switching off (which leaves the
                                    // local state alone) still shows once saved. Switching on asks
                                    // whether to reset the tutorials too.
                                    val tutorielsActives = remember(etatJoueur.activerTutoriels) { mutableStateOf(etatJoueur.activerTutoriels) }
                                    // Controls the tutorial dialog. It is set to true only when
                                    // the switch is turned on, so turning tutorials off never
                                    // opens it.
                                    val dialogueTutoriels = remember { mutableStateOf(false) }
                                    // The handler saves the new setting first, then opens the
                                    // dialog when the switch turns on.
                                    LigneInterrupteur(ComposableSingletonsParametresMenu.texteActiverTutoriels, tutorielsActives.value) {
                                        onTutorialsToggled(viewModel, tutorielsActives, it)
                                        dialogueTutoriels.value = it
                                    }
                                    // The confirm button resets every tutorial. The dismiss button
                                    // keeps the current progress and only shows a snackbar.
                                    // Tapping outside closes the dialog with no snackbar.
                                    // Tutorials stay enabled in all three cases.
                                    if (dialogueTutoriels.value) {
                                        AlertDialog(
                                            onDismissRequest = { dialogueTutoriels.value = false },
                                            confirmButton = { ReinitTutorielsButton(viewModel, scope, dialogueTutoriels, snackbarHostState) },
                                            dismissButton = { ConfirmationButton(scope, dialogueTutoriels, snackbarHostState) },
                                            text = ComposableSingletonsParametresMenu.texteQuestionReinitialiserTutoriels
                                        )
                                    }
                                    // Passes the caller's skip callback through runAction, which
                                    // simply invokes it.
                                    Button(onClick = { runAction(onSkip) }, content = ComposableSingletonsParametresMenu.textePasserMusique)
                                    // Empties the memory of every character, then confirms with a
                                    // snackbar.
                                    Button(
                                        onClick = { onClearCharacters(viewModel, scope, snackbarHostState) },
                                        content = ComposableSingletonsParametresMenu.texteViderMemoirePersonnages
                                    )
                                }
                            }
                            // Extra space before the Play Games section.
                            Spacer(modifier = Modifier.Companion.height(6.dp))
                            // Play Games section on a grey surface, with the title in the accent
                            // colour.
                            Card(
                                modifier = Modifier.Companion.fillMaxWidth(),
                                shape = RoundedCornerShape(14.dp),
                                colors = CardDefaults.cardColors(containerColor = SurfaceGris)
                            ) {
                                Column(
                                    modifier = Modifier.Companion.fillMaxWidth()
                                        .padding(16.dp),
                                    verticalArrangement = Arrangement.spacedBy(12.dp)
                                ) {
                                    Text(
                                        stringResource(R.string.parametres_playgames_section_titre),
                                        style = MaterialTheme.typography.titleSmall,
                                        color = MauvePrincipal
                                    )
                                    // The sign-in itself is handled by the caller. This button
                                    // only starts it and waits to confirm success.
                                    Button(
                                        onClick = {
                                            onConnectPlayGames()
                                            scope.launch {
                                                // The message was read with stringResource during
                                                // composition, because showSnackbar runs in a
                                                // coroutine where composable calls are not allowed.
                                                // It is shown only once the view model reports the
                                                // sign-in as authenticated; a failed sign-in shows
                                                // nothing. showSnackbar suspends, hence the
                                                // launch in the remembered scope. That scope is
                                                // cancelled when this screen leaves composition.
                                                snapshotFlow { viewModel.isPlayGamesAuthenticated }.first { it }
                                                // Shown with the default duration, after the
                                                // authentication wait above.
                                                snackbarHostState.showSnackbar(
                                                    messageSuccesConnectePlayGames
                                                )
                                            }
                                        },
                                        modifier = Modifier.Companion.fillMaxWidth(),
                                        shape = RoundedCornerShape(12.dp),
                                        colors = ButtonDefaults.buttonColors(
                                            containerColor = PastelPrimassou
                                        )
                                    ) {
                                        // Decorative icon: its null content description leaves the
                                        // button text as the only accessible label.
                                        Icon(
                                            imageVector = Icons.Outlined.VideogameAsset,
                                            contentDescription = null
                                        )
                                        Spacer(modifier = Modifier.Companion.width(8.dp))
                                        Text(stringResource(R.string.parametres_playgames_connecter))
                                    }
                                }
                            }
                            // Demonstration-mode card. Its switch reads the same demoActive that
                            // drives track polling.
                            Card(
                                modifier = Modifier.Companion.fillMaxWidth(),
                                colors = CardDefaults.cardColors(containerColor = Color(0xFFE69C25)),
                                shape = RoundedCornerShape(12.dp)
                            ) {
                                Column(modifier = Modifier.Companion.padding(12.dp)) {
                                    Text(
                                        text = stringResource(R.string.parametres_demarrer_mode_demo),
                                        color = Color.Companion.White,
                                        style = MaterialTheme.typography.titleSmall
                                    )
                                    Row(
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.SpaceBetween,
                                        modifier = Modifier.Companion.fillMaxWidth()
                                    ) {
                                        Text(
                                            text = stringResource(R.string.parametres_demo_activer),
                                            color = Color.Companion.White
                                        )
                                        // The checked state comes from demoActive, which is
                                        // derived from etatJoueur. The switch therefore moves only
                                        // after setModeDemonstration is reflected in the observed state.
                                        Switch(
                                            checked = demoActive,
                                            onCheckedChange = { viewModel.setModeDemonstration(it) }
                                        )
                                    }
                                }
                            }
                            // Guide-mode card: hides the financial home screen and restarts the
                            // tutorials.
                            Card(
                                modifier = Modifier.Companion.fillMaxWidth(),
                                colors = CardDefaults.cardColors(containerColor = Color(0xFFD99720))
                            ) {
                                Column(
                                    modifier = Modifier.Companion.padding(12.dp),
                                    verticalArrangement = Arrangement.spacedBy(12.dp),
                                    horizontalAlignment = Alignment.CenterHorizontally
                                ) {
                                    Text(
                                        text = stringResource(R.string.parametres_demarrer_mode_guide),
                                        style = MaterialTheme.typography.titleMedium,
                                        color = Color.Companion.White
                                    )
                                    Row(
                                        verticalAlignment = Alignment.CenterVertically,
                                        horizontalArrangement = Arrangement.Center,
                                        modifier = Modifier.Companion.fillMaxWidth()
                                    ) {
                                        Text(
                                            text = stringResource(R.string.parametres_desactiver_home_financier),
                                            color = Color.Companion.White
                                        )
                                        // Bound directly to the stored flag with no local copy, so
                                        // the switch moves only once the view model has updated
                                        // the state.
                                        Switch(
                                            checked = etatJoueur.ecranAccueilFinancierDesactive,
                                            onCheckedChange = { viewModel.setEcranAccueilFinancierDesactive(it) }
                                        )
                                    }
                                    // Resets every tutorial and then returns to the home screen,
                                    // in that order, so the tutorials are already reset when the
                                    // home screen appears.
                                    Button(
                                        onClick = { viewModel.reinitialiserTousLesTutoriels(); navController.retourAccueil() },
                                        modifier = Modifier.Companion.fillMaxWidth()
                                    ) {
                                        Text(
                                            stringResource(R.string.parametres_demarrer_mode_guide_btn),
                                            fontWeight = androidx.compose.ui.text.font.FontWeight.Companion.Bold
                                        )
                                    }
                                }
                            }
                            // Demonstration tools: debug builds only.
                            if (BuildConfig.DEBUG) {
                                // Loads every recognizable into memory and marks the notebook as
                                // acquired. See onCarnetAcquired.
                                Button(
                                    onClick = { onCarnetAcquired(viewModel, scope, snackbarHostState) },
                                    content = ComposableSingletonsParametresMenu.texteAfficherReconnaissables
                                )
                                Button(
                                    onClick = { onUnloadRecognizables(viewModel, scope, snackbarHostState) },
                                    content = ComposableSingletonsParametresMenu.texteViderReconnaissables
                                )
                                Button(
                                    onClick = { onEraseSymbols(viewModel, scope, snackbarHostState) },
                                    content = ComposableSingletonsParametresMenu.texteEffacerSymboles
                                )
                                // Launched in the screen's scope, so the patch coroutine is
                                // cancelled if the screen leaves composition before it finishes.
                                Button(
                                    onClick = { scope.launch { appliquerPatchRouillaude(viewModel) } },
                                    content = ComposableSingletonsParametresMenu.textePatchRouillaude
                                )
                                ComposableSingletonsParametresMenu.texteContexteCourant()
                                // Open state of the context drop-down, shared with the field, the
                                // trailing icon and the menu items.
                                val menuContexte = remember { mutableStateOf(false) }
                                // onExpandedToggled ignores the requested value and flips the
                                // current flag instead.
                                ExposedDropdownMenuBox(
                                    expanded = menuContexte.value,
                                    onExpandedChange = { onExpandedToggled(menuContexte, it) }
                                ) {
                                    // The field shows the current context returned by getContexte.
                                    // Picking an item changes it and closes the menu.
                                    qinqoDropdownField(getContexte(viewModel), menuContexte, viewModel, scope, snackbarHostState)
                                }
                            }
                            /*
                             * Spacer de fin de menu pour ne pas raboter le dernier bouton */
                            Spacer(modifier = Modifier.Companion.height(18.dp))
                        }
                    }
                }
            }
        }
    }
}

/**
 * Plain reads and writes of MutableState values. Each write makes every composable that read the
 * state recompose.
 */
private fun getFloatState(state: MutableState<Float>): Float = state.value

private fun setFloatState(state: MutableState<Float>, value: Float) { state.value = value }

private fun getIntState(state: MutableState<Int>): Int = state.value

private fun setIntState(state: MutableState<Int>, value: Int) { state.value = value }

/**
 * Long accessors used by the tap handlers for their sequence timestamps.
 */
private fun getLongState(state: MutableState<Long>): Long = state.value

private fun setLongState(state: MutableState<Long>, value: Long) { state.value = value }

// Ten toggles within 15 seconds of the first one switch demonstration mode.
private fun handleNarrTapToggle(onToggle: (Boolean) -> Unit, model: QinqoViewModel, lastTapTimeState: MutableState<Long>, tapCountState: MutableState<Int>, enabled: Boolean) {
    // The toggle is forwarded before the tap is counted, so narration changes on every tap,
    // including the tenth.
    onToggle(enabled)
    // Uses wall-clock time, so changing the device clock during a sequence can shorten or lengthen
    // the window.
    val now = System.currentTimeMillis()
    // The window is measured from the first tap, because the timestamp is set only when a sequence
    // starts. A tap at 16 s after the first one falls in the else branch and starts a new sequence
    // at count 1.
    if (getLongState(lastTapTimeState) != 0L && now - getLongState(lastTapTimeState) <= 15000L) {
        setIntState(tapCountState, getIntState(tapCountState) + 1)
    } else {
        setLongState(lastTapTimeState, now)
        setIntState(tapCountState, 1)
    }
    // On the tenth tap inside the window the mode is flipped, and both the counter and the
    // timestamp return to their idle values, so the eleventh tap starts a new sequence.
    if (getIntState(tapCountState) >= 10) {
        model.setModeDemonstration(!model.isModeDemonstration())
        setIntState(tapCountState, 0)
        setLongState(lastTapTimeState, 0L)
    }
}

// Ten toggles within 15 seconds of the first one switch the admin box inspection.
private fun handleStatsTapToggle(model: QinqoViewModel, lastTapTimeState: MutableState<Long>, tapCountState: MutableState<Int>, enabled: Boolean) {
    // Saves the usage-data choice before counting, so each tap changes the setting whether or not
    // it completes the gesture.
    model.setEnvoyerDonneesUtilisationAnonymement(enabled)
    val now = System.currentTimeMillis()
    // Same 15-second window, measured from the first tap of the sequence.
    if (getLongState(lastTapTimeState) != 0L && now - getLongState(lastTapTimeState) <= 15000L) {
        setIntState(tapCountState, getIntState(tapCountState) + 1)
    } else {
        setLongState(lastTapTimeState, now)
        setIntState(tapCountState, 1)
    }
    // Ten taps inside the window flip the admin inspection flag, read through isExaminerCaseAdmin,
    // and reset the sequence.
    if (getIntState(tapCountState) >= 10) {
        model.setExaminerCaseAdmin(!model.isExaminerCaseAdmin())
        setIntState(tapCountState, 0)
        setLongState(lastTapTimeState, 0L)
    }
}

private fun getInfosMusiqueState(state: MutableState<InfosMusiqueCourante>): InfosMusiqueCourante = state.value

/**
 * Wrapper placed as the Scaffold's snackbar host. It shows whatever the shared SnackbarHostState
 * is currently displaying.
 */
@Composable
private fun ParametresSnackbarHost(hostState: SnackbarHostState) { SnackbarHost(hostState) }


/**
 * Store the slider position while dragging. The matching Finished variants read the stored value
 * and pass it to the callback, the same split the volume sliders write inline.
 */
internal fun onSliderOneChanged(sliderOne: MutableState<Float>, pos: Float) = writeSliderOne(sliderOne, pos)
internal fun onSliderTwoChanged(sliderTwo: MutableState<Float>, pos: Float) = writeSliderTwo(sliderTwo, pos)
internal fun onSliderOneFinished(onValueChange: (Float) -> Unit, sliderOne: MutableState<Float>) = onValueChange(readSliderOne(sliderOne))
internal fun onSliderTwoFinished(onValueChange: (Float) -> Unit, sliderTwo: MutableState<Float>) = onValueChange(readSliderTwo(sliderTwo))
internal fun onSliderThreeChanged(sliderThree: MutableState<Float>, pos: Float) = writeSliderThree(sliderThree, pos)
internal fun onSliderThreeFinished(onValueChange: (Float) -> Unit, sliderThree: MutableState<Float>) = onValueChange(readSliderThree(sliderThree))

/**
 * Converts each drag position to rounded seconds at once, so the label shows the value that will
 * be saved.
 */
internal fun onImmobilityChanged(immobilitySeconds: MutableState<Int>, pos: Float) {
    writeImmobilitySeconds(immobilitySeconds, sliderPosToSeconds(pos))
}

/**
 * Saves only on release, one view-model write per drag.
 */
internal fun onImmobilityFinished(model: QinqoViewModel, immobilitySeconds: MutableState<Int>) {
    model.setImmobilityDelaySeconds(readImmobilitySeconds(immobilitySeconds))
}

/**
 * Same position-to-seconds conversion, written into the document delay state.
 */
internal fun onDocumentImmobilityChanged(docImmobilitySeconds: MutableState<Int>, pos: Float) {
    writeDocumentImmobilitySeconds(docImmobilitySeconds, sliderPosToSeconds(pos))
}

/**
 * Saves the document delay once the drag ends.
 */
internal fun onDocumentImmobilityFinished(model: QinqoViewModel, docImmobilitySeconds: MutableState<Int>) {
    model.setDocumentImmobilityDelaySeconds(readDocumentImmobilitySeconds(docImmobilitySeconds))
}

/**
 * Text-size pair: store the value while editing, then save it through setTailleTexteDocuments.
 */
internal fun onTextSizeChanged(textSize: MutableState<Float>, value: Float) = writeTextSize(textSize, value)
internal fun onTextSizeFinished(model: QinqoViewModel, textSize: MutableState<Float>) {
    model.setTailleTexteDocuments(readTextSize(textSize))
}

/**
 * Forwards the value synchronously, then shows the snackbar in a coroutine, because showSnackbar
 * suspends until the message goes away.
 */
internal fun onToggleWithSnackbar(onValueChange: (Boolean) -> Unit, scope: CoroutineScope, snackbarHostState: SnackbarHostState, value: Boolean) {
    onValueChange(value)
    scope.launch { showToggleSnackbar(snackbarHostState) }
}

/**
 * Adapter passed to the narration switch. It keeps the switch handler a single call.
 */
internal fun onNarrTapToggled(
    onValueChange: (Boolean) -> Unit,
    model: QinqoViewModel,
    lastTapAt: MutableState<Long>,
    tapCount: MutableState<Int>,
    value: Boolean,
) = handleNarrTapToggle(onValueChange, model, lastTapAt, tapCount, value)

/**
 * Adapter for the usage-data switch. It has no caller callback because the setting is saved on the
 * view model.
 */
internal fun onStatsTapToggled(
    model: QinqoViewModel,
    lastTapAt: MutableState<Long>,
    tapCount: MutableState<Int>,
    value: Boolean,
) = handleStatsTapToggle(model, lastTapAt, tapCount, value)

/**
 * Direct setter for the instant-sleep switch.
 */
internal fun onQuickSleepToggled(model: QinqoViewModel, value: Boolean) {
    model.setQuickSleepEnabled(value)
}

/**
 * Direct setter for the switch that keeps the music playing when the screen is turned off.
 */
internal fun onContinueMusicToggled(model: QinqoViewModel, value: Boolean) {
    model.setContinueMusicOnScreenOff(value)
}

/**
 * Accessors over the state objects used by the slider, delay, text-size and tutorial handlers
 * above.
 */
private fun readSliderOne(state: MutableState<Float>): Float = state.value
private fun writeSliderOne(state: MutableState<Float>, value: Float) { state.value = value }
private fun readSliderTwo(state: MutableState<Float>): Float = state.value
private fun writeSliderTwo(state: MutableState<Float>, value: Float) { state.value = value }
private fun readSliderThree(state: MutableState<Float>): Float = state.value
private fun writeSliderThree(state: MutableState<Float>, value: Float) { state.value = value }
private fun readImmobilitySeconds(state: MutableState<Int>): Int = state.value
private fun writeImmobilitySeconds(state: MutableState<Int>, value: Int) { state.value = value }
private fun readDocumentImmobilitySeconds(state: MutableState<Int>): Int = state.value
private fun writeDocumentImmobilitySeconds(state: MutableState<Int>, value: Int) { state.value = value }
private fun readTextSize(state: MutableState<Float>): Float = state.value
private fun writeTextSize(state: MutableState<Float>, value: Float) { state.value = value }
private fun readTutorialsEnabled(state: MutableState<Boolean>): Boolean = state.value
private fun writeTutorialsEnabled(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Both branches save through toggleTutorials. Only switching on also writes the local flag, so the
 * switch turns on at once, while switching off becomes visible when the stored value changes.
 */
internal fun onTutorialsToggled(model: QinqoViewModel, tutorialsEnabled: MutableState<Boolean>, value: Boolean) {
    if (value) {
        model.toggleTutorials(true)
        writeTutorialsEnabled(tutorialsEnabled, true)
    } else {
        model.toggleTutorials(false)
    }
}

/**
 * Loads every recognizable, then sets the scenario flag "carnet_acquis" to true, then shows a
 * snackbar.
 */
internal fun onCarnetAcquired(model: QinqoViewModel, scope: CoroutineScope, snackbarHostState: SnackbarHostState) {
    model.chargerTousLesReconnaissablesEnMemoire()
    changerEtatScenario("carnet_acquis", true, model)
    scope.launch { showCarnetSnackbar(snackbarHostState) }
}

/**
 * Unloads every recognizable, passing true to the view model, then confirms with a snackbar.
 */
internal fun onUnloadRecognizables(model: QinqoViewModel, scope: CoroutineScope, snackbarHostState: SnackbarHostState) {
    model.dechargerTousLesReconnaissablesDeLaMemoire(true)
    scope.launch { showUnloadSnackbar(snackbarHostState) }
}

/**
 * Erases every symbol from memory, passing true as well, then confirms with a snackbar.
 */
internal fun onEraseSymbols(model: QinqoViewModel, scope: CoroutineScope, snackbarHostState: SnackbarHostState) {
    model.effacerTousLesSymbolesDeLaMemoire(true)
    scope.launch { showEraseSnackbar(snackbarHostState) }
}

/**
 * Clears every character's memory synchronously. Only the snackbar is shown asynchronously.
 */
internal fun onClearCharacters(model: QinqoViewModel, scope: CoroutineScope, snackbarHostState: SnackbarHostState) {
    model.viderMemoireTousLesPersonnages()
    scope.launch { showClearSnackbar(snackbarHostState) }
}

/**
 * Launched in viewModelScope rather than the screen's scope, so the work continues after the
 * screen leaves composition.
 */
internal fun onResetModel(model: QinqoViewModel) {
    model.viewModelScope.launch {
        resetModelSuspend(model = model)
    }
}

/**
 * Calls the action synchronously on the caller's thread.
 */
internal fun runAction(action: () -> Unit) = action()

private fun readExpandedFlag(expanded: MutableState<Boolean>): Boolean = expanded.value
private fun writeExpandedFlag(expanded: MutableState<Boolean>, value: Boolean) { expanded.value = value }
/**
 * The requested value is ignored: the flag is simply inverted. Starting from false, any expand
 * request sets true, and a second request sets false.
 */
internal fun onExpandedToggled(expanded: MutableState<Boolean>, value: Boolean) =
    writeExpandedFlag(expanded, !readExpandedFlag(expanded))

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExposedDropdownMenuBoxScope.qinqoDropdownField(
    qinqo: ContexteQinqo,
    expanded: MutableState<Boolean>,
    model: QinqoViewModel,
    scope: CoroutineScope,
    snackbarHostState: SnackbarHostState
) {
    // Read-only field showing the enum name of the current context. Edits are discarded, and
    // menuAnchor with PrimaryNotEditable lets a tap on the field open the menu.
    TextField(
        value = qinqo.name,
        onValueChange = ::ignoreTextChange,
        readOnly = true,
        label = { Text("Qinqo") },
        trailingIcon = { ExposedMenuTrailingIcon(expanded) },
        modifier = Modifier
            .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable)
            .fillMaxWidth()
    )
    // Open state comes from the shared flag. Dismissing, for example by tapping outside, sets it
    // back to false.
    DropdownMenu(
        expanded = readExpandedFlag(expanded),
        onDismissRequest = { writeExpandedFlag(expanded, false) }
    ) {
        contexteMenuItems(
            model = model,
            scope = scope,
            menuState = expanded,
            snackbarHostState = snackbarHostState
        )
    }
}

/**
 * Receives the field's edit callback. Because the field is read-only, its text is fixed by the
 * qinqo value.
 */
internal fun ignoreTextChange(newValue: String) {
    // no-op
}

/**
 * Dismissing the current snackbar first lets this message appear at once, instead of waiting
 * behind the one on screen, since showSnackbar shows one message at a time.
 */
private suspend fun showToggleSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.apply {
        currentSnackbarData?.dismiss()
        showSnackbar(message = "Active l'aide à l'utilisation en simulation", duration = SnackbarDuration.Short)
    }
}

/**
 * Confirms the loading of every recognizable, replacing any snackbar already on screen.
 */
private suspend fun showCarnetSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.apply {
        currentSnackbarData?.dismiss()
        showSnackbar(message = "Tous les Reconnaissables ont été chargés en mémoire !", duration = SnackbarDuration.Short)
    }
}

/**
 * Confirms that every recognizable was unloaded, with the same dismiss-then-show order.
 */
private suspend fun showUnloadSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.apply {
        currentSnackbarData?.dismiss()
        showSnackbar(message = "Tous les Reconnaissables ont été déchargés de la mémoire !", duration = SnackbarDuration.Short)
    }
}

/**
 * Confirms that every symbol was erased, with the same dismiss-then-show order.
 */
private suspend fun showEraseSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.apply {
        currentSnackbarData?.dismiss()
        showSnackbar(message = "Tous les symboles ont été effacés de la mémoire !", duration = SnackbarDuration.Short)
    }
}

/**
 * Confirms that every character's memory was cleared, with the same dismiss-then-show order.
 */
private suspend fun showClearSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.apply {
        currentSnackbarData?.dismiss()
        showSnackbar(message = "Tous les personnages ont été vidés de la mémoire !", duration = SnackbarDuration.Short)
    }
}

private suspend fun resetModelSuspend(model: QinqoViewModel) {}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExposedMenuTrailingIcon(expanded: MutableState<Boolean>) {
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded.value)
}

@Composable
private fun ColumnScope.contexteMenuItems(
    model: QinqoViewModel,
    scope: CoroutineScope,
    menuState: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
) {
    // One menu item per ContexteQinqo entry, in declaration order.
    ContexteQinqo.entries.forEach { contexteEntry ->
        val onClick = remember(contexteEntry, model, scope) {
            {
                // Closes the menu first, then changes the context, then adapts the jukebox music
                // to the new context. The snackbar starts last, in its own coroutine.
                menuState.value = false
                changerContexte(contexteEntry, model)
                model.jukebox.adapterMusiqueAuContexte(model, contexteEntry)

                scope.launch {
                    showContexteChangeSnackbar(snackbarHostState, contexteEntry)
                }

                // Ends the lambda with Unit, so its type is () -> Unit. Otherwise the Job returned
                // by launch would be its last expression, and the lambda would not fit onClick.
                Unit
            }
        }

        // Item label in black, showing the enum name.
        DropdownMenuItem(
            text = { Text(contexteEntry.name, color = Color.Black) },
            onClick = onClick,
        )
    }
}

@Composable
private fun ReinitTutorielsButton(
    model: QinqoViewModel,
    scope: CoroutineScope,
    dialogueState: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
) {
    // The click handler is remembered with model and scope as keys, so a new lambda is built only
    // when either of them changes.
    Button(
        onClick = remember(model, scope) {
            {
                // Closes the dialog, resets every tutorial, then shows the snackbar confirming the
                // reset.
                dialogueState.value = false
                model.reinitialiserTousLesTutoriels()

                scope.launch {
                    showTutorielsReinitialisesSnackbar(snackbarHostState)
                }

                // Makes the remembered lambda return Unit rather than the launched Job.
                Unit
            }
        },
        colors = ButtonDefaults.textButtonColors(
            contentColor = MaterialTheme.colorScheme.onSurface,
        ),
    ) {
        // Confirm label of the tutorial dialog.
        Text("Réinitialiser")
    }
}

@Composable
private fun ConfirmationButton(
    scope: CoroutineScope,
    dialogueState: MutableState<Boolean>,
    snackbarHostState: SnackbarHostState,
) {
    // Changes nothing on the view model, since the switch has already saved the tutorials as
    // enabled. It only closes the dialog and shows the snackbar saying tutorials are active.
    Button(
        onClick = remember(scope) {
            {
                dialogueState.value = false

                scope.launch {
                    showTutorielsActivesSnackbar(snackbarHostState)
                }

                // Same Unit return as the reset button, so the lambda matches onClick.
                Unit
            }
        },
        colors = ButtonDefaults.textButtonColors(
            contentColor = MaterialTheme.colorScheme.onSurface,
        ),
    ) {
        Text("Confirmer")
    }
}

/**
 * Position du curseur (0f..1f) → durée en secondes, sur une échelle logarithmique
 * allant de 10 s à 1200 s.
 */
private fun sliderPosToSeconds(pos: Float): Int {
    // Interpolates between ln 10 and ln 1200, then exponentiates. Position 0 gives 10, and
    // position 1 gives exp(ln 1200), which roundToInt brings back to exactly 1200 despite float
    // error. Positions outside 0..1 are clamped first.
    val min = ln(10.0).toFloat()
    val max = ln(1200.0).toFloat()
    return exp(min + (max - min) * pos.coerceIn(0f, 1f)).roundToInt()
}

/** Inverse de [sliderPosToSeconds] — position 0f..1f d'une durée donnée. */
private fun secondsToSliderPos(seconds: Int): Float {
    // Clamps the seconds first, so out-of-range values map to the ends. For example, 110 gives (ln
    // 110 - ln 10) / (ln 1200 - ln 10), about 0.501, which sliderPosToSeconds turns back into 110.
    val min = ln(10.0).toFloat()
    val max = ln(1200.0).toFloat()
    val ln = ln(seconds.coerceIn(10, 1200).toDouble()).toFloat()
    return ((ln - min) / (max - min)).coerceIn(0f, 1f)
}

/**
 * Below a minute the label shows whole seconds. From 60 up it shows minutes rounded to the nearest
 * integer, so 60 to 89 all show "1 min", 90 shows "2 min" and 1200 shows "20 min".
 */
private fun formatDelayLabel(seconds: Int): String = when {
    seconds < 60 -> "${seconds}s"
    else -> "${(seconds / 60.0).roundToInt()} min"
}

// Couleurs de l'écran des paramètres (cartes claires, accents mauves).
private val MauvePrincipal = Color(0xFF6B4FA0)
private val SurfaceGris = Color(0xFFF1F0F4)
private val PastelPrimassou = Color(0xFFC9B8F0)

// Titre de la page, souligné par un trait de largeur ligneFin.
@Composable
private fun TitreSousLigneAccueil(texte: String, ligneFin: Dp) {
    // Headline text above a 2 dp bar of width ligneFin, both drawn in the accent colour.
    Column {
        Text(texte, style = MaterialTheme.typography.headlineSmall, color = MauvePrincipal)
        Box(Modifier.padding(top = 4.dp).width(ligneFin).height(2.dp).background(MauvePrincipal))
    }
}

// Carte du validateur de traduction des symboles : un interrupteur qui suit l'état du joueur.
@Composable
private fun TuileNarrateurValidation(validationNarrIdentification: Boolean, onValidationChange: (Boolean) -> Unit) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
        colors = CardDefaults.cardColors(containerColor = Color(0xFFFAF7FF))
    ) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Valider les traductions des symboles", modifier = Modifier.weight(1f), color = Color(0xFF1F2937))
            // The switch state comes from the caller. Each change passes the new value to
            // onValidationChange, and the switch moves only when the caller's state does.
            Switch(checked = validationNarrIdentification, onCheckedChange = onValidationChange)
        }
    }
}

// Ligne « libellé + interrupteur » : le libellé prend la largeur restante.
@Composable
private fun LigneInterrupteur(libelle: @Composable () -> Unit, checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // The label box takes weight 1, which pushes the switch to the end of the row.
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.weight(1f)) { libelle() }
        Switch(checked = checked, onCheckedChange = onCheckedChange)
    }
}

// Séparateur décimal affiché et accepté par Rangée.
private enum class DecimalSeparator(val caractere: Char) { DOT('.'), COMMA(',') }

/**
 * Carries the separator that Rangée uses to display the value.
 */
private data class InputSettings(val decimalSeparator: DecimalSeparator)

// Ramène une saisie décimale à la forme lisible par toFloatOrNull : "1,5" devient "1.5".
private fun normalizeDecimalInput(texte: String): String = texte.trim().replace(',', '.')

// Ligne « libellé + champ numérique » : chaque saisie lisible comme décimal est transmise à onValueChange.
@Composable
private fun Rangée(
    texte: String,
    valeur: Float,
    onValueChange: (Float) -> Unit,
    valeurLocale: String,
    contentDescription: String,
    modifier: Modifier = Modifier,
    platformSettings: InputSettings
) {
    /**
     * Keyed on the committed value, so the text is rebuilt whenever that value changes. Typing "2"
     * commits 2.0, after which the field shows "2.0". A parsed value that the caller rejects, such
     * as 3, leaves the value unchanged, and the typed text stays.
     */
    var saisie by remember(valeur) { mutableStateOf(valeurLocale.replace('.', platformSettings.decimalSeparator.caractere)) }
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        Text(texte, modifier = Modifier.weight(1f), color = Color(0xFF1F2937))
        // The typed text is always kept. Only text that parses as a Float after normalisation
        // reaches onValueChange, so an empty field or letters send nothing.
        OutlinedTextField(
            value = saisie,
            onValueChange = { nouveau ->
                saisie = nouveau
                normalizeDecimalInput(nouveau).toFloatOrNull()?.let(onValueChange)
            },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            modifier = Modifier.width(96.dp).semantics { this.contentDescription = contentDescription }
        )
    }
}

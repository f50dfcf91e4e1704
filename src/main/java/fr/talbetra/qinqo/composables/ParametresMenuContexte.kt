/*
 * Builds the settings screen as one scrolling Compose column inside a Scaffold whose snackbar host
 * shows all of the screen's messages. The switches take their checked state from the view model's
 * parametresState flow and write back through view-model setters. The sliders keep a local draft
 * value while dragging and hand it to the view model only when the gesture ends. Volumes are
 * filled in by the view model's volumeChanged events, and the two sleep delays are loaded once at
 * launch. A debug-only part adds diagnostic buttons and a demo-scenario menu, and turning
 * tutorials off opens a dialog asking whether to erase the account history.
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

// Left out of the build (pom.xml qinqo.notBuilt): this overload uses diagnostics (package modele.aides,
// Firebase, ContexteQinqo.scenarios) that stand nowhere.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
 fun ParametresMenu(
    contexte: ContexteQinqo,
    viewModel: QinqoViewModel,
    textSizeScale: MutableState<Float>,
    homeRefineryQueueName: String?
) {

    // A single host state serves every snackbar on this screen. It is remembered so that messages
    // queued from coroutines survive recomposition.
    val snackbarHostState = remember { SnackbarHostState() }

    // Coroutine scope tied to this composition. showSnackbar and some view-model calls suspend, so
    // click handlers run them through this scope. Its jobs are cancelled when the screen leaves
    // composition.
    val scope = rememberCoroutineScope()
    // Scroll position of the whole column, remembered so it is kept across recompositions.
    val scrollState = rememberScrollState()
    // True only in debug builds. It gates the current-music readout and the whole demonstration
    // section.
    val modeDebug = BuildConfig.DEBUG

    // État centralisé des paramètres (tous modules)
    val parametresState by viewModel.parametresState.collectAsState(initial = fr.talbetra.qinqo.ui.interactivite.ParametresState())

    // État pour la veille instantanée (configurable en secondes)
    var quickSleepDelay by remember { mutableStateOf(30) }
    // État pour la veille instantanée pour les documents (configurable en secondes)
    var quickSleepDelayForDocuments by remember { mutableStateOf(10) }

    // Charger la valeur sauvegardée au lancement
    LaunchedEffect(Unit) {
        // This runs once, on first composition, because its key is Unit. Until getParametres
        // returns, the two delay sliders show the defaults of 30 s and 10 s, then jump to the
        // saved values.
        val settings = viewModel.getParametres()
        quickSleepDelay = settings.quickSleepDelay
        quickSleepDelayForDocuments = settings.quickSleepDelayForDocuments
    }

    // Volumes musique et voix des personnages (0 = off, 1 = 100%)
    val volumeLecteur = remember { mutableStateOf(0f) }
    // Both volumes start at 0 and are set only by the volumeChanged collector below. The sliders
    // read 0 % until the view model emits.
    val volumePersonnages = remember { mutableStateOf(0f) }
    // Vitesse de la voix des personnages (multiplicateur)
    val vitesseVoix = remember { mutableStateOf(viewModel.etatJoueur.value?.vitesseNarrateur ?: 1f) }

    // Called only from the music slider's onValueChangeFinished. The value is sent from a launched
    // coroutine, so setMusicVolume may suspend without blocking the click thread.
    val appliquerVolumeMusicaVivaVersLecteur: (Float) -> Unit = { volume ->
        scope.launch {
            viewModel.setMusicVolume(volume)
        }
    }

    // Same pattern for the character-voice volume. It receives the draft value once, when the drag
    // ends.
    val appliquerVolumePersonnages: (Float) -> Unit = { volume ->
        scope.launch {
            viewModel.setVoiceVolume(volume)
        }
    }

    // The speed slider's starting value was read once from etatJoueur, falling back to 1x when the
    // player state is null, and it is not refreshed afterwards. This callback hands the final
    // value to setNarrationSpeed directly, without a coroutine.
    val appliquerVitesseVoix: (Float) -> Unit = { vitesse ->
        viewModel.setNarrationSpeed(vitesse)
    }

    // The switch does not keep its own state. Its checked value comes back through parametresState
    // after toggleNarration updates it.
    val activerNarration: (Boolean) -> Unit = { checked ->
        viewModel.toggleNarration(checked)
    }

    // Like narration, the validator switch reflects parametresState, not a local flag.
    val activerValidateurTraduction: (Boolean) -> Unit = { checked ->
        viewModel.toggleValidator(checked)
    }

    // Wired to the audio-folder check button. This screen shows no result from the call.
    val validerDossierAudio: () -> Unit = {
        viewModel.validateAndDebugAudioDirectory()
    }

    // Passes the Activity and the root view of its content to authenticatePlayGames. When contexte
    // is not an Activity, the as? cast yields null and the click has no effect.
    val connecterPlayGames: () -> Unit = {
        (contexte as? android.app.Activity)?.let { myActivity ->
            val popupView = myActivity.findViewById<View>(android.R.id.content)?.rootView
            viewModel.authenticatePlayGames(myActivity, popupView)
        }
    }

    // Snapshot of the playing track, shown only in debug builds. Null makes the readout say that
    // no music is playing.
    val infosMusiqueCourante = remember { mutableStateOf<InfosMusiqueCourante?>(null) }

    // Plain remembered flags, reset whenever this composable enters composition again. expertMode
    // decides whether enabling narration may request the narration-mode dialog.
    var expertMode by remember { mutableStateOf(false) }
    var showNarrationModeDialog by remember { mutableStateOf(false) }
    // These two flags are forced back to false when the player stops sending anonymous usage data.
    var homeScreenFeaturesMenuOpen by remember { mutableStateOf(false) }
    var usageStatsPermissionDialogOpen by remember { mutableStateOf(false) }

    // Écoute des slider de volume (SharedFlow)
    LaunchedEffect(Unit) {
        // collect never completes, so this coroutine lives as long as the screen. Events with
        // isSpec set go to the music slider, the others to the voice slider. An event arriving
        // mid-drag overwrites the draft value.
        viewModel.volumeChanged.collect { event ->
            if (event.isSpec) {
                volumeLecteur.value = event.value
            } else {
                volumePersonnages.value = event.value
            }
        }
    }
    // Keyed on currentMusic, so it runs again only when that value differs at recomposition. Each
    // run takes one snapshot, so the position shown is the one at snapshot time, not a live value.
    LaunchedEffect(viewModel.currentMusic) {
        infosMusiqueCourante.value = viewModel.getLastMusicInfoSnapshot()
    }


    // ---------- UI ----------
    Scaffold(snackbarHost = { SnackbarHost(snackbarHostState) }) { innerPadding ->
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(innerPadding)
            .verticalScroll(scrollState)
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = "Paramètres", style = MaterialTheme.typography.titleLarge)
        Spacer(modifier = Modifier.height(24.dp))

        // --- Section: Volume / sons du lecteur ---
        Text(
            text = "Sons",
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold, textDecoration = TextDecoration.Underline)
        )
        Spacer(modifier = Modifier.height(8.dp))
        // Vérification du dossier audio
        Button(
            onClick = validerDossierAudio,
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Vérifier le dossier audio")
        }

        // Debug: afficher la musique en cours et son volume calculé
        if (modeDebug) {
            // The readout is either a single "aucune" line or a multi-line block built from the
            // snapshot.
            Spacer(modifier = Modifier.height(8.dp))
            val info = infosMusiqueCourante.value
            val text = if (info == null) {
                "Musique en cours : aucune"
            } else {
                buildString {
                    append("Musique en cours : ${info.nom}\n")
                    // Both volumes are fractions printed as whole percentages with half-up
                    // rounding. For example, 0.375 gives 37.5, which prints "38".
                    append("Volume musique : ${String.format("%.0f", info.volumeSpecifique * 100f)} %\n")
                    append("Volume effectif : ${String.format("%.0f", info.volumeEffectif * 100f)} %\n")
                    // A null start or end is shown as the file's own start or end.
                    append("Début : ${info.debut?.let { "$it s" } ?: "début du fichier"}\n")
                    append("Fin : ${info.fin?.let { "$it s" } ?: "fin du fichier"}\n")
                    // The position line appears only when positionMs is known. It is divided by
                    // 1000 to be shown in seconds.
                    if (info.positionMs != null) {
                        append("Position : ${info.positionMs!! / 1000} s")
                    }
                }
            }
            Text(
                text = text,
                style = MaterialTheme.typography.bodySmall,
                color = Color.DarkGray,
                modifier = Modifier.fillMaxWidth()
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
        // Volume de la musique
        Text(text = "Volume musique : ${String.format("%.0f", volumeLecteur.value * 100f)}%")
        // onValueChange only moves the local draft. The view model gets one setMusicVolume call
        // per gesture, from onValueChangeFinished, and not one per drag step.
        Slider(
            value = volumeLecteur.value,
            onValueChange = { v -> volumeLecteur.value = v },
            onValueChangeFinished = { appliquerVolumeMusicaVivaVersLecteur(volumeLecteur.value) },
            valueRange = 0f..1f,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(modifier = Modifier.height(8.dp))
        // Volume des voix des personnages
        Text(text = "Volume voix personnages : ${String.format("%.0f", volumePersonnages.value * 100f)} %")
        // Same draft-then-commit pattern for character voices, over the same range of 0 to 1.
        Slider(
            value = volumePersonnages.value,
            onValueChange = { v -> volumePersonnages.value = v },
            onValueChangeFinished = { appliquerVolumePersonnages(volumePersonnages.value) },
            valueRange = 0f..1f,
            modifier = Modifier.fillMaxWidth()
        )

        // --- Section: Voix des personnages ---
        Spacer(modifier = Modifier.height(24.dp))
        Text(
            text = "Voix des personnages",
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold, textDecoration = TextDecoration.Underline)
        )
        Spacer(modifier = Modifier.height(8.dp))

        // Activer la vocalisation des réponses
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Text("Activer la vocalisation des réponses")
            Spacer(modifier = Modifier.width(8.dp))
            // Turning narration on while expertMode is set and the current mode is "standard" also
            // raises showNarrationModeDialog. Turning it off never does.
            Switch(
                checked = parametresState.activerNarration,
                onCheckedChange = { checked: Boolean ->
                    activerNarration(checked)
                    if (expertMode && checked) {
                        val mode = viewModel.getNarrationMode()
                        // The comparison ignores case, so "Standard" or "STANDARD" also triggers
                        // the dialog flag.
                        if (mode.equals("standard", ignoreCase = true)) {
                            showNarrationModeDialog = true
                        }
                    }
                }
            )
        }

        Spacer(modifier = Modifier.height(8.dp))
        // Vitesse de la voix (0,5x à 1,5x)
        Text(text = "Vitesse voix : ${String.format("%.2fx", vitesseVoix.value)}")
        // Continuous range from 0.5x to 1.5x. The label keeps two decimals, so 1.2345 shows as
        // "1.23x". The decimal separator follows the device locale.
        Slider(
            value = vitesseVoix.value,
            onValueChange = { v -> vitesseVoix.value = v },
            onValueChangeFinished = { appliquerVitesseVoix(vitesseVoix.value) },
            valueRange = 0.5f..1.5f,
            modifier = Modifier.fillMaxWidth()
        )

        // --- Section: Symboles ---
        Spacer(modifier = Modifier.height(24.dp))
        Text(
            text = "Symboles",
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold, textDecoration = TextDecoration.Underline)
        )
        Spacer(modifier = Modifier.height(8.dp))

        // Activer ou désactiver la validation des symboles
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Text("Validation des symboles")
            Spacer(modifier = Modifier.width(8.dp))
            // Enabling validation also shows an explanatory snackbar. Disabling it shows nothing.
            Switch(
                checked = parametresState.activerValidateurTraduction,
                onCheckedChange = { checked: Boolean ->
                    activerValidateurTraduction(checked)
                    if (checked) {
                        // Launched because showSnackbar suspends until the message is dismissed or
                        // times out.
                        scope.launch {
                            snackbarHostState.showSnackbar(
                                message = "La validation des symboles ajoute une étape avant la traduction pour vérifier la reconnaissance automatique.",
                                withDismissAction = true
                            )
                        }
                    }
                }
            )
        }

        // --- Section: Documents ---
        Spacer(modifier = Modifier.height(24.dp))
        Text(
            text = "Documents",
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold, textDecoration = TextDecoration.Underline)
        )
        Spacer(modifier = Modifier.height(8.dp))

        // Zoom du texte pour documents (50%–200%)
        Text(text = "Taille du texte des documents : ${String.format("%.0f", textSizeScale.value * 100f)} %")
        // steps = 5 adds five stops between the ends, which gives seven positions 0.25 apart: 50,
        // 75, 100, 125, 150, 175 and 200 %. textSizeScale belongs to the caller, so its readers
        // see each drag step. setTailleTexteDocuments receives only the final value.
        Slider(
            value = textSizeScale.value,
            onValueChange = { textSizeScale.value = it },
            onValueChangeFinished = { viewModel.setTailleTexteDocuments(textSizeScale.value) },
            valueRange = 0.5f..2f,
            steps = 5,
            modifier = Modifier.fillMaxWidth()
        )

        // --- Section: Services ---
        Spacer(modifier = Modifier.height(24.dp))
        Text(
            text = "Services",
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold, textDecoration = TextDecoration.Underline)
        )
        Spacer(modifier = Modifier.height(8.dp))

        // Activer ou désactiver les tutoriels (propose d'effacer l'historique sur le compte si désactivation)
        val showTutorialPrivacyDialog = remember { mutableStateOf(false) }

        // Disabling tutorials raises showTutorialPrivacyDialog, which is rendered at the end of
        // the column.
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Text("Activer les tutoriels")
            Spacer(modifier = Modifier.width(8.dp))
            // toggleTutorials is applied first, then the dialog asks about the account history.
            // Enabling tutorials opens no dialog.
            Switch(
                checked = parametresState.activerTutoriels,
                onCheckedChange = { checked: Boolean ->
                    viewModel.toggleTutorials(checked)
                    // Si désactivation, afficher un dialog demandant si on efface aussi l'historique sur le compte
                    if (!checked) {
                        showTutorialPrivacyDialog.value = true
                    }
                }
            )
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Connexion Google Play Jeux
        if (!viewModel.isPlayGamesAuthenticated) {
            // Shown only while isPlayGamesAuthenticated is false, as read at composition. Once it
            // is true, a plain status line replaces the button.
            Button(
                onClick = { connecterPlayGames() },
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Se connecter à Google Play Jeux")
            }
        } else {
            Text("Google Play Jeux connecté.", style = MaterialTheme.typography.bodySmall, color = Color.DarkGray)
        }

        Spacer(modifier = Modifier.height(12.dp))

        // Envoi de données d'utilisation anonymes
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Text("Envoyer des données d'utilisation anonymement")
            Spacer(modifier = Modifier.width(8.dp))
            // Opting out also closes the two usage-related flags declared above. Opting in leaves
            // them unchanged.
            Switch(
                checked = parametresState.envoyerDonneesUtilisationAnonymement,
                onCheckedChange = { checked: Boolean ->
                    viewModel.setEnvoyerDonneesUtilisationAnonymement(checked)

                    if (!checked) {
                        homeScreenFeaturesMenuOpen = false
                        usageStatsPermissionDialogOpen = false
                    }
                }
            )
        }

        // --- Section: Veille instantanée ---
        Spacer(modifier = Modifier.height(24.dp))
        Text(
            text = "Veille instantanée",
            style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold, textDecoration = TextDecoration.Underline)
        )
        Spacer(modifier = Modifier.height(8.dp))

        // Switch pour activer/désactiver la veille instantanée
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            Text("Activer la veille instantanée")
            Spacer(modifier = Modifier.width(8.dp))
            // Only toggles the feature. The two delays below are stored separately, whether the
            // switch is on or off.
            Switch(
                checked = parametresState.quickSleepEnabled,
                onCheckedChange = { checked: Boolean ->
                    viewModel.setQuickSleepEnabled(checked)
                }
            )
        }

        Spacer(modifier = Modifier.height(8.dp))
        // The slider works on a normalised position from 0 to 1. secondsToSliderPos and
        // sliderPosToSeconds convert between that position and whole seconds on every drag step.
        // setQuickSleepDelaySeconds receives only the final seconds.
        Text(text = "Temps d'immobilité avant veille : " + formatDelayLabel(quickSleepDelay))
        Slider(
            value = secondsToSliderPos(quickSleepDelay),
            onValueChange = { newPos -> quickSleepDelay = sliderPosToSeconds(newPos) },
            onValueChangeFinished = { viewModel.setQuickSleepDelaySeconds(quickSleepDelay) },
            valueRange = 0f..1f,
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(modifier = Modifier.height(8.dp))
        Text(text = "Temps d'immobilité pour les documents : " + formatDelayLabel(quickSleepDelayForDocuments))
        // Same conversion for the document delay, which is saved through
        // setDocumentImmobilityDelaySeconds when the drag ends.
        Slider(
            value = secondsToSliderPos(quickSleepDelayForDocuments),
            onValueChange = { newPos -> quickSleepDelayForDocuments = sliderPosToSeconds(newPos) },
            onValueChangeFinished = { viewModel.setDocumentImmobilityDelaySeconds(quickSleepDelayForDocuments) },
            valueRange = 0f..1f,
            modifier = Modifier.fillMaxWidth()
        )

        Spacer(modifier = Modifier.height(8.dp))
        Text(text = "La veille instantanée remplace la veille classique du téléphone pour empêcher un écran de verrouillage trop fréquent. Évite d'utiliser le bouton ON du téléphone.")

        Spacer(modifier = Modifier.height(12.dp))
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // weight(1f) lets the long label wrap while the switch keeps its place at the end of
            // the row.
            Text(modifier = Modifier.weight(1f), text = "Continuer la musique à l’extinction de l’écran avec le bouton de l’appareil")
            Spacer(modifier = Modifier.width(8.dp))
            Switch(
                checked = parametresState.continueMusicOnScreenOff,
                onCheckedChange = { checked: Boolean ->
                    viewModel.setContinueMusicOnScreenOff(checked)
                }
            )
        }

        // --- Section: Mode démonstration ---

        Spacer(modifier = Modifier.height(24.dp))
        // Everything down to the end of this block is composed only in debug builds.
        if (modeDebug) {
            Text(
                text = "Mode Démonstration",
                style = MaterialTheme.typography.titleMedium.copy(fontWeight = FontWeight.Bold, textDecoration = TextDecoration.Underline)
            )
            Spacer(modifier = Modifier.height(8.dp))

            // This button only shows a snackbar and does not start any event itself.
            Button(
                onClick = {
                    scope.launch {
                        snackbarHostState.showSnackbar(
                            "Test accroche QINQO : lancer l'événement validé."
                        )
                    }
                },
                modifier = Modifier.fillMaxWidth()
            ) { Text("Test accroche QINQO") }


            Spacer(modifier = Modifier.height(8.dp))
            // The result is read in the click handler before the coroutine starts, so the message
            // reflects the state at tap time.
            Button(
                onClick = {
                    val result = viewModel.getLastQinqoEventResultIfAny()
                    scope.launch {
                        val message = when (result) {
                            is fr.talbetra.qinqo.modele.aides.QinqoEventResult.Success -> {
                                "Test accroche QINQO : succès (${result.source})"
                            }
                            is fr.talbetra.qinqo.modele.aides.QinqoEventResult.Skipped -> {
                                "Test accroche QINQO : ignoré (${result.reason})"
                            }
                            is fr.talbetra.qinqo.modele.aides.QinqoEventResult.Failed -> {
                                // Error names are joined with commas and no spaces.
                                val errors = result.errors.joinToString(",") { it.name }
                                "Test accroche QINQO : échec (${errors})"
                            }
                            // Null means no event result has been recorded yet.
                            null -> {
                                "Test accroche QINQO : aucun résultat disponible."
                            }
                        }

                        snackbarHostState.showSnackbar(message, withDismissAction = true)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
            ) { Text("Voir le dernier résultat QINQO") }

            // Same pattern for the result of the persistence step.
            Button(
                onClick = {
                    val result = viewModel.getLastQinqoEventPersistResultIfAny()
                    scope.launch {
                        val message = when (result) {
                            is fr.talbetra.qinqo.modele.aides.QinqoEventPersistResult.Success -> {
                                "Test accroche persistance : succès (${result.accroche})"
                            }
                            is fr.talbetra.qinqo.modele.aides.QinqoEventPersistResult.Skipped -> {
                                "Test accroche persistance : ignoré (${result.reason})"
                            }
                            is fr.talbetra.qinqo.modele.aides.QinqoEventPersistResult.Failed -> {
                                // Uses the throwable's message when it is not blank, otherwise its
                                // class's simple name, and "erreur inconnue" when there is no
                                // throwable.
                                val cause = result.throwable?.message?.takeIf { it.isNotBlank() }
                                    ?: result.throwable?.javaClass?.simpleName
                                    ?: "erreur inconnue"
                                "Test accroche persistance : échec (${cause})"
                            }
                            null -> {
                                "Test accroche persistance : aucun résultat disponible."
                            }
                        }

                        snackbarHostState.showSnackbar(message, withDismissAction = true)
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
            ) { Text("Voir le dernier résultat persistance QINQO") }

            Spacer(modifier = Modifier.height(8.dp))
            // The callback gives a success flag and a message. The snackbar prefixes the message
            // with OK or ERREUR and is launched in the screen scope.
            Button(
                onClick = {
                    viewModel.runFirebaseQinqoEventDiagnostic { success, message ->
                        scope.launch {
                            snackbarHostState.showSnackbar(
                                message = (if (success) "OK: " else "ERREUR: ") + message,
                                withDismissAction = true
                            )
                        }
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
            ) { Text("Test Firebase (users/profil/qinqoEvent)") }

            Spacer(modifier = Modifier.height(8.dp))
            // This screen shows no feedback for this call. The error-container colours set this
            // button apart from the other diagnostics.
            Button(
                onClick = {
                    viewModel.observeFirebaseConnectionOnce()
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(
                    containerColor = MaterialTheme.colorScheme.errorContainer,
                    contentColor = MaterialTheme.colorScheme.onErrorContainer
                )
            ) { Text("Test Firebase (realtime temporaire)") }

            Spacer(modifier = Modifier.height(8.dp))

            // Choix d'un scénario de démonstration
            var demoMenuExpanded by remember { mutableStateOf(false) }
            // Evaluated on each recomposition of this section. Its scenarios fill the menu below.
            val contexteScenario = getContexte(viewModel)
            // The read-only text field is the menu anchor. PrimaryNotEditable lets a tap on the
            // field toggle demoMenuExpanded through onExpandedChange.
            ExposedDropdownMenuBox(
                expanded = demoMenuExpanded,
                onExpandedChange = { demoMenuExpanded = it }
            ) {
                OutlinedTextField(
                    value = "Scénarios de démonstration",
                    onValueChange = { },
                    readOnly = true,
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = demoMenuExpanded) },
                    modifier = Modifier.menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable).fillMaxWidth()
                )
                DropdownMenu(
                    expanded = demoMenuExpanded,
                    onDismissRequest = { demoMenuExpanded = false }
                ) {
                    // Each click closes the menu first, then runs the scenario in a coroutine.
                    contexteScenario.scenarios.forEach { scenario ->
                        DropdownMenuItem(
                            text = { Text(scenario.nom) },
                            onClick = {
                                demoMenuExpanded = false
                                scope.launch {
                                    viewModel.lancerScenarioDemo(scenario)
                                    // Shown only after lancerScenarioDemo returns. If that call
                                    // throws, the coroutine ends and no confirmation appears.
                                    snackbarHostState.showSnackbar("Scénario lancé : ${scenario.nom}", withDismissAction = true)
                                }
                            }
                        )
                    }
                }
            }
        }

        // Empty space after the last control, so the column can scroll it clear of the bottom of
        // the screen.
        Spacer(modifier = Modifier.height(70.dp))

        // The dialog is declared inside the column, but AlertDialog draws in its own window, so
        // its position here does not change the layout.
        if (showTutorialPrivacyDialog.value) {
            // Dismissing by tapping outside or pressing back closes the dialog with no deletion
            // and no message, unlike the "Non" button.
            AlertDialog(
                onDismissRequest = { showTutorialPrivacyDialog.value = false },
                confirmButton = {
                    TextButton(
                        onClick = {
                            showTutorialPrivacyDialog.value = false
                            scope.launch {
                                // deleteTutorialsOnAccountLegacy returns a Result, and a failure
                                // counts as false. The snackbar appears only when deletion did not
                                // happen, and success stays silent.
                                val deleted = viewModel.deleteTutorialsOnAccountLegacy().getOrElse { false }
                                if (!deleted) {
                                    snackbarHostState.showSnackbar("Impossible de supprimer l'historique des tutoriels sur le compte.", withDismissAction = true)
                                }
                            }
                        }
                    ) {
                        Text("Oui, effacer l'historique")
                    }
                },
                modifier = Modifier.border(1.dp, LightWhiteBorder, RoundedCornerShape(12.dp)),
                dismissButton = {
                    TextButton(
                        onClick = {
                            showTutorialPrivacyDialog.value = false
                            scope.launch {
                                // An explicit refusal confirms with a snackbar that the history is
                                // kept.
                                snackbarHostState.showSnackbar("L'historique des tutoriels est conservé sur le compte.", withDismissAction = true)
                            }
                        }
                    ) {
                        Text("Non, conserver l'historique")
                    }
                },
                title = { Text("Historique des tutoriels") },
                text = { Text("Voulez-vous aussi effacer l'historique des tutoriels enregistré sur votre compte ?") },
                containerColor = MaterialTheme.colorScheme.surface,
                titleContentColor = MaterialTheme.colorScheme.onSurface,
                textContentColor = MaterialTheme.colorScheme.onSurface
            )
        }

    }
    }

}

package fr.talbetra.qinqo.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Slider
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipAnchorPosition
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.TutorialRegistry
import fr.talbetra.qinqo.ui.son.InfosMusiqueCourante
import kotlinx.coroutines.launch

/**
 * Timeout bounds in seconds: the same 10..1200 range the delay states below are clamped to.
 */
private const val MIN_TIMEOUT_SECONDS = 10.0f
private const val MAX_TIMEOUT_SECONDS = 1200.0f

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
    // Until the LiveData has emitted, a default EtatJoueur() is used, so every initial value read
    // below can first come from those defaults.
    val etatJoueur by viewModel.etatJoueur.observeAsState(EtatJoueur())
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()
    val scrollState = rememberScrollState()
    // Remembered so the header receives the same registry instance across recompositions.
    val tutorialRegistry = remember { TutorialRegistry() }

    val context = LocalContext.current
    /* Fichiers audio : volumes et vitesse */
    var volumeMusique = remember { mutableStateOf(etatJoueur.volumeMusique) }
    // These states are remembered without a key, so each keeps only its first value. The
    // LaunchedEffect blocks below copy later view-model values in. On the very first composition
    // these values may come from the default EtatJoueur() until the LiveData emits.
    var volumeVoix = remember { mutableStateOf(etatJoueur.volumeVoix) }
    var vitesseNarrateur = remember { mutableStateOf(etatJoueur.vitesseNarrateur) }

    /* Délai inactivité navigation + délai immobilité, bornés entre 10 et 1200 secondes */
    var delaiInactiviteSec = remember {
        // Clamped to 10..1200 seconds, both here and on every resync. A stored 5 shows as 10 and a
        // stored 3600 shows as 1200. The clamp only changes what is held locally; nothing here
        // writes the clamped value back.
        mutableStateOf(etatJoueur.inactivityDelaySeconds.coerceIn(10, 1200))
    }
    // Same 10..1200 second bounds as the inactivity delay, for example a stored 0 becomes 10.
    var delaiImmobiliteSec = remember {
        mutableStateOf(etatJoueur.immobilityDelaySeconds.coerceIn(10, 1200))
    }
    /* Délai immobilité dans les documents */
    var delaiDocumentImmobiliteSec = remember(etatJoueur.documentImmobilityDelaySeconds) {
        // Keyed on the stored value, so the state is rebuilt whenever the view model changes it.
        // Unlike the two delays above, it is not clamped.
        mutableStateOf(etatJoueur.documentImmobilityDelaySeconds)
    }
    /* Taille du texte dans les documents, en facteur multiplicatif */
    var tailleTexteDocuments = remember(etatJoueur.tailleTexteDocuments) {
        // Keyed like the line above and clamped to 0.5..2.5, so a stored 3.0 displays as 2.5 and a
        // stored 0.2 as 0.5. Each change is saved at once through setTailleTexteDocumentsPref, and
        // a change of the stored value rebuilds this state with the new clamped value.
        mutableStateOf(etatJoueur.tailleTexteDocuments.coerceIn(0.5f, 2.5f))
    }

    // Keyed on the stored value, so it runs only when that value changes. It then overwrites the
    // local slider position, even one the user is currently dragging.
    LaunchedEffect(etatJoueur.volumeMusique) {
        volumeMusique.value = etatJoueur.volumeMusique
    }
    LaunchedEffect(etatJoueur.volumeVoix) {
        volumeVoix.value = etatJoueur.volumeVoix
    }
    LaunchedEffect(etatJoueur.vitesseNarrateur) {
        vitesseNarrateur.value = etatJoueur.vitesseNarrateur
    }
    // The resync reapplies the same 10..1200 clamp as the initial value, so the two paths always
    // produce the same bounded number.
    LaunchedEffect(etatJoueur.inactivityDelaySeconds) {
        delaiInactiviteSec.value = etatJoueur.inactivityDelaySeconds.coerceIn(10, 1200)
    }
    LaunchedEffect(etatJoueur.immobilityDelaySeconds) {
        delaiImmobiliteSec.value = etatJoueur.immobilityDelaySeconds.coerceIn(10, 1200)
    }

    val compteurAppuis = remember { mutableStateOf(0) }
    val dernierAppuiMs = remember { mutableStateOf(0L) }
    val compteurAppuisBis = remember { mutableStateOf(0) }
    val dernierAppuiBisMs = remember { mutableStateOf(0L) }

    /* Pastille "en lecture" et titre de la piste de la bande-son : rafraîchis périodiquement */
    val demoActive = remember(etatJoueur) {
        // Demo mode counts as on only when the scenario entry "mode_demonstration" equals "true",
        // ignoring case. A missing entry or any other value gives false. The value is keyed on the
        // whole etatJoueur, so it is recomputed on every state change.
        etatJoueur.etatsScenario["mode_demonstration"]?.equals("true", ignoreCase = true) == true
    }
    var pisteEnLecture = remember { mutableStateOf<InfosMusiqueCourante?>(null) }
    // Polls the jukebox every 500 ms, so the track title refreshes about twice a second while demo
    // mode is on. The effect is keyed on demoActive. Turning demo off cancels the running loop
    // during its delay and relaunches the effect with false. That launch skips the loop and clears
    // the track to null, so no stale title stays on screen.
    LaunchedEffect(demoActive) {
        while (demoActive) {
            pisteEnLecture.value = viewModel.jukebox.getInfosMusiqueCourante()
            kotlinx.coroutines.delay(500)
        }
        pisteEnLecture.value = null
    }

    // The system-bar insets keep the header and content clear of the status and navigation bars.
    Box(modifier = Modifier.fillMaxSize().windowInsetsPadding(WindowInsets.Companion.systemBars)) {
        Column(modifier = Modifier.fillMaxSize()) {
            EnteteAccueil(viewModel, navController, tutorialRegistry)
            Scaffold(
                snackbarHost = {
                    SnackbarHost(snackbarHostState)
                },
                containerColor = Color.Companion.White
            ) { innerPadding ->
                val messageSuccesConnectePlayGames = stringResource(R.string.playgames_connecte)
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
                    Column(
                        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp)
                    ) {
                        Spacer(modifier = Modifier.Companion.height(8.dp))
                        Column(modifier = Modifier.padding(horizontal = 8.dp)) {
                            TitreSousLigneAccueil(
                                texte = stringResource(R.string.parametres_titre),
                                ligneFin = 56.dp
                            )
                            Spacer(modifier = Modifier.Companion.height(10.dp))
                        }
                        // Only this inner column scrolls; the header, page title and 8 dp top
                        // spacer above it stay fixed. Cards are separated by 10 dp.
                        Column(
                            modifier = Modifier.Companion.fillMaxSize()
                                .padding(horizontal = 8.dp, vertical = 10.dp)
                                .verticalScroll(scrollState),
                            verticalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            /* Narrateur : validation */
                            TuileNarrateurValidation(
                                validationNarrIdentification = etatJoueur.validationNarrIdentification,
                                onValidationChange = { onToggleValid(it) }
                            )
                            /*
                             * Volume musique */
                            Card(
                                modifier = Modifier.Companion.fillMaxWidth(),
                                shape = RoundedCornerShape(14.dp),
                                colors = CardDefaults.cardColors(containerColor = Color(0xFFFAF7FF))
                            ) {
                                Column {
                                    Row(
                                        modifier = Modifier.Companion.fillMaxWidth()
                                            .padding(horizontal = 16.dp, vertical = 6.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // weight(1f) lets the label take the remaining width,
                                        // which pushes the info icon to the end of the row.
                                        Text(
                                            stringResource(R.string.parametres_volume_musique_label),
                                            modifier = Modifier.Companion.weight(1f),
                                            color = Color(0xFF1F2937)
                                        )
                                        // The tooltip opens below the info icon, and its state is
                                        // remembered separately for each card.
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
                                            Icon(
                                                imageVector = Icons.Outlined.Info,
                                                contentDescription = stringResource(R.string.parametres_volume_musique_desc),
                                                tint = MauvePrincipal
                                            )
                                        }
                                    }
                                    // During a drag only local state changes. onVolumeMusic is
                                    // called once, when the drag or tap ends, with the final value
                                    // in 0..1.
                                    Slider(
                                        value = volumeMusique.value,
                                        onValueChange = { volumeMusique.value = it },
                                        onValueChangeFinished = {
                                            onVolumeMusic(volumeMusique.value)
                                        },
                                        valueRange = 0f..1f
                                    )
                                    if (demoActive) {
                                        // This value is null before the first poll returns and
                                        // whenever the polled value is null. In that case the
                                        // "none" string is shown in place of a title.
                                        val courante = pisteEnLecture.value
                                        Text(
                                            text = stringResource(
                                                R.string.demo_lecture_en_cours,
                                                courante?.titre ?: stringResource(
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
                                    // Same commit-on-release pattern as the music slider:
                                    // onVolumeVoix receives only the final value in 0..1.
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
                                    // between 0.1 and 150.
                                    Slider(
                                        value = vitesseNarrateur.value,
                                        onValueChange = { vitesseNarrateur.value = it; onSpeedNarr(it) },
                                        valueRange = 0.1f..150.0f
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
                                Row(
                                    modifier = Modifier.Companion.fillMaxWidth()
                                        .padding(16.dp),
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.SpaceBetween
                                ) {
                                    // Each change updates local state and is saved to the view
                                    // model straight away, with no release step. The displayed
                                    // text is rebuilt from the Float's toString. That always
                                    // writes a dot, for example 1.5 gives "1.5", which matches the
                                    // DOT separator passed below.
                                    Rangée(
                                        texte = stringResource(R.string.texte_taille_documents_label),
                                        valeur = tailleTexteDocuments.value,
                                        onValueChange = {
                                            tailleTexteDocuments.value = it
                                            viewModel.setTailleTexteDocumentsPref(it)
                                        },
                                        valeurLocale = normalizeDecimalInput(tailleTexteDocuments.value.toString()),
                                        contentDescription = stringResource(R.string.texte_taille_documents_info),
                                        modifier = Modifier.Companion.padding(16.dp),
                                        platformSettings = InputSettings(decimalSeparator = DecimalSeparator.DOT)
                                    )

                                }
                            }
                            // Adds 6 dp to the 10 dp spacing on each side, so the gap before the
                            // Play Games card is 26 dp (10 + 6 + 10).
                            Spacer(modifier = Modifier.Companion.height(6.dp))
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
                                    Button(
                                        onClick = {
                                            onConnectPlayGames()
                                            scope.launch {
                                                // The message was read with stringResource during
                                                // composition, because showSnackbar runs in a
                                                // coroutine where composable calls are not allowed.
                                                // It is shown right after onConnectPlayGames
                                                // returns, and nothing here waits for a result from
                                                // the connection. showSnackbar suspends, hence the
                                                // launch in the remembered scope. That scope is
                                                // cancelled when this screen leaves composition.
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
                                        // No description is given because the text label beside
                                        // the icon already names the action.
                                        Icon(
                                            imageVector = Icons.Outlined.VideogameAsset,
                                            contentDescription = null
                                        )
                                        Spacer(modifier = Modifier.Companion.width(8.dp))
                                        Text(stringResource(R.string.parametres_playgames_connecter))
                                    }
                                }
                            }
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
                                        // after setDemoMode is reflected in the observed state.
                                        Switch(
                                            checked = demoActive,
                                            onCheckedChange = { viewModel.setDemoMode(it) }
                                        )
                                    }
                                }
                            }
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
                                        // The switch follows
                                        // etatJoueur.ecranAccueilFinancierDesactive rather than
                                        // local state, so it flips only once the view model's
                                        // change is observed.
                                        Switch(
                                            checked = etatJoueur.ecranAccueilFinancierDesactive,
                                            onCheckedChange = { viewModel.setEcranAccueilFinancierDesactive(it) }
                                        )
                                    }
                                    Button(
                                        onClick = { -> onSkip() },
                                        modifier = Modifier.Companion.fillMaxWidth()
                                    ) {
                                        Text(
                                            stringResource(R.string.parametres_demarrer_mode_guide_btn),
                                            fontWeight = androidx.compose.ui.text.font.FontWeight.Companion.Bold
                                        )
                                    }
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

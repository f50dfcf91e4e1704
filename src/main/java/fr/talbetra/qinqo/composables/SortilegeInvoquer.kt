/*
 * Lets the player cast a spell either by speaking into the medallion or, unless locked, by typing
 * the formula, and both paths end in traiterTexteSortilege. For speech, demarrerEcoute builds a
 * fresh SpeechRecognizer whose SortilegeRecognitionListener shares the remembered state holders
 * (listening flags, spoken text, icon, burst counter). arreterEcoute stops it and releases it
 * later in a coroutine. traiterTexteSortilege tries, in order, the Disques rotatifs callback, the
 * Statue and Stèle brisée guessed formulas, then the nearest unconsumed spell sent to the scenario
 * reaction. The sortilegeEffect flag is reset before the reaction and read after it, and it
 * decides whether the success sound, the spell action and the sacrifice tutorial follow.
 */
package fr.talbetra.qinqo.composables

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import androidx.lifecycle.viewModelScope
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ReactionScenario
import fr.talbetra.qinqo.data.SortilegeDevineMatcher
import fr.talbetra.qinqo.data.Slot
import fr.talbetra.qinqo.data.model.Sortilege
import fr.talbetra.qinqo.getEtatScenarioBooleanNow
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import fr.talbetra.qinqo.ui.interactivite.TutorialHost
import fr.talbetra.qinqo.ui.interactivite.TutorialRegistry
import fr.talbetra.qinqo.ui.interactivite.tutorialAnchor
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.ui.theme.LightWhiteBorder
import fr.talbetra.qinqo.ui.theme.cornerRadiusBoutons
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Texte affiché pendant l'écoute, le même que la consigne de prononciation des sortilèges
private const val FORMULE_AVERTISSEMENT_PARLEZ = "Parlez, mais sachez en payer le prix."

/**
 * Formule devinée de la Statue : l'inverse de son inscription (« Quand le jour disparaît, alors cet
 * endroit est fermé »). Les mots doivent venir dans cet ordre.
 */
private val slotsStatue = listOf(
    Slot("jour", mots = setOf("jour", "soleil"), fuzzy = setOf("jour")),
    Slot("apparait", racines = setOf("appar", "revien", "leve"), fuzzy = setOf("apparait")),
    Slot("endroit", mots = setOf("endroit", "lieu"), fuzzy = setOf("endroit")),
    Slot("ouvert", racines = setOf("ouv"), fuzzy = setOf("ouvert")),
)

/**
 * Formule devinée de la Stèle brisée : l'au revoir qinqois (« Va et parle en paix ») qui fait
 * partir Gargapenca.
 */
private val slotsSteleBrisee = listOf(
    Slot("va", mots = setOf("va", "vas", "allez")),
    Slot("parle", racines = setOf("parl"), fuzzy = setOf("parle")),
    Slot("paix", mots = setOf("paix"), fuzzy = setOf("paix")),
)

/**
 * Écran (ou panneau d'un lieu) d'invocation d'un sortilège : dictée vocale par le médaillon, ou
 * écriture manuelle de la formule. La formule reconnue est envoyée à la réaction du lieu courant.
 * Aux Disques rotatifs, le texte dicté est rendu tel quel au lieu.
 */
@Composable
fun SortilegeInvoquer(
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    isPierresTournantes: Boolean = false,
    onIdeogrammesEntresPierresTournantes: ((String) -> Unit)? = null,
    // Appelé depuis un lieu : jamais de fond ni de bouton retour propres
    depuisLieu: Boolean = false,
    // Dictée seule : pas d'écriture manuelle
    locked: Boolean = false,
    // Donne le focus au champ de la formule en écriture manuelle
    focusBDog: Boolean = true,
    disableBack: Boolean = false,
    onFermer: (() -> Unit)? = null
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The default EtatJoueur() is what is read until the LiveData delivers a value, so tutorial
    // settings start from its defaults.
    val etatJoueur = viewModel.etatJoueur.observeAsState(EtatJoueur())
    // Lecture directe de l'effet du dernier sortilège, que la réaction pose de façon synchrone
    val sortilegeEffect = remember(viewModel) {
        // Each read goes straight to the LiveData instead of a snapshot. This lets
        // traiterTexteSortilege see, within the same call, the value the reaction has just set,
        // but reading it never schedules a recomposition.
        object : State<Boolean> {
            override val value: Boolean get() = viewModel.sortilegeEffect.value == true
        }
    }
    // Read once per composition from the current UI state; the place names are matched exactly, so
    // any other spelling turns both flags off.
    val nomLieu = viewModel.uiState.value.nomLieuCourant
    val isStatue = nomLieu == "Statue"
    val isDalleBrisee = nomLieu == "Stèle brisée"
    // Fond et bouton retour seulement sur l'écran sortileges_invoquer lui-même (pas dans un lieu)
    val ecranPropre = !depuisLieu && navController.currentScreen.value == Screen.sortileges_invoquer

    // The recognizer is held in state so that stopping, restarting and disposal all reach the same
    // instance that is currently listening.
    val recognizer = remember { mutableStateOf<SpeechRecognizer?>(null) }
    // These flags are shared by reference with the listener and the release helper, which update
    // them from their callbacks.
    val isListening = remember { mutableStateOf(false) }
    val isStarting = remember { mutableStateOf(false) }
    val isStopping = remember { mutableStateOf(false) }
    val hadFinalResult = remember { mutableStateOf(false) }
    val spokenText = remember { mutableStateOf("") }
    val icone = remember { mutableStateOf<Int?>(null) }
    // Incremented on each recognized spell; the icon block is keyed on it, so the burst animation
    // replays even when the same spell is cast twice.
    val burstKey = remember { mutableIntStateOf(0) }

    // Switches between the dictation controls and the typed-formula field; only the
    // dictation-confirmation dialog sets it back to false.
    var ecritureManuelle by remember { mutableStateOf(false) }
    var texteManuel by remember { mutableStateOf("") }
    var showPropositionManuelle by remember { mutableStateOf(false) }
    var showConfirmationDictee by remember { mutableStateOf(false) }
    val focusRequester = remember { FocusRequester() }
    val registry = remember { TutorialRegistry() }
    var tutorielVisible by remember { mutableStateOf(false) }

    // Le fond est tiré au hasard à l'ouverture de l'écran (pas dans un lieu)
    LaunchedEffect(Unit) {
        // A background is drawn only if none is set yet, so coming back to this screen keeps the
        // one chosen earlier.
        if (ecranPropre && viewModel.currentFondSortileges() == null) viewModel.setFondSortilegesRandom()
        // Computed once on entry; the comparison with true makes an unset scenario flag (null)
        // show the tutorial.
        tutorielVisible = etatJoueur.value.activerTutoriels &&
            getEtatScenarioBooleanNow("tuto_invoquer_sortilege_passer", viewModel) != true
    }

    // The holder itself is passed, not its current value, so disposal deals with whichever
    // recognizer is current when the composable leaves.
    DisposableEffect(Unit) { RecognizerDisposableEffect(recognizer) }

    // Without a speech recognition service, no recognizer is created and the manual-writing
    // proposal is shown instead.
    fun demarrerEcoute() {
        if (!SpeechRecognizer.isRecognitionAvailable(context)) {
            showPropositionManuelle = true
            return
        }
        // Any previous recognizer is destroyed before a new one is created, so at most one
        // instance is listening at a time.
        recognizer.value?.destroy()
        val nouveau = SpeechRecognizer.createSpeechRecognizer(context)
        recognizer.value = nouveau
        nouveau.setRecognitionListener(
            SortilegeRecognitionListener(
                FORMULE_AVERTISSEMENT_PARLEZ, hadFinalResult, spokenText, isStarting, isListening,
                viewModel, isStopping, isPierresTournantes, onIdeogrammesEntresPierresTournantes ?: {},
                isDalleBrisee, scope, isStatue, navController, icone, burstKey, etatJoueur, sortilegeEffect
            )
        )
        // Set before startListening so the medallion shows its active image right away, before the
        // listener reports that listening has begun.
        isStarting.value = true
        // Free-form recognition in French, because the spell formulas are matched against French
        // words.
        nouveau.startListening(Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, "fr-FR")
        })
    }

    // isStopping is raised before stopListening so the listener callbacks triggered by the stop
    // can tell a requested stop from one of its own.
    fun arreterEcoute() {
        isStopping.value = true
        recognizer.value?.stopListening()
        // The delayed release runs in the composition's scope, so leaving the screen cancels it;
        // disposal is then left to the DisposableEffect.
        scope.launch {
            releaseRecognizerAfterDelay(
                FORMULE_AVERTISSEMENT_PARLEZ, recognizer, isListening, isStarting, isStopping,
                hadFinalResult, spokenText
            )
        }
    }

    // Granting the permission starts listening at once; refusing it falls back to the
    // manual-writing proposal.
    val micPermissionLauncher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { accorde ->
        if (accorde) demarrerEcoute() else showPropositionManuelle = true
    }

    // Retour : l'écriture manuelle revient d'abord à la dictée
    BackHandler(enabled = !disableBack && ecritureManuelle) { showConfirmationDictee = true }

    // Children are drawn in order (background, content, back button, tutorial), so the tutorial
    // overlay sits above everything else.
    Box(modifier = Modifier.fillMaxSize()) {
        if (ecranPropre) {
            viewModel.currentFondSortileges()?.let { fond ->
                Image(
                    painter = painterResource(fond),
                    contentDescription = null,
                    modifier = Modifier.matchParentSize(),
                    contentScale = ContentScale.Crop
                )
            }
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // Icône du sortilège reconnu, rejouée à chaque reconnaissance
            icone.value?.let { res ->
                key(burstKey.intValue) {
                    // A new Animatable is created each time burstKey changes, because it is
                    // remembered inside key(). It starts at 0.5 scale and alpha and reaches 1 in
                    // 600 ms, so for example going from burstKey 2 to 3 restarts it from 0.5.
                    val burst = remember { Animatable(0.5f) }
                    LaunchedEffect(Unit) { burst.animateTo(1f, tween(600)) }
                    Image(
                        painter = painterResource(res),
                        contentDescription = null,
                        modifier = Modifier
                            .size(96.dp)
                            .graphicsLayer { scaleX = burst.value; scaleY = burst.value; alpha = burst.value }
                    )
                }
                Spacer(modifier = Modifier.height(12.dp))
            }

            if (!ecritureManuelle) {
                // Shows the text most recently heard or typed, or "??" after a failed cast.
                Text(
                    text = spokenText.value,
                    color = Color.White,
                    fontSize = 20.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(Color.Black.copy(alpha = 0.5f), RoundedCornerShape(8.dp))
                        .padding(12.dp)
                )
                Spacer(modifier = Modifier.height(16.dp))
                // Médaillon : un appui lance l'écoute, un second l'arrête
                Image(
                    painter = painterResource(
                        if (isListening.value || isStarting.value) R.drawable.sys_invoquer_sortilege_actif
                        else R.drawable.sys_invoquer_sortilege
                    ),
                    contentDescription = "Invoquer un sortilège",
                    modifier = Modifier
                        .size(140.dp)
                        .tutorialAnchor(SortilegeInvoquerTutorial.KEY_BOUTON, registry)
                        .clickable {
                            // A tap while listening or starting stops the capture. Otherwise it
                            // starts directly when RECORD_AUDIO is already granted, or asks for
                            // the permission first, and the launcher's callback then decides.
                            if (isListening.value || isStarting.value) {
                                arreterEcoute()
                            } else if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                                demarrerEcoute()
                            } else {
                                micPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                            }
                        }
                )
                Spacer(modifier = Modifier.height(16.dp))
                // In locked mode only dictation is offered, so the switch to manual writing is
                // hidden.
                if (!locked) {
                    Button(
                        onClick = { ecritureManuelle = true },
                        modifier = Modifier.border(1.dp, LightWhiteBorder, RoundedCornerShape(cornerRadiusBoutons)),
                        content = ComposableSingletonsSortilegeInvoquerKt.textePasserEcritureManuelle
                    )
                }
            } else {
                OutlinedTextField(
                    value = texteManuel,
                    onValueChange = { texteManuel = it },
                    placeholder = ComposableSingletonsSortilegeInvoquerKt.texteFormuleSortilege,
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(MaterialTheme.colorScheme.surface.copy(alpha = 0.8f), RoundedCornerShape(8.dp))
                        .focusRequester(focusRequester)
                )
                // Focus is requested once, when the field enters the composition, and only if
                // focusBDog allows it.
                if (focusBDog) {
                    LaunchedEffect(Unit) { focusRequester.requestFocus() }
                }
                Spacer(modifier = Modifier.height(12.dp))
                // Disabled for blank input; the typed text goes through the same treatment as
                // dictated text.
                Button(
                    onClick = {
                        traiterTexteSortilege(
                            viewModel, isPierresTournantes, onIdeogrammesEntresPierresTournantes ?: {},
                            isDalleBrisee, scope, isStatue, navController, spokenText, icone, burstKey,
                            etatJoueur, sortilegeEffect, texteManuel
                        )
                    },
                    enabled = texteManuel.isNotBlank(),
                    modifier = Modifier.border(1.dp, LightWhiteBorder, RoundedCornerShape(cornerRadiusBoutons)),
                    content = ComposableSingletonsSortilegeInvoquerKt.texteLancerSortilege
                )
                // Going back to dictation asks for confirmation first, because confirming clears
                // the typed formula.
                TextButton(
                    onClick = { showConfirmationDictee = true },
                    content = ComposableSingletonsSortilegeInvoquerKt.texteRepasserDicteeVocale
                )
                // The dictation text block is hidden in this branch, so a failed cast shows its
                // "??" here. Any new attempt first overwrites spokenText with the typed text,
                // which hides it again.
                if (spokenText.value == "??") {
                    Text(text = spokenText.value, color = Color.White, fontSize = 20.sp)
                }
            }

            // Only callers that supply onFermer get a close button; SortilegePanneau uses it to
            // return to the spell book.
            if (onFermer != null) {
                TextButton(onClick = onFermer, content = ComposableSingletonsSortilegeInvoquerKt.texteFermer)
            }
        }

        if (ecranPropre) {
            // The back button variant is chosen from the current background through
            // isRetourBlancForCurrentFond.
            BoutonRetour(
                viewModel.isRetourBlancForCurrentFond(),
                { navController.retour() },
                viewModel,
                "sortileges_invoquer",
                Modifier
                    .fillMaxSize()
                    .wrapContentSize(Alignment.TopStart)
            )
        }

        // The tutorial is hidden in manual mode, where the medallion it points at is not composed.
        // Closing it sets the scenario flag checked at startup, so it does not come back.
        TutorialHost(
            steps = SortilegeInvoquerTutorial.steps(),
            visible = tutorielVisible && !ecritureManuelle,
            viewModel = viewModel,
            registry = registry,
            onCloseThisTutorial = {
                tutorielVisible = false
                changerEtatScenario("tuto_invoquer_sortilege_passer", true, viewModel)
            },
            onDisableAllTutorials = {
                tutorielVisible = false
                viewModel.toggleTutorials(false)
            }
        )
    }

    // Dictée impossible (permission refusée ou reconnaissance absente) : proposer l'écriture
    if (showPropositionManuelle) {
        // In locked mode this dialog has no confirm button, and the player can only stay on
        // dictation.
        AlertDialog(
            onDismissRequest = { showPropositionManuelle = false },
            confirmButton = {
                if (!locked) {
                    Button(
                        onClick = { showPropositionManuelle = false; ecritureManuelle = true },
                        content = ComposableSingletonsSortilegeInvoquerKt.textePasserEcritureManuelle
                    )
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { showPropositionManuelle = false },
                    content = ComposableSingletonsSortilegeInvoquerKt.texteResterDicteeVocale
                )
            }
        )
    }

    if (showConfirmationDictee) {
        // Confirming goes back to dictation and clears the typed formula; declining keeps manual
        // mode unchanged.
        AlertDialog(
            onDismissRequest = { showConfirmationDictee = false },
            text = ComposableSingletonsSortilegeInvoquerKt.texteQuestionRepasserDicteeVocale,
            confirmButton = {
                TextButton(
                    onClick = { showConfirmationDictee = false; ecritureManuelle = false; texteManuel = "" },
                    content = ComposableSingletonsSortilegeInvoquerKt.texteOui
                )
            },
            dismissButton = {
                TextButton(
                    onClick = { showConfirmationDictee = false },
                    content = ComposableSingletonsSortilegeInvoquerKt.texteNon
                )
            }
        )
    }
}

/**
 * Traite la formule dictée ou écrite : aux Disques rotatifs elle va au lieu ; sinon la formule
 * devinée de la Statue ou de la Stèle brisée, puis le sortilège le plus proche, envoyé à la
 * réaction du lieu courant. Rien de reconnu : bruit d'échec et « ?? ».
 */
fun traiterTexteSortilege(
    viewModel: QinqoViewModel,
    isPierresTournantes: Boolean,
    onIdeogrammesPierresTournantes: (String) -> Unit,
    isDallesBrisees: Boolean,
    coroutineScope: CoroutineScope,
    isStatue: Boolean,
    navController: QinqoNavController,
    spokenTextDelegate: MutableState<String>,
    iconeDelegate: MutableState<Int?>,
    burstKeyDelegate: MutableIntState,
    etatJoueurDelegate: State<EtatJoueur>,
    sortilegeEffectDelegate: State<Boolean>,
    texte: String
) {
    // Set before any routing, so the player first sees what was understood, even if it is replaced
    // by "??" below.
    spokenTextDelegate.value = texte
    // At the Disques rotatifs the raw text goes to the place's callback. There is no matching, no
    // sound and no effect reset.
    if (isPierresTournantes) {
        onIdeogrammesPierresTournantes(texte)
        return
    }
    // The reset makes the flag read at the end reflect only this invocation, not one left over
    // from an earlier one.
    viewModel.resetSortilegeEffect()

    // Formules devinées des lieux, que reactionContextuelle ne connaît pas
    if (isStatue && SortilegeDevineMatcher.matchSpellOrdered(texte, slotsStatue).ok) {
        // A guessed formula succeeds without going through the spell list or reagirEvenement, so
        // the effect, the sound and the scenario step are all triggered here.
        viewModel.setSortilegeEffect(true)
        viewModel.jukebox.jouerBruit(R.raw.sortilege_effet1)
        ReactionScenario().ouvrirStatueJustin(viewModel, navController, true)
        return
    }
    // The Stèle brisée slots must also appear in their declared order: va, parle, paix.
    if (isDallesBrisees && SortilegeDevineMatcher.matchSpellOrdered(texte, slotsSteleBrisee).ok) {
        viewModel.setSortilegeEffect(true)
        viewModel.jukebox.jouerBruit(R.raw.sortilege_effet1)
        ReactionScenario().steleBriseeSucces(viewModel, navController, true)
        return
    }

    // Un sortilège à usage unique déjà consommé ne se lance plus
    val sortilege = Sortilege.trouverSortilegeProche(texte)
        ?.takeIf { !viewModel.isSortilegeUsageUniqueConsomme(it.nom) }
    // Null when no spell is close enough or when the closest one is single-use and already
    // consumed; both cases give the failure sound and "??".
    if (sortilege == null) {
        viewModel.jukebox.jouerBruit(R.raw.echec_sort)
        spokenTextDelegate.value = "??"
        return
    }

    // The icon and the burst counter are updated before the reaction, so the icon plays even when
    // the place then rejects the spell.
    iconeDelegate.value = sortilege.icone
    burstKeyDelegate.intValue++
    ReactionScenario().reagirEvenement(
        nomEntite = sortilege.nom,
        objetAssocie = sortilege,
        contexte = "SORTILEGE_INVOQUE",
        viewModel = viewModel,
        navController = navController
    )
    // Effet obtenu : son du sortilège, puis le coût invocatoire (douleur et tutoriel)
    if (sortilegeEffectDelegate.value) {
        // This branch is reached only when the reaction turned the effect back on after the reset
        // above; otherwise the icon is shown but no success sound or action follows.
        viewModel.jukebox.jouerBruit(sortilege.sonReussite)
        sortilege.actionSiSucces(viewModel, navController)
        // Launched in viewModelScope rather than the composition's scope, so the tutorial still
        // runs if the reaction navigates away and disposes this screen.
        viewModel.viewModelScope.launch { triggerSacrificeTutorial(sortilege, viewModel, etatJoueurDelegate) }
    }
}

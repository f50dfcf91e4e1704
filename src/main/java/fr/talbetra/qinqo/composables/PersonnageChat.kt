/*
 * Builds the chat screen for one character: a background with a mood image on top, the character's
 * reply bubble, a growing input field with speech dictation, send, next-bubble and history
 * buttons, a symbol picker for the seer character, and two first-run tutorial overlays. Most
 * conversation state lives in the ChatSession returned by viewModel.getSession. The screen binds
 * that session's MutableState fields through delegated locals, so session updates recompose the
 * screen and local edits go back into the session. Remembered local state covers speech
 * recognition, input auto-grow and tutorial visibility. Sending goes through session.sendMessage,
 * and the next-bubble icon then drives the flow: tapping it advances the dialogue, and when it
 * clears, the history tutorial may appear. Below the screen sit small state accessors, dictation,
 * sending and tutorial helpers, a connectivity check and the symbol picker dialog.
 */
package fr.talbetra.qinqo.composables

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import android.view.WindowManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBars
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.core.content.ContextCompat
import coil.ImageLoader
import coil.compose.AsyncImage
import coil.decode.GifDecoder
import coil.request.ImageRequest
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.audio.SpeechManager
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.data.ChatSession
import fr.talbetra.qinqo.data.MessagePersonnage
import fr.talbetra.qinqo.data.OpenAIService
import fr.talbetra.qinqo.data.QinqoChatText
import fr.talbetra.qinqo.data.QinqoEditorVisualTransformation
import fr.talbetra.qinqo.data.model.Personnage
import fr.talbetra.qinqo.data.model.QinqoSymbolRules
import fr.talbetra.qinqo.data.model.Symbole
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import fr.talbetra.qinqo.ui.interactivite.StatLogger
import fr.talbetra.qinqo.ui.interactivite.TutorialHost
import fr.talbetra.qinqo.ui.interactivite.TutorialRegistry
import fr.talbetra.qinqo.ui.interactivite.UiState
import fr.talbetra.qinqo.ui.interactivite.tutorialAnchor
import fr.talbetra.qinqo.ui.theme.OffWhite
import fr.talbetra.qinqo.ui.theme.getActivity
import fr.talbetra.qinqo.ui.theme.setOrientationPortrait
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Composes the full chat screen for one character. The character supplies the images, the ambience
 * and whether seer-only extras appear. viewModel provides player state, the session and the
 * jukebox. navController handles the history screen and back navigation. In the code shown,
 * openAIService is only passed on to getSession, which uses it for the session's replies.
 */
@Composable
fun PersonnageChat(
    personnage: Personnage,
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    openAIService: OpenAIService
) {
    // Shared by the symbol picker's insert callback, which requests focus on the input field and
    // shows the keyboard after inserting a character.
    val focusRequester = remember { FocusRequester() }
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    // Converts the screen height to pixels so it can be compared with the measured input area
    // height. For example, 800 dp at density 2.5 gives 2000 px.
    val screenHeightPx = with(density) { configuration.screenHeightDp.dp.toPx() }
    // Height of the input area, used to cap the response bubble
    var inputHeightPx by remember { mutableStateOf(0) }
    // Scroll state for the reply bubble, used once its content grows past the height cap computed
    // below.
    val responseScrollState = rememberScrollState()
    val uiState = viewModel.uiState
    val activity = getActivity()
    // Falls back to a default EtatJoueur until the LiveData emits its first value, so the reads
    // below never see null.
    val etatJoueur by viewModel.etatJoueur.observeAsState(EtatJoueur())
    // rememberSaveable keeps the memos overlay open or closed across configuration changes.
    var showMemos by rememberSaveable { mutableStateOf(false) }
    // A character counts as the seer when either its code or its display name matches, so either
    // field alone is enough.
    val isVoyante = personnage.code == "VOYANTE" || personnage.nom == "Voyante"
    // Keyed on the character code, so opening a different character starts with the picker closed.
    var showSymbolPicker by rememberSaveable(personnage.code) { mutableStateOf(false) }
    // Builds the picker's contents: keeps only collectable symbols, removes repeated characters
    // (the first occurrence wins), then sorts by dictionary order. It is recomputed only when the
    // known-symbols list changes. Removing repeats also keeps the picker grid's per-character keys
    // unique.
    val symbolesCollectables = remember(etatJoueur.symboblesConnus) {
        etatJoueur.symboblesConnus
            .filter { QinqoSymbolRules.isCollectable(it.caractere) }
            .distinctBy { it.caractere }
            .sortedBy { it.ordreDansDico }
    }
    // One registry is shared by the tutorialAnchor modifiers and the TutorialHost overlays, so
    // each host can locate the anchored next-bubble and history buttons.
    val tutorialRegistry = remember { TutorialRegistry() }
    // A tutorial counts as passed only when its scenario entry equals "true", ignoring case. A
    // missing key or any other value means it has not been passed. Both flags are recomputed
    // whenever the player state object changes.
    val tutoProchaineBullePasse = remember(etatJoueur) {
        etatJoueur.etatsScenario["tuto_personnage_prochaine_bulle_passe"]?.equals("true", ignoreCase = true) == true
    }
    val tutoHistoriquePasse = remember(etatJoueur) {
        etatJoueur.etatsScenario["tuto_personnage_historique_passe"]?.equals("true", ignoreCase = true) == true
    }
    // These flags are keyed on the character name, so each character screen starts with both
    // tutorial overlays hidden.
    var showTutoProchaineBulle by rememberSaveable(personnage.nom) { mutableStateOf(false) }
    var showTutoHistorique by rememberSaveable(personnage.nom) { mutableStateOf(false) }
    // Set when the next-bubble tutorial completes. It keeps the history tutorial waiting until the
    // current dialogue ends, which shows up as nextBubbleIcon becoming null.
    var attendreFinDialoguePourTutoHistorique by rememberSaveable(personnage.nom) { mutableStateOf(false) }

    // Looked up on every recomposition. The delegated locals below read and write this session's
    // states, so changes the session makes while generating reach the screen, and edits made here
    // reach the session.
    val session = viewModel.getSession(personnage, openAIService, navController)

    // Restarts when the character or the player state changes. For the seer it pushes the current
    // player state into the session again, so the session works from up-to-date player data.
    LaunchedEffect(personnage.nom, etatJoueur) {
        if (isVoyante) {
            session.injecterEtatJoueurPourVoyante()
        }
    }

    // Runs once per character. It records the character as current in the UI state, locks the
    // activity to portrait, turns off the session's auto-advance and logs one view statistic.
    LaunchedEffect(personnage.nom) {
        viewModel.uiState.value.personnageCourant = personnage
        activity?.setOrientationPortrait()
        session.autoAdvanceMode.value = false
        StatLogger.log("personnage/vu", personnage.nom, 1)
    }

    // Writable delegate: assigning inputText replaces the session's TextFieldValue, including its
    // selection.
    var inputText by session.inputText
    val isGenerating by session.isGenerating
    val pendingResponses = session.pendingResponses
    val sendButtonIcon by session.sendButtonIcon
    val startSending by session.startSending
    var nextBubbleIcon by session.nextBubbleIcon
    val currentResponse by session.currentResponse
    val premierMessageAffiche by session.isPremierMessageAffiche
    var generationEnded by session.generationEnded
    val originalInputText by session.originalInputText
    // isListening is true while the recognizer is running. dictationActive is set together with it
    // and cleared together with it on stop, error and final results. Editing the text also clears
    // dictationActive once listening has stopped. The tap handler on the input box requires both
    // to be false.
    var isListening by remember { mutableStateOf(false) }
    val currentHumeurRes by session.currentHumeurRes
    // Snapshot taken when dictation starts: the text before and after the selection, and the
    // selection bounds. Recognized speech replaces the selected range while the surrounding text
    // stays fixed.
    var textBeforeSpeech by remember { mutableStateOf("") }
    var textAfterSpeech by remember { mutableStateOf("") }
    var speechStart by remember { mutableStateOf(0) }
    var speechEnd by remember { mutableStateOf(0) }
    var dictationActive by remember { mutableStateOf(false) }
    val isForcedDialogue by session.isForcedDialogue
    val isForcedInputLocked by session.isForcedInputLocked
    val forcedFlashTick by session.forcedFlashTick
    val pendingForcedScript by session.pendingForcedScript

    // During forced dialogue, shows the next-bubble drawable whenever no icon is set, so the
    // player always has a way to advance the forced script.
    LaunchedEffect(isForcedDialogue, nextBubbleIcon) {
        if (isForcedDialogue && nextBubbleIcon == null) {
            nextBubbleIcon = R.drawable.sys_bulle_suivante
        }
    }

    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val scope = rememberCoroutineScope()
    var keepListening by remember { mutableStateOf(false) }
    // An AtomicBoolean rather than Compose state, because the recognizer callbacks read it to
    // decide whether to restart. Setting it makes the next final result end dictation instead of
    // starting another listening round.
    val stopRequested = remember { AtomicBoolean(false) }
    var speechRecognizer by remember { mutableStateOf<SpeechRecognizer?>(null) }
    var restartJob by remember { mutableStateOf<Job?>(null) }
    // Number of text lines the input field is sized for. It starts at 3, then follows the text
    // layout, clamped between 1 and 15, unless auto-grow is locked.
    var visibleLines by remember { mutableStateOf(3) }
    // Average line height measured from the last text layout. It stays null until the first
    // layout, and linesToHeightDp uses an 18 sp fallback until then.
    var lineHeightPx by remember { mutableStateOf<Float?>(null) }
    val inputScrollState = rememberScrollState()
    // After a send, auto-grow is locked so the input keeps its height while the reply plays out.
    // typedSinceLock records whether the player edited while the next-bubble icon was showing,
    // which is the condition for unlocking later.
    var autoGrowLocked by remember { mutableStateOf(false) }
    var typedSinceLock by remember { mutableStateOf(false) }

    // Converts a line count to a height using the measured line height, or 18 sp before any
    // measurement. For example, 3 lines of 50 px at density 2.5 gives 150 px, which is 60 dp.
    @Composable
    fun linesToHeightDp(lines: Int): Dp {
        val localDensity = LocalDensity.current
        val hauteurLigne = lineHeightPx ?: with(localDensity) { 18.sp.toPx() }
        return with(localDensity) { (hauteurLigne * lines).toDp() }
    }

    // A character without ambience gives an empty list, which makes the jukebox effect change
    // nothing on entry.
    val ambiance = personnage.ambiance ?: emptyList()
    // The ambience follows the character. It replaces the current one and the previous one is
    // handed back when the screen leaves.
    DisposableEffect(personnage) {
        // Keyed on the character object, so moving to another character restores the previous
        // ambience before the new one is applied.
        disposableJukeboxEffect(ambiance, viewModel.uiState, viewModel, this)
    }

    // Checks connectivity once on entry and shows the no-connection scenario message if the device
    // is offline. The send button checks again before each send.
    LaunchedEffect(Unit) {
        if (!context.isInternetAvailable()) {
            signalerPasInternet(viewModel)
        }
    }

    // Decides whether to show the next-bubble tutorial. Any change of a key cancels the pending
    // delay and re-evaluates. The 300 ms wait means an icon that appears only briefly does not
    // open the tutorial. The second check reads the delegated states, so it sees their values
    // after the wait.
    LaunchedEffect(
        nextBubbleIcon,
        isForcedDialogue,
        pendingForcedScript,
        etatJoueur.activerTutoriels,
        tutoProchaineBullePasse
    ) {
        // Shows only when tutorials are enabled, this one is not yet passed, no forced dialogue is
        // running or pending, and the icon is the plain next-bubble drawable. The in-progress
        // generation drawable does not count.
        val doitAfficher = etatJoueur.activerTutoriels &&
            !tutoProchaineBullePasse &&
            !isForcedDialogue &&
            pendingForcedScript == null &&
            nextBubbleIcon == R.drawable.sys_bulle_suivante
        // When the conditions fail, an overlay that is already showing is hidden as well, not just
        // left alone.
        if (!doitAfficher) {
            showTutoProchaineBulle = false
            return@LaunchedEffect
        }
        delay(300L)
        // Conditions are checked again after the delay
        if (etatJoueur.activerTutoriels &&
            !tutoProchaineBullePasse &&
            !isForcedDialogue &&
            pendingForcedScript == null &&
            nextBubbleIcon == R.drawable.sys_bulle_suivante
        ) {
            showTutoProchaineBulle = true
        }
    }

    // Same pattern for the history tutorial. It waits for the flag set by the end of the
    // next-bubble tutorial and for the dialogue to end, which shows up as nextBubbleIcon becoming
    // null.
    LaunchedEffect(
        nextBubbleIcon,
        isForcedDialogue,
        pendingForcedScript,
        etatJoueur.activerTutoriels,
        tutoHistoriquePasse,
        attendreFinDialoguePourTutoHistorique
    ) {
        // nextBubbleIcon being null means no reply remains to be shown. Together with the armed
        // flag, this is the point where the history button becomes the next thing to learn.
        val doitAfficher = etatJoueur.activerTutoriels &&
            attendreFinDialoguePourTutoHistorique &&
            !tutoHistoriquePasse &&
            !isForcedDialogue &&
            pendingForcedScript == null &&
            nextBubbleIcon == null
        if (!doitAfficher) {
            showTutoHistorique = false
            return@LaunchedEffect
        }
        delay(300L)
        // Conditions are checked again after the delay
        if (etatJoueur.activerTutoriels &&
            attendreFinDialoguePourTutoHistorique &&
            !tutoHistoriquePasse &&
            !isForcedDialogue &&
            pendingForcedScript == null &&
            nextBubbleIcon == null
        ) {
            showTutoHistorique = true
        }
    }

    // Unlocks auto-grow once the reply sequence has ended, but only if the player edited while the
    // next-bubble icon was showing. typedSinceLock is set only by edits made while the icon is
    // non-null, so edits made after the icon clears do not count toward unlocking.
    LaunchedEffect(nextBubbleIcon) {
        if (autoGrowLocked && nextBubbleIcon == null && typedSinceLock) {
            autoGrowLocked = false
        }
    }

    // Stops dictation. stopRequested is set first so that a final result arriving at the same time
    // does not start a new round. Any queued restart is cancelled, and the recognizer is stopped
    // but kept, so the next start reuses it.
    fun arreterEcoute() {
        stopRequested.set(true)
        keepListening = false
        restartJob?.cancel()
        restartJob = null
        speechRecognizer?.stopListening()
        isListening = false
        dictationActive = false
    }

    // When the screen leaves composition, it stops dictation and destroys the recognizer. The
    // reference is cleared so it is never used after being destroyed.
    DisposableEffect(Unit) {
        onDispose {
            arreterEcoute()
            speechRecognizer?.destroy()
            speechRecognizer = null
        }
    }

    // Background of the input box. It briefly turns off-white to draw attention during forced
    // dialogue.
    var inputBgColor by remember { mutableStateOf(Color.White) }

    // Each change of the session's flash tick during forced dialogue shows OffWhite for one
    // second, then white again. Outside forced dialogue the box is simply reset to white.
    LaunchedEffect(forcedFlashTick) {
        if (!isForcedDialogue) {
            inputBgColor = Color.White
        } else {
            inputBgColor = OffWhite
            delay(1000L)
            inputBgColor = Color.White
        }
    }

    // Starts dictation in a coroutine. It splits the text around the current selection. For
    // example, with "abcdef" and 2..4 selected, the text before is "ab" and the text after is
    // "ef". If recognition is unavailable it returns before changing any listening flag. The
    // recognizer is created once and reused, and its intent asks for free-form language and
    // partial results.
    fun demarrerEcoute() {
        scope.launch {
            val current = inputText
            speechStart = current.selection.min
            speechEnd = current.selection.max
            textBeforeSpeech = current.text.substring(0, speechStart)
            textAfterSpeech = current.text.substring(speechEnd)
            stopRequested.set(false)
            if (!SpeechRecognizer.isRecognitionAvailable(context)) {
                return@launch
            }
            val recognizer = speechRecognizer
                ?: SpeechRecognizer.createSpeechRecognizer(context).also { speechRecognizer = it }
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
            }
            // Each start installs a fresh listener, so its callbacks capture the intent and
            // recognizer of this particular start.
            recognizer.setRecognitionListener(object : RecognitionListener {
                override fun onReadyForSpeech(params: Bundle?) {}
                override fun onBeginningOfSpeech() {}
                override fun onRmsChanged(rmsdB: Float) {}
                override fun onBufferReceived(buffer: ByteArray?) {}
                override fun onEndOfSpeech() {}
                override fun onEvent(eventType: Int, params: Bundle?) {}

                // Partial results replace only the middle part and put the cursor after it. With
                // "ab" before, "ef" after and the partial result "xy", the field becomes "abxyef"
                // with the cursor at 4. A missing result list leaves the text unchanged.
                override fun onPartialResults(partialResults: Bundle?) {
                    val texte = partialResults
                        ?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                        ?.firstOrNull() ?: return
                    inputText = TextFieldValue(
                        textBeforeSpeech + texte + textAfterSpeech,
                        TextRange(speechStart + texte.length)
                    )
                }

                // The final result is folded into the text before the cursor, so the next
                // listening round inserts after it. For example, "ab" plus "xy" becomes "abxy"
                // with speechStart at 4. A missing result counts as empty text.
                override fun onResults(results: Bundle?) {
                    val texte = results
                        ?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                        ?.firstOrNull().orEmpty()
                    textBeforeSpeech += texte
                    speechStart = textBeforeSpeech.length
                    inputText = TextFieldValue(textBeforeSpeech + textAfterSpeech, TextRange(speechStart))
                    // Continuous dictation: while the user has not stopped, each final result
                    // starts a new listening round in a new job, which arreterEcoute can cancel.
                    if (keepListening && !stopRequested.get()) {
                        restartJob = scope.launch { recognizer.startListening(intent) }
                    } else {
                        isListening = false
                        dictationActive = false
                    }
                }

                // Any recognizer error ends dictation with no retry. The user has to tap the
                // microphone again.
                override fun onError(error: Int) {
                    keepListening = false
                    isListening = false
                    dictationActive = false
                }
            })
            // The flags are raised before startListening so the microphone icon and the input's
            // tap guard reflect dictation right away.
            keepListening = true
            isListening = true
            dictationActive = true
            recognizer.startListening(intent)
        }
    }

    // Called after the permission prompt. A grant starts dictation immediately, and a refusal
    // leaves everything unchanged.
    val micPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            demarrerEcoute()
        }
    }

    // Background layer: the character's backdrop is anchored at the top center, and the current
    // mood image is drawn over it. Both are cropped to fill the screen.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.Black)
    ) {
        Image(
            painter = painterResource(personnage.imageFond),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            alignment = Alignment.TopCenter,
            contentScale = ContentScale.Crop
        )
        Image(
            painter = painterResource(currentHumeurRes),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop
        )
    }

    // Foreground layer kept inside the system bars. It holds the reply bubble, the input box and
    // all buttons.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.systemBars)
            .consumeWindowInsets(WindowInsets.ime)
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
            // The reply bubble exists only while the session has non-empty current response text.
            if (currentResponse.isNotEmpty()) {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 40.dp, top = 80.dp, end = 130.dp, bottom = 10.dp),
                    contentAlignment = Alignment.TopEnd
                ) {
                    Column(
                        modifier = Modifier.padding(top = 10.dp),
                        horizontalAlignment = Alignment.End
                    ) {
                        Box(modifier = Modifier.padding(end = 10.dp)) {
                            // Caps the bubble height at the screen height minus the input area
                            // minus 150 dp, with a floor of 100 px. For example, 2000 px - 400 px
                            // - 375 px (150 dp at density 2.5) gives 1225 px. Longer replies
                            // scroll inside the bubble.
                            val maxBubbleHeightPx = (screenHeightPx - inputHeightPx - with(density) { 150.dp.toPx() })
                                .coerceAtLeast(100f)
                            Box(
                                modifier = Modifier
                                    .widthIn(min = 150.dp)
                                    .heightIn(max = with(density) { maxBubbleHeightPx.toDp() })
                                    .border(3.dp, Color.Black, RoundedCornerShape(16.dp))
                                    .background(Color.White.copy(alpha = 1f), RoundedCornerShape(16.dp))
                                    .padding(8.dp)
                                    .verticalScroll(responseScrollState),
                                contentAlignment = Alignment.Center
                            ) {
                                // The reply is cleaned by cleanMessage first, then stripped of
                                // tags, then rendered into styled protocol text.
                                Text(
                                    text = QinqoChatText.renderProtocolText(
                                        session.nettoyerTags(session.cleanMessage(currentResponse))
                                    ),
                                    modifier = Modifier.padding(10.dp),
                                    fontSize = 14.sp,
                                    textAlign = TextAlign.Center
                                )
                            }
                            // Tail image placed over the bubble's top-right corner. Its negative
                            // offset pulls it outside the bubble's bounds.
                            Image(
                                painter = painterResource(R.drawable.sys_haut_de_bulle),
                                contentDescription = null,
                                modifier = Modifier
                                    .width(91.dp)
                                    .height(60.dp)
                                    .align(Alignment.TopEnd)
                                    .offset(x = -30.dp, y = -35.dp)
                            )
                        }
                    }
                }
            }
        }

        // Shared by both button rows so the icons line up at the same size and height above the
        // input.
        val iconSize = 32.dp
        val iconOffsetY = -32.dp

        // Input area pinned to the bottom and lifted above the keyboard. Its measured height feeds
        // the bubble height cap above.
        Box(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .imePadding()
                .padding(horizontal = 16.dp, vertical = 8.dp)
                .onGloballyPositioned { coordinates ->
                    inputHeightPx = coordinates.size.height
                }
        ) {
            Column(
                modifier = Modifier.padding(bottom = 1.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier
                        .background(inputBgColor, RoundedCornerShape(16.dp))
                        .border(3.dp, Color.Black, RoundedCornerShape(16.dp))
                        .padding(8.dp)
                        .pointerInput(Unit) {
                            // Watches every touch-down on the Initial pass without consuming it,
                            // so the text field still gets the touch. After a generation has ended
                            // and when no dictation is running, the first touch clears
                            // generationEnded and, if the field is empty, puts back the player's
                            // original input with the cursor at the end.
                            awaitEachGesture {
                                awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                                if (generationEnded && !isListening && !dictationActive) {
                                    generationEnded = false
                                    if (inputText.text.isEmpty() && originalInputText.isNotEmpty()) {
                                        inputText = TextFieldValue(
                                            originalInputText,
                                            TextRange(originalInputText.length)
                                        )
                                    }
                                }
                            }
                        }
                ) {
                    // Above this many lines the field stops growing and scrolls instead.
                    val maxVisibleLines = 15
                    // Edits are dropped during forced dialogue or while the session locks input.
                    // The height follows visibleLines up to 15, and vertical scroll is added only
                    // at that limit. The seer's input uses the Qinqo editor transformation. The
                    // two focus listeners only log.
                    BasicTextField(
                        value = inputText,
                        onValueChange = { newValue ->
                            if (!isForcedDialogue && !isForcedInputLocked) {
                                if (dictationActive && !isListening) {
                                    dictationActive = false
                                }
                                if (autoGrowLocked && nextBubbleIcon != null) {
                                    typedSinceLock = true
                                }
                                inputText = newValue
                            }
                        },
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(10.dp)
                            .height(linesToHeightDp(minOf(visibleLines, maxVisibleLines)))
                            .then(
                                if (visibleLines >= maxVisibleLines) Modifier.verticalScroll(inputScrollState)
                                else Modifier
                            )
                            .focusRequester(focusRequester)
                            .onFocusChanged { focusState ->
                                Log.d("PersonnageChat", "focus=${focusState.isFocused} listening=$isListening")
                            }
                            .onFocusChanged { focusState ->
                                Log.d("PersonnageChat", "hasFocus=${focusState.hasFocus} listening=$isListening")
                            },
                        readOnly = isForcedDialogue,
                        textStyle = TextStyle(color = Color.Black, fontSize = 18.sp),
                        maxLines = Int.MAX_VALUE,
                        minLines = 1,
                        visualTransformation = if (isVoyante) QinqoEditorVisualTransformation
                        else VisualTransformation.None,
                        onTextLayout = { layout ->
                            if (layout.lineCount > 0) {
                                // Average line height is the layout height divided by the line
                                // count. For example, 150 px over 3 lines gives 50 px. A layout
                                // with zero lines keeps the previous measurement.
                                lineHeightPx = layout.size.height.toFloat() / layout.lineCount
                            }
                            if (!autoGrowLocked) {
                                // Clamped to 1..15, so empty text still reserves one line and 20
                                // lines show 15. It is skipped while locked, so the field keeps
                                // its size after a send.
                                visibleLines = layout.lineCount.coerceIn(1, maxVisibleLines)
                            }
                        }
                    )
                }
                // Tail image under the input box, raised slightly so it overlaps the box's bottom
                // edge.
                Image(
                    painter = painterResource(R.drawable.sys_bas_de_bulle),
                    contentDescription = null,
                    modifier = Modifier
                        .width(91.dp)
                        .height(60.dp)
                        .offset(y = -15.dp)
                )
            }
        }

        // Microphone and send buttons. Both are removed during forced dialogue, when the player
        // cannot type.
        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 24.dp, bottom = 40.dp)
                .offset(y = iconOffsetY)
        ) {
            if (!isForcedDialogue) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Microphone toggle. It stops when listening. Otherwise it starts directly if
                    // RECORD_AUDIO is already granted, or asks for it and starts from the launcher
                    // callback once granted.
                    IconButton(onClick = {
                        if (isListening) {
                            arreterEcoute()
                        } else if (ContextCompat.checkSelfPermission(
                                context,
                                Manifest.permission.RECORD_AUDIO
                            ) == PackageManager.PERMISSION_GRANTED
                        ) {
                            demarrerEcoute()
                        } else {
                            micPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                        }
                    }) {
                        // The microphone is drawn half transparent when idle and fully opaque
                        // while listening.
                        Image(
                            painter = painterResource(R.drawable.sys_micro),
                            contentDescription = null,
                            modifier = Modifier
                                .size(iconSize)
                                .alpha(if (isListening) 1f else 0.5f)
                        )
                    }
                    Spacer(modifier = Modifier.width(16.dp))
                    // Send stops any dictation first. It sends only when no generation is running
                    // and the text is not blank. When offline it shows the no-connection message
                    // instead. A successful send hides the keyboard, locks auto-grow, resets
                    // typedSinceLock and scrolls the input back to the top.
                    IconButton(onClick = {
                        if (isListening) {
                            arreterEcoute()
                        }
                        if (!isGenerating && inputText.text.isNotBlank()) {
                            if (!context.isInternetAvailable()) {
                                signalerPasInternet(viewModel)
                            } else {
                                focusManager.clearFocus()
                                keyboardController?.hide()
                                session.sendMessage(etatJoueur.activerNarration, etatJoueur.vitesseNarrateur)
                                autoGrowLocked = true
                                typedSinceLock = false
                                scope.launch { inputScrollState.scrollTo(0) }
                            }
                        }
                    }) {
                        // The icon comes from the session, so it can change with the session's
                        // sending state.
                        Image(
                            painter = painterResource(sendButtonIcon),
                            contentDescription = null,
                            modifier = Modifier.size(iconSize)
                        )
                    }
                }
            }
        }

        // Next-bubble button, shown whenever the session sets an icon. It is the anchor for the
        // next-bubble tutorial, and taps are disabled while the icon is the generation-in-progress
        // drawable.
        if (nextBubbleIcon != null) {
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .absoluteOffset((-16).dp, 150.dp)
                    .tutorialAnchor("personnage_chat_prochaine_bulle", tutorialRegistry)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        enabled = nextBubbleIcon != R.drawable.sys_generation_conversation_encours
                    ) {
                        // Forced scripts move forward through forcedNext. Normal dialogue shows
                        // the next queued reply, using the player's narration settings.
                        if (isForcedDialogue) session.forcedNext() else session.afficherMessageSuivant(etatJoueur.activerNarration, etatJoueur.vitesseNarrateur)
                    },
                contentAlignment = Alignment.Center
            ) {
                val bubbleContext = LocalContext.current
                // Plays the current icon as an animated GIF.
                GifBubble(bubbleContext, nextBubbleIcon!!)
            }
        }

        // The history and dictionary row is hidden while forced dialogue is running or pending,
        // which keeps the player on the script.
        if (!isForcedDialogue && pendingForcedScript == null) {
            Row(
                modifier = Modifier
                    .align(Alignment.BottomStart)
                    .padding(start = 35.dp, bottom = 40.dp)
                    .offset(y = iconOffsetY - 8.dp),
                horizontalArrangement = Arrangement.spacedBy(16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .size(iconSize)
                        .tutorialAnchor("personnage_chat_historique", tutorialRegistry)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) {
                            // Records the current character before navigating, so the history
                            // screen finds it in the UI state.
                            viewModel.uiState.value.personnageCourant = personnage
                            navController.allerA(Screen.personnage_historique(personnage.nom))
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = painterResource(R.drawable.sys_historique_conversation),
                        contentDescription = "Historique de la conversation",
                        modifier = Modifier.size(iconSize)
                    )
                }
                // The dictionary button exists only for the seer. It opens the symbol picker.
                if (isVoyante) {
                    Box(
                        modifier = Modifier
                            .size(iconSize)
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) {
                                showSymbolPicker = true
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Image(
                            painter = painterResource(R.drawable.sys_dictionnaire),
                            contentDescription = "Dictionnaire qinqois",
                            modifier = Modifier.size(iconSize)
                        )
                    }
                }
            }
        }

        // Memos overlay. It is opened by the memo button of BoutonRetour below and closes through
        // its own callback.
        if (showMemos) {
            MemosOverlay(viewModel, navController) {
                showMemos = false
            }
        }

        // On selection, the chosen character replaces the current selection and the cursor goes
        // right after it. For example, "abc" with 1..2 selected and 'X' chosen becomes "aXc" with
        // the cursor at 2. The picker then closes, focus returns to the input and the keyboard is
        // shown.
        if (showSymbolPicker && isVoyante) {
            QinqoSymbolPickerDialog(
                symbolesCollectables,
                etatJoueur.activerValidateurTraduction,
                { showSymbolPicker = false },
                { caractere ->
                    val valeur = inputText
                    val debut = valeur.selection.min
                    val texte = valeur.text.replaceRange(debut, valeur.selection.max, caractere.toString())
                    inputText = TextFieldValue(texte, TextRange(debut + 1))
                    showSymbolPicker = false
                    if (isVoyante) {
                        focusRequester.requestFocus()
                        keyboardController?.show()
                    }
                }
            )
        }

        // Back navigation is ignored while forced dialogue is running or pending. The memo button
        // opens the memos overlay.
        BoutonRetour(
            false,
            {
                if (!isForcedDialogue && pendingForcedScript == null) {
                    navController.retour()
                }
            },
            viewModel,
            "personnage/${personnage.nom}",
            isMemoButton = true
        ) {
            showMemos = true
        }

        // The first callback marks the next-bubble tutorial as passed and arms the history
        // tutorial for the end of the dialogue. The second marks both tutorials passed and clears
        // every tutorial flag.
        if (showTutoProchaineBulle) {
            TutorialHost(
                PersonnageChatTutorial.prochaineBulleSteps(),
                true,
                viewModel,
                tutorialRegistry,
                {
                    // Writes a copy of the scenario map, or of a new empty map if there is no
                    // player state yet, with the flag added. The existing entries stay unchanged.
                    viewModel.modifierMoi(
                        etatsScenario = (viewModel.etatJoueur.value?.etatsScenario ?: mutableMapOf())
                            .toMutableMap()
                            .apply { this["tuto_personnage_prochaine_bulle_passe"] = "true" }
                    )
                    attendreFinDialoguePourTutoHistorique = true
                    showTutoProchaineBulle = false
                },
                {
                    viewModel.modifierMoi(
                        etatsScenario = (viewModel.etatJoueur.value?.etatsScenario ?: mutableMapOf())
                            .toMutableMap()
                            .apply {
                                this["tuto_personnage_prochaine_bulle_passe"] = "true"
                                this["tuto_personnage_historique_passe"] = "true"
                            }
                    )
                    showTutoProchaineBulle = false
                    showTutoHistorique = false
                    attendreFinDialoguePourTutoHistorique = false
                }
            )
        }

        // The history tutorial's first callback marks only itself passed and disarms the wait
        // flag. The second marks both tutorials passed, the same way the next-bubble host does.
        if (showTutoHistorique) {
            TutorialHost(
                PersonnageChatTutorial.historiqueSteps(),
                true,
                viewModel,
                tutorialRegistry,
                {
                    viewModel.modifierMoi(
                        etatsScenario = (viewModel.etatJoueur.value?.etatsScenario ?: mutableMapOf())
                            .toMutableMap()
                            .apply { this["tuto_personnage_historique_passe"] = "true" }
                    )
                    attendreFinDialoguePourTutoHistorique = false
                    showTutoHistorique = false
                },
                {
                    viewModel.modifierMoi(
                        etatsScenario = (viewModel.etatJoueur.value?.etatsScenario ?: mutableMapOf())
                            .toMutableMap()
                            .apply {
                                this["tuto_personnage_prochaine_bulle_passe"] = "true"
                                this["tuto_personnage_historique_passe"] = "true"
                            }
                    )
                    showTutoProchaineBulle = false
                    showTutoHistorique = false
                    attendreFinDialoguePourTutoHistorique = false
                }
            )
        }
    }
}

/**
 * Small accessors and setters for remembered state. Each read returns state.value and each write
 * assigns it. They keep the helper functions below independent of property delegation.
 */
private fun readCount(state: MutableState<Int>): Int = state.value

private fun writeCount(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun initFlag(): MutableState<Boolean> = mutableStateOf(false)

private fun readFlag(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlag2(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag2(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun initFlag2(): MutableState<Boolean> = mutableStateOf(false)

private fun initFlag3(): MutableState<Boolean> = mutableStateOf(false)

private fun readFlag3(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag3(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun initFlag4(): MutableState<Boolean> = mutableStateOf(false)

private fun readFlag4(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag4(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlag5(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag5(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun initFlag5(): MutableState<Boolean> = mutableStateOf(false)

/**
 * Returns the whole TextFieldValue, so callers get the text together with its selection.
 */
private fun readSelection(state: MutableState<TextFieldValue>): TextFieldValue = state.value

private fun readFlag6(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag6(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readCount2(state: MutableState<Int>): Int = state.value

private fun writeCount2(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readFlag7(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag7(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readNullableCount(state: MutableState<Int?>): Int? = state.value

private fun readText(state: MutableState<String>): String = state.value

private fun readFlag8(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag8(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readFlag9(state: MutableState<Boolean>): Boolean = state.value

private fun writeFlag9(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readText2(state: MutableState<String>): String = state.value

private fun readListening(state: MutableState<Boolean>): Boolean = state.value

private fun writeListening(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readCurrentHumeurRes(state: MutableState<Int>): Int = state.value

private fun readTextBeforeSpeech(state: MutableState<String>): String = state.value

private fun readTextAfterSpeech(state: MutableState<String>): String = state.value

private fun readSpeechStart(state: MutableState<Int>): Int = state.value

private fun writeSpeechStart(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readSpeechEnd(state: MutableState<Int>): Int = state.value

private fun writeSpeechEnd(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readDictationActive(state: MutableState<Boolean>): Boolean = state.value

private fun writeDictationActive(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readForcedDialogue(state: MutableState<Boolean>): Boolean = state.value

private fun readForcedInputLocked(state: MutableState<Boolean>): Boolean = state.value

private fun readForcedFlashTick(state: MutableState<Int>): Int = state.value

private fun readMessages(state: MutableState<List<MessagePersonnage>>): List<MessagePersonnage> = state.value

private fun readStarting(state: MutableState<Boolean>): Boolean = state.value

private fun writeStarting(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readJob(state: MutableState<Job?>): Job? = state.value

private fun isDictating(state: MutableState<Boolean>): Boolean = state.value

private fun isGenerating(state: MutableState<Boolean>): Boolean = state.value

private fun isBulleAffichee(state: MutableState<Boolean>): Boolean = state.value

/**
 * Reads the player state that a helper received as a State, so the helper sees its current value
 * when called.
 */
private fun etatJoueur(state: State<EtatJoueur>): EtatJoueur = state.value

/**
 * Returns the first waiting choice, or null when the list is empty. onRetour treats null as "no
 * choice pending".
 */
private fun choixEnAttente(state: MutableState<List<MessagePersonnage>>): MessagePersonnage? = state.value.firstOrNull()

private fun sendIconRes(state: MutableState<Int>): Int = state.value

private fun setEnvoiEnCours(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setBulleAttente(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setEtapeTutoriel(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun setHistoriqueVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setPersonnageMenuVisible(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setTutoSuivant(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setTutoBulle(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setTutoHistorique(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun writeJob(state: MutableState<Job?>, value: Job?) {
    state.value = value
}

/**
 * Speech intent that, unlike the one built inline for dictation, also requests the device's
 * default locale and at most three alternative results.
 */
internal fun recognizerIntent(): android.content.Intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
    putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
    putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
    putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
    putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3)
}

private fun readRecognizer(state: MutableState<SpeechRecognizer?>): SpeechRecognizer? = state.value

private fun readVisibleLines(state: MutableState<Int>): Int = state.value

private fun writeVisibleLines(state: MutableState<Int>, value: Int) {
    state.value = value
}

private fun readFloat(state: MutableState<Float?>): Float? = state.value

private fun readAutoGrowLocked(state: MutableState<Boolean>): Boolean = state.value

private fun writeAutoGrowLocked(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun readTypedSinceLock(state: MutableState<Boolean>): Boolean = state.value

private fun writeTypedSinceLock(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

/**
 * Inserts a symbol only when clavierQinqoisActif is true. Otherwise nothing changes. The selection
 * bounds are ordered and clamped to the text, so a reversed or stale selection still works: with
 * "abc" and selection 5..1, the range becomes 1..3. The symbol is converted to its editor
 * character, and the cursor goes right after it.
 */
private fun insererSymboleQinqois(
    clavierQinqoisActif: Boolean,
    focusQinqo: FocusRequester,
    kbdController: SoftwareKeyboardController?,
    textFieldValue: MutableState<TextFieldValue>,
    clavierQinqoisPerso: MutableState<Boolean>,
    symbole: Char
) {
        if (clavierQinqoisActif) {
            val live = textFieldValue.value
            val a0 = minOf(live.selection.start, live.selection.end).coerceIn(0, live.text.length)
            val b0 = maxOf(live.selection.start, live.selection.end).coerceIn(0, live.text.length)
            val editor = QinqoChatText.toEditorChar(symbole).toString()
            val nouveau = live.text.replaceRange(a0, b0, editor).toString()
            textFieldValue.value = TextFieldValue(
                text = nouveau,
                selection = TextRange(a0 + 1)
            )
            // After inserting, it clears the given flag, puts focus back on the input and shows
            // the keyboard so typing can continue.
            clavierQinqoisPerso.value = false
            focusQinqo.requestFocus()
            kbdController?.show()
        }
    }

private fun disposableJukeboxEffect(
    ambianceRequised: List<String>,
    etatActuel: MutableState<UiState>,
    qinqoViewModel: QinqoViewModel,
    scope: DisposableEffectScope
): DisposableEffectResult {

        // With an empty list, nothing is saved or replaced and the music keeps playing as it was.
        if (ambianceRequised.isNotEmpty()) {
            // Sauvegarde des musiques d'ambiance actuelles
            etatActuel.value.personnageAmbianceAvant =
                qinqoViewModel.jukebox.getAmbianceActuelle()
            // Remplacer les musiques d'ambiance temporairement
            qinqoViewModel.jukebox.remplacerMusiquesAmbiancesParIds(ambianceRequised)
            // Relancer la musique
            qinqoViewModel.jukebox.changerMusique(qinqoViewModel, true)
        }
        // The dispose callback is registered even when no ambiance was requested. It reads
        // etatActuel.value at dispose time, not the state captured when the effect started, and
        // puts the saved ambiance back.
        return PersonnageChatHistoriqueAmbianceDisposable(
                ambianceRequised,
                etatActuel,
                qinqoViewModel
            )
    }

/**
 * Height for a given number of lines plus one extra line. It uses the measured line height or a
 * 22.5 px fallback, which does not scale with density. For example, with no measurement and
 * maxLines 3, it gives 22.5 × 4 = 90 px, which is 45 dp at density 2.
 */
@Composable
private fun linesToHeightDp(lines: MutableState<Float?>, maxLines: Int): Dp {
        val density = LocalDensity.current
        val fallbackPx = 15f * 1.5f // hauteur de ligne par défaut tant qu'aucune mesure n'est connue
        val totalPx = (lines.value ?: fallbackPx) * (maxLines + 1)
        return with(density) { totalPx.toDp() }
    }

/** Sauvegarde la sélection courante ainsi que le texte avant et après, pour la dictée. */
fun snapshotSelectionForDictation(
    textFieldValue: MutableState<TextFieldValue>,
    debut: MutableState<Int>,
    fin: MutableState<Int>,
    avant: MutableState<String>,
    apres: MutableState<String>
) {
    // Same split as in demarrerEcoute. With "hello" and 1..3 selected, it stores 1 and 3, "h"
    // before and "lo" after. Selection bounds are used as they are, so they must lie within the
    // text.
    debut.value = textFieldValue.value.selection.min
    fin.value = textFieldValue.value.selection.max
    val tout = textFieldValue.value.text
    avant.value = tout.substring(0, debut.value)
    apres.value = tout.substring(fin.value)
}

/** Annule le job en cours, désactive la voix IME et remet à zéro les indicateurs de dictée. */
fun finishDictationAudioBlock(
    qinqoViewModel: QinqoViewModel,
    ab: AtomicBoolean,
    countDownJob: MutableState<Job?>,
    dnDAvant: MutableState<Boolean>,
    ttsAvant: MutableState<Boolean>
) {
    // The order matters: the countdown job is cancelled and cleared before voice input is switched
    // off in SpeechManager and the jukebox is told. Then both flags and the AtomicBoolean are
    // reset to false.
    readJob(countDownJob)?.cancel()
    writeJob(countDownJob, null)
    SpeechManager.setImeVoiceActive(false)
    qinqoViewModel.jukebox.onImeVoiceActiveChanged(false)
    writeListening(dnDAvant, false)
    writeStarting(ttsAvant, false)
    ab.set(false)
}

/**
 * Microphone icon that turns red while dictating and black otherwise.
 */
@Composable
private fun micIcon(
    size: Dp,
    micActif: MutableState<Boolean>
) {
    Icon(
        painter = painterResource(R.drawable.sys_micro),
        contentDescription = "Microphone",
        modifier = Modifier.size(size),
        tint = if (isDictating(micActif)) Color.Red else Color.Black
    )
}

/**
 * Send-or-stop action. When offline it only shows the message and returns, leaving dictation
 * running. Otherwise it stops dictation if active. When idle it sends, sets the sending flag,
 * clears the waiting bubble, moves the tutorial to step 3, scrolls the message list to the bottom
 * and drops focus and keyboard. During a generation the same call stops it instead.
 */
private fun envoyerMessage(
    context: Context,
    model: QinqoViewModel,
    session: ChatSession,
    scope: CoroutineScope,
    focusManager: FocusManager,
    keyboardController: SoftwareKeyboardController?,
    isDictating: MutableState<Boolean>,
    dictationJob: MutableState<Job?>,
    speechRecognizer: MutableState<SpeechRecognizer?>,
    shouldDictate: AtomicBoolean,
    wasDictating: MutableState<Boolean>,
    isGenerating: MutableState<Boolean>,
    etatJoueur: State<EtatJoueur>,
    envoiEnCours: MutableState<Boolean>,
    bulleAttente: MutableState<Boolean>,
    etapeTutoriel: MutableState<Int>,
    listeMessagesScrollState: ScrollState
) {
    if (!context.isInternetAvailable()) {
        signalerPasInternet(model)
        return
    }
    if (isDictating(isDictating)) stopDictation(
        dictationJob,
        speechRecognizer,
        model, shouldDictate,
        isDictating,
        wasDictating
    )
    if (!isGenerating(isGenerating)) {
        session.sendMessage(
            etatJoueur(etatJoueur).activerNarration,
            etatJoueur(etatJoueur).vitesseNarrateur
        )
        setEnvoiEnCours(envoiEnCours, true)
        setBulleAttente(bulleAttente, false)
        setEtapeTutoriel(etapeTutoriel, 3)
        scope.launch { listeMessagesScrollState.animateScrollTo(listeMessagesScrollState.maxValue) }
        focusManager.clearFocus(force = true)
        keyboardController?.hide()
    } else {
        session.stopGeneration()
    }
}

/**
 * Send icon drawn with its original colors, because the tint is unspecified. Its drawable comes
 * from the given state.
 */
@Composable
private fun sendIcon(
    size: Dp,
    iconState: MutableState<Int>
) {
    Icon(
        painter = painterResource(sendIconRes(iconState)),
        contentDescription = "Envoyer",
        modifier = Modifier.size(size),
        tint = Color.Unspecified
    )
}

/**
 * Same branching as the next-bubble tap: a true flag advances the forced script, and false shows
 * the next reply using the player's narration settings.
 */
private fun afficherSuivant(
    session: ChatSession,
    isBulleAffichee: MutableState<Boolean>,
    etatJoueur: State<EtatJoueur>
) {
    if (isBulleAffichee(isBulleAffichee)) {
        session.forcedNext()
    } else {
        session.afficherMessageSuivant(
            etatJoueur(etatJoueur).activerNarration,
            etatJoueur(etatJoueur).vitesseNarrateur
        )
    }
}

/**
 * Plays the screen-change click and passes navigation to the character's history as the sound's
 * callback.
 */
private fun onPersonnageClick(model: QinqoViewModel, controller: QinqoNavController, personnage: Personnage) {
    model.jukebox.jouerBruit(R.raw.clic_changement_ecran) {
        controller.allerA(
            Screen.personnage_historique(personnage.nom)
        )
    }
}

/**
 * The open and close helpers only toggle their visibility state.
 */
private fun ouvrirHistorique(isHistoriqueVisibles: MutableState<Boolean>) {
    setHistoriqueVisible(isHistoriqueVisibles, true)
}

private fun fermerMenuPersonnage(isPersonnageMenuVisible: MutableState<Boolean>) {
    setPersonnageMenuVisible(isPersonnageMenuVisible, false)
}

private fun fermerHistorique(isHistoriqueVisibles: MutableState<Boolean>) {
    setHistoriqueVisible(isHistoriqueVisibles, false)
}

/**
 * The translation validator setting is passed as the flag that enables insertion, so symbols are
 * inserted only while it is on.
 */
private fun onSymboleChoisi(activerValidateurTraduction: Boolean, focusRequester: FocusRequester, keyboardController: SoftwareKeyboardController, inputText: MutableState<TextFieldValue>, showSpellCheck: MutableState<Boolean>, it: Char) {
    insererSymboleQinqois(activerValidateurTraduction, focusRequester, keyboardController, inputText, showSpellCheck, it)
}

/**
 * Leaves only when no bubble is showing and no choice is waiting. In every other case it raises an
 * ALERTE scenario message and stays on the screen.
 */
private fun onRetour(
    model: QinqoViewModel,
    controller: QinqoNavController,
    bulleAffichee: MutableState<Boolean>,
    choix: MutableState<List<MessagePersonnage>>
) {
    if (!isBulleAffichee(bulleAffichee) && choixEnAttente(choix) == null) {
        controller.retour()
    } else {
        // securise la fin d'une convo
        model.triggerScenario(
            "ALERTE",
            "Je dois d'abord finir cette conversation avant d'aller voir ailleurs."
        )
    }
}

private fun ouvrirMenuPersonnage(
    isPersonnageMenuVisible: MutableState<Boolean>
) {
    setPersonnageMenuVisible(isPersonnageMenuVisible, true)
}

/**
 * Records the next-bubble tutorial as passed, then switches the overlay flags from the bubble
 * tutorial to the following one.
 */
private fun tutoPersonnageSuivant(
    model: QinqoViewModel,
    showTutoSuivant: MutableState<Boolean>,
    showTutoBulle: MutableState<Boolean>
) {
    changerEtatScenario(
        "tuto_personnage_prochaine_bulle_passe",
        true,
        model
    )
    setTutoSuivant(showTutoSuivant, true)
    setTutoBulle(showTutoBulle, false)
}

/**
 * Ends tutorials for the whole app through toggleTutorials(false), not just for this screen, and
 * hides all three overlays.
 */
private fun terminerTutoBulle(model: QinqoViewModel,
                              showTutoBulle: MutableState<Boolean>,
                              showTutoHistorique: MutableState<Boolean>,
                              showTutoSuivant: MutableState<Boolean>) {
    model.toggleTutorials(false)
    setTutoBulle(showTutoBulle, false)
    setTutoHistorique(showTutoHistorique, false)
    setTutoSuivant(showTutoSuivant, false)
}

/**
 * Records the history tutorial as passed and hides both the follow-up and history overlays.
 */
private fun tutoPersonnageHistorique(
    model: QinqoViewModel,
    showTutoSuivant: MutableState<Boolean>,
    showTutoHistorique: MutableState<Boolean>,
) {
    changerEtatScenario(
        "tuto_personnage_historique_passe",
        true,
        model
    )
    setTutoSuivant(showTutoSuivant, false)
    setTutoHistorique(showTutoHistorique, false)
}

/**
 * Same effect as terminerTutoBulle: tutorials are turned off globally and every overlay flag is
 * cleared.
 */
private fun terminerTutoHistorique(
    model: QinqoViewModel,
    showTutoBulle: MutableState<Boolean>,
    showTutoHistorique: MutableState<Boolean>,
    showTutoSuivant: MutableState<Boolean>
) {
    model.toggleTutorials(false)
    setTutoBulle(showTutoBulle, false)
    setTutoHistorique(showTutoHistorique, false)
    setTutoSuivant(showTutoSuivant, false)
}

// animation gif bulle
@Composable
fun GifBubble(context: android.content.Context, resId: Int) {
    // A new ImageLoader with GIF decoding is built each time this composes. The 48 dp image then
    // loads the drawable resource through it.
    val imageLoader = ImageLoader.Builder(context)
        .components {
            add(GifDecoder.Factory())
        }
        .build()

    AsyncImage(
        model = ImageRequest.Builder(context)
            .data(resId)
            .build(),
        contentDescription = "GIF",
        imageLoader = imageLoader,
        modifier = Modifier.size(48.dp)
    )
}


// internet
fun android.content.Context.isInternetAvailable(): Boolean {
    // Online means the active network exists and reports both internet capability and validation.
    // No active network or no capabilities gives false.
    val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
    val network = cm.activeNetwork ?: return false
    val caps = cm.getNetworkCapabilities(network) ?: return false
    return caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
            caps.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_VALIDATED)
}

/**
 * Shows the no-connection message and title through the TUTO scenario channel.
 */
fun signalerPasInternet(viewModel: QinqoViewModel) {
    viewModel.triggerScenario(
        "TUTO",
        "Un puissant sortilège semble interférer avec cet endroit ! Réactive le wifi ou les data pour pouvoir dialoguer avec le personnage.",
        "Wifi non connecté",
    )
}

@Composable
private fun QinqoSymbolPickerDialog(
    symboles: List<Symbole>,
    activerValidateurTraduction: Boolean,
    onDismiss: () -> Unit,
    onSymbolSelected: (Char) -> Unit
) {
    // Tapping outside the dialog or pressing back calls onDismiss, like the close button inside
    // it.
    Dialog(onDismissRequest = onDismiss) {
        symbolPickerContent(
            symbolesDisponibles = symboles,
            actif = activerValidateurTraduction,
            onInsert = onSymbolSelected,
            onDismiss = onDismiss
        )
    }
}

// Contenu du sélecteur de symboles et petits accesseurs d'état de l'écran de discussion.
@Composable
private fun symbolPickerContent(
    symbolesDisponibles: List<Symbole>,
    actif: Boolean,
    onInsert: (Char) -> Unit,
    onDismiss: () -> Unit,
) {
    // White rounded card containing an instruction line, the symbol grid or an empty-state
    // message, and a close button.
    Box(
        Modifier
            .fillMaxWidth()
            .background(Color.White, RoundedCornerShape(18.dp))
            .border(2.dp, Color.Black, RoundedCornerShape(18.dp))
            .padding(16.dp),
    ) {
        Column {
            Text(
                "Choisis un symbole à insérer dans ta question.",
                fontSize = 14.sp,
                color = Color.DarkGray,
            )
            Spacer(Modifier.height(16.dp))
            // Shown when the player has no collectable symbol yet. There is then no grid to pick
            // from.
            if (symbolesDisponibles.isEmpty()) {
                Text(
                    "Tu n’as encore collecté aucun symbole.",
                    fontSize = 15.sp,
                    color = Color.Black,
                    modifier = Modifier.padding(vertical = 24.dp),
                )
            } else {
                // Cells are at least 54 dp wide, and the grid is capped at 360 dp before it
                // scrolls. Item keys come from the character code, so the list must not repeat a
                // character, which the screen's deduplication ensures.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(54.dp),
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 360.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Chaque symbole est identifié par le code de son caractère
                    items(symbolesDisponibles.size, key = { i -> symbolesDisponibles[i].caractere.code }) { i ->
                        SymboleGridItem(symbolesDisponibles, i, actif) { symbole -> onInsert(symbole.caractere) }
                    }
                }
            }
            Spacer(Modifier.height(12.dp))
            // The close button can always dismiss the picker.
            TextButton(onClick = onDismiss, modifier = Modifier.align(Alignment.End), content = ComposableSingletonsPersonnageChat.texteFermerNoir)
        }
    }
}

// --- private helpers: éléments qui ne reviennent qu'à cet écran ---

private fun readEtatJoueur(state: State<EtatJoueur>): EtatJoueur = state.value

/**
 * The receiver is the new value and the state is the argument, the reverse of the setters below.
 */
private fun TextFieldValue.setTextFieldValue(state: MutableState<TextFieldValue>) {
    state.value = this
}

/**
 * Receiver-style setters: each assigns the given value to the receiving state.
 */
private fun MutableState<Int?>.setIntegerState(value: Int?) {
    this.value = value
}

private fun MutableState<String?>.setQuestionText(value: String) {
    this.value = value
}

private fun MutableState<String?>.setAnswerText(value: String) {
    this.value = value
}

private fun MutableState<String?>.setNameText(value: String?) {
    this.value = value
}

private fun MutableState<String?>.setHintText(value: String?) {
    this.value = value
}

private fun MutableState<Job?>.setJobState(value: Job?) {
    this.value = value
}

private fun MutableState<SpeechRecognizer?>.setRecognizer(value: SpeechRecognizer?) {
    this.value = value
}

private fun MutableState<Float?>.setFloatState(value: Float?) {
    this.value = value
}

package fr.talbetra.qinqo.composables

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.data.OpenAIService
import fr.talbetra.qinqo.data.QinqoChatText
import fr.talbetra.qinqo.data.QinqoEditorVisualTransformation
import fr.talbetra.qinqo.data.model.Personnage
import fr.talbetra.qinqo.data.model.QinqoSymbolRules
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.StatLogger
import fr.talbetra.qinqo.ui.interactivite.TutorialHost
import fr.talbetra.qinqo.ui.interactivite.TutorialRegistry
import fr.talbetra.qinqo.ui.interactivite.tutorialAnchor
import fr.talbetra.qinqo.ui.theme.OffWhite
import fr.talbetra.qinqo.ui.theme.getActivity
import fr.talbetra.qinqo.ui.theme.setOrientationPortrait
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun PersonnageChat(
    personnage: Personnage,
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    openAIService: OpenAIService
) {
    val focusRequester = remember { FocusRequester() }
    val context = LocalContext.current
    val density = LocalDensity.current
    val configuration = LocalConfiguration.current
    val screenHeightPx = with(density) { configuration.screenHeightDp.dp.toPx() }
    // Height of the input area, used to cap the response bubble
    var inputHeightPx by remember { mutableStateOf(0) }
    val responseScrollState = rememberScrollState()
    val uiState = viewModel.uiState
    val activity = getActivity()
    val etatJoueur by viewModel.etatJoueur.observeAsState(EtatJoueur())
    var showMemos by rememberSaveable { mutableStateOf(false) }
    // The Voyante is recognised either by code or by name.
    val isVoyante = personnage.code == "VOYANTE" || personnage.nom == "Voyante"
    // Keyed by the character code, so the picker closes when the character changes.
    var showSymbolPicker by rememberSaveable(personnage.code) { mutableStateOf(false) }
    // Keeps one entry per character, the first one found, ordered by its dictionary order.
    val symbolesCollectables = remember(etatJoueur.symboblesConnus) {
        etatJoueur.symboblesConnus
            .filter { QinqoSymbolRules.isCollectable(it.caractere) }
            .distinctBy { it.caractere }
            .sortedBy { it.ordreDansDico }
    }
    val tutorialRegistry = remember { TutorialRegistry() }
    // A missing flag counts as not done; the value is compared to "true" ignoring case.
    val tutoProchaineBullePasse = remember(etatJoueur) {
        etatJoueur.etatsScenario["tuto_personnage_prochaine_bulle_passe"]?.equals("true", ignoreCase = true) == true
    }
    val tutoHistoriquePasse = remember(etatJoueur) {
        etatJoueur.etatsScenario["tuto_personnage_historique_passe"]?.equals("true", ignoreCase = true) == true
    }
    // Tutorial state is keyed by the character name and resets for another character.
    var showTutoProchaineBulle by rememberSaveable(personnage.nom) { mutableStateOf(false) }
    var showTutoHistorique by rememberSaveable(personnage.nom) { mutableStateOf(false) }
    var attendreFinDialoguePourTutoHistorique by rememberSaveable(personnage.nom) { mutableStateOf(false) }

    val session = viewModel.getSession(personnage, openAIService, navController)

    LaunchedEffect(personnage.nom, etatJoueur) {
        // The Voyante gets the player state pushed again each time that state changes.
        if (personnage.nom == "Voyante") {
            session.injecterEtatJoueurPourVoyante()
        }
    }

    // Runs once per character: sets it as current, forces portrait, turns auto-advance off and
    // logs one view.
    LaunchedEffect(personnage.nom) {
        viewModel.uiState.value.personnageCourant = personnage
        activity?.setOrientationPortrait()
        session.autoAdvanceMode.value = false
        StatLogger.log("personnage/vu", personnage.nom, 1)
    }

    var inputText by session.inputText
    val isGenerating by session.isGenerating
    val pendingResponses by session.pendingResponses
    val sendButtonIcon by session.sendButtonIcon
    val startSending by session.startSending
    var nextBubbleIcon by session.nextBubbleIcon
    val currentResponse by session.currentResponse
    val premierMessageAffiche by session.isPremierMessageAffiche
    var generationEnded by session.generationEnded
    val originalInputText by session.originalInputText
    var isListening by remember { mutableStateOf(false) }
    val currentHumeurRes by session.currentHumeurRes
    var textBeforeSpeech by remember { mutableStateOf("") }
    var textAfterSpeech by remember { mutableStateOf("") }
    var speechStart by remember { mutableStateOf(0) }
    var speechEnd by remember { mutableStateOf(0) }
    var dictationActive by remember { mutableStateOf(false) }
    val isForcedDialogue by session.isForcedDialogue
    val isForcedInputLocked by session.isForcedInputLocked
    val forcedFlashTick by session.forcedFlashTick
    val pendingForcedScript by session.pendingForcedScript

    // During a forced dialogue, a next-bubble icon is always shown, so the player can move it
    // forward.
    LaunchedEffect(isForcedDialogue, nextBubbleIcon) {
        if (isForcedDialogue && nextBubbleIcon == null) {
            nextBubbleIcon = R.drawable.sys_bulle_suivante
        }
    }

    val focusManager = LocalFocusManager.current
    val keyboardController = LocalSoftwareKeyboardController.current
    val scope = rememberCoroutineScope()
    var keepListening by remember { mutableStateOf(false) }
    val stopRequested = remember { AtomicBoolean(false) }
    var speechRecognizer by remember { mutableStateOf<SpeechRecognizer?>(null) }
    var restartJob by remember { mutableStateOf<Job?>(null) }
    var visibleLines by remember { mutableStateOf(3) }
    var lineHeightPx by remember { mutableStateOf<Float?>(null) }
    val inputScrollState = rememberScrollState()
    var autoGrowLocked by remember { mutableStateOf(false) }
    var typedSinceLock by remember { mutableStateOf(false) }

    @Composable
    fun linesToHeightDp(lines: Int): Dp {
        val localDensity = LocalDensity.current
        // Before the first layout there is no measured line height. 18.sp is used, the same size
        // as the field's text style.
        val hauteurLigne = lineHeightPx ?: with(localDensity) { 18.sp.toPx() }
        return with(localDensity) { (hauteurLigne * lines).toDp() }
    }

    val ambiance = personnage.ambiance ?: emptyList()
    // The ambience follows the character. It is restarted for a new one and stopped when the
    // screen leaves.
    DisposableEffect(personnage) {
        viewModel.jouerAmbiance(ambiance)
        onDispose {
            viewModel.arreterAmbiance()
        }
    }

    // Connectivity is checked once on entry; sending checks it again.
    LaunchedEffect(Unit) {
        if (!isInternetAvailable(context)) {
            signalerPasInternet(viewModel)
        }
    }

    LaunchedEffect(
        nextBubbleIcon,
        isForcedDialogue,
        pendingForcedScript,
        etatJoueur.activerTutoriels,
        tutoProchaineBullePasse
    ) {
        val doitAfficher = etatJoueur.activerTutoriels &&
            !tutoProchaineBullePasse &&
            !isForcedDialogue &&
            pendingForcedScript == null &&
            nextBubbleIcon == R.drawable.sys_bulle_suivante
        if (!doitAfficher) {
            // The tutorial is hidden as soon as any condition fails, e.g. when a forced dialogue
            // starts.
            showTutoProchaineBulle = false
            return@LaunchedEffect
        }
        // Any change to the keys cancels this coroutine and starts a new one. The tutorial appears
        // only if the next-bubble state holds for 300 ms without a change.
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

    LaunchedEffect(
        nextBubbleIcon,
        isForcedDialogue,
        pendingForcedScript,
        etatJoueur.activerTutoriels,
        tutoHistoriquePasse,
        attendreFinDialoguePourTutoHistorique
    ) {
        // The history tutorial waits for two things. The next-bubble tutorial must have armed it,
        // and the bubble sequence must be over (no next-bubble icon). It never shows during a
        // forced dialogue or while a forced script is pending.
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
        // Same 300 ms settle time as the next-bubble tutorial. A key change during it cancels the
        // display.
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

    LaunchedEffect(nextBubbleIcon) {
        // The field's height is unfrozen only when the bubble sequence is over and the player
        // typed during it. Otherwise it stays at the height it had when sent.
        if (autoGrowLocked && nextBubbleIcon == null && typedSinceLock) {
            autoGrowLocked = false
        }
    }

    fun arreterEcoute() {
        stopRequested.set(true)
        keepListening = false
        restartJob?.cancel()
        restartJob = null
        // This only stops listening; the recognizer is kept for reuse and destroyed on dispose.
        speechRecognizer?.stopListening()
        isListening = false
        dictationActive = false
    }

    DisposableEffect(Unit) {
        // arreterEcoute runs before destroy. It raises stopRequested and clears keepListening, so
        // no late result schedules a restart on a destroyed recognizer.
        onDispose {
            arreterEcoute()
            speechRecognizer?.destroy()
            speechRecognizer = null
        }
    }

    var inputBgColor by remember { mutableStateOf(Color.White) }

    // Each tick during a forced dialogue flashes the input off-white for one second. Outside one,
    // the background is simply reset to white.
    LaunchedEffect(forcedFlashTick) {
        if (!isForcedDialogue) {
            inputBgColor = Color.White
        } else {
            inputBgColor = OffWhite
            delay(1000L)
            inputBgColor = Color.White
        }
    }

    fun demarrerEcoute() {
        scope.launch {
            val current = inputText
            speechStart = current.selection.min
            speechEnd = current.selection.max
            // Dictation replaces the current selection. The text is split around it once, at
            // start. For "abc|def" with the cursor at 3, the before-part is "abc" and the
            // after-part is "def".
            textBeforeSpeech = current.text.substring(0, speechStart)
            textAfterSpeech = current.text.substring(speechEnd)
            stopRequested.set(false)
            // If recognition is unavailable, the listening flags stay false and the mic keeps its
            // idle look.
            if (!SpeechRecognizer.isRecognitionAvailable(context)) {
                return@launch
            }
            // One recognizer is created lazily and reused. The listener is replaced on every
            // start, so it captures the current intent and text split.
            val recognizer = speechRecognizer
                ?: SpeechRecognizer.createSpeechRecognizer(context).also { speechRecognizer = it }
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
            }
            recognizer.setRecognitionListener(object : RecognitionListener {
                override fun onReadyForSpeech(params: Bundle?) {}
                override fun onBeginningOfSpeech() {}
                override fun onRmsChanged(rmsdB: Float) {}
                override fun onBufferReceived(buffer: ByteArray?) {}
                override fun onEndOfSpeech() {}
                override fun onEvent(eventType: Int, params: Bundle?) {}

                override fun onPartialResults(partialResults: Bundle?) {
                    val texte = partialResults
                        ?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                        ?.firstOrNull() ?: return
                    // Each partial result replaces only the middle part, so partials never pile
                    // up. With "hi" this gives "abchidef" with the cursor at 3 + 2 = 5.
                    inputText = TextFieldValue(
                        textBeforeSpeech + texte + textAfterSpeech,
                        TextRange(speechStart + texte.length)
                    )
                }

                override fun onResults(results: Bundle?) {
                    val texte = results
                        ?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                        ?.firstOrNull().orEmpty()
                    // A final result is folded into the before-part, so the next listening round
                    // continues after it. "abc" + "hi" becomes "abchi", and speechStart becomes 5.
                    textBeforeSpeech += texte
                    speechStart = textBeforeSpeech.length
                    inputText = TextFieldValue(textBeforeSpeech + textAfterSpeech, TextRange(speechStart))
                    // Continuous dictation restarts the recognizer after each final result.
                    // stopRequested is atomic and checked here as well as keepListening, so a
                    // result arriving after arreterEcoute does not restart listening.
                    if (keepListening && !stopRequested.get()) {
                        // The restart is kept in restartJob so arreterEcoute can cancel it before
                        // it runs.
                        restartJob = scope.launch { recognizer.startListening(intent) }
                    } else {
                        isListening = false
                        dictationActive = false
                    }
                }

                // Any recognizer error ends continuous dictation; no restart is tried.
                override fun onError(error: Int) {
                    keepListening = false
                    isListening = false
                    dictationActive = false
                }
            })
            keepListening = true
            isListening = true
            dictationActive = true
            recognizer.startListening(intent)
        }
    }

    val micPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            demarrerEcoute()
        }
    }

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

    Box(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.systemBars)
            .consumeWindowInsets(WindowInsets.ime)
    ) {
        Column(modifier = Modifier.fillMaxSize()) {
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
                            // The response bubble may use the screen height minus the input area
                            // and 150dp, but never less than 100 px. Example: 2400 px − 600 px −
                            // 450 px (150dp at density 3) = 1350 px.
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
                                Text(
                                    text = QinqoChatText.renderProtocolText(
                                        session.nettoyerTags(session.cleanMessage(currentResponse))
                                    ),
                                    modifier = Modifier.padding(10.dp),
                                    fontSize = 14.sp,
                                    textAlign = TextAlign.Center
                                )
                            }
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

        val iconSize = 32.dp
        val iconOffsetY = -32.dp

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
                            awaitEachGesture {
                                // Watches the touch on the Initial pass without requiring it
                                // unconsumed and without consuming it. It sees the tap before the
                                // text field handles it, and the field still gets focus as usual.
                                awaitFirstDown(requireUnconsumed = false, pass = PointerEventPass.Initial)
                                // After a generation ends, the first tap on the input re-arms it.
                                // This does not happen while dictation is running or while its
                                // text is still being settled.
                                if (generationEnded && !isListening && !dictationActive) {
                                    generationEnded = false
                                    // The previous message is restored only if the field is empty,
                                    // with the cursor at its end. Text the player has typed since
                                    // is never overwritten.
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
                    val maxVisibleLines = 15
                    BasicTextField(
                        value = inputText,
                        onValueChange = { newValue ->
                            if (!isForcedDialogue && !isForcedInputLocked) {
                                // Typing after the recognizer has stopped ends the dictation
                                // state. This lets the tap handler re-arm the field again.
                                if (dictationActive && !isListening) {
                                    dictationActive = false
                                }
                                // While the height is frozen after a send, typing during the
                                // bubble sequence is remembered. Once the sequence ends, that
                                // unlocks auto-grow.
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
                                // The line height comes from the real layout, e.g. 3 lines at 72
                                // px give 24 px per line.
                                lineHeightPx = layout.size.height.toFloat() / layout.lineCount
                            }
                            if (!autoGrowLocked) {
                                // Line count is clamped to 1..15 and only followed while auto-grow
                                // is not frozen.
                                visibleLines = layout.lineCount.coerceIn(1, maxVisibleLines)
                            }
                        }
                    )
                }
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

        Box(
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .padding(end = 24.dp, bottom = 40.dp)
                .offset(y = iconOffsetY)
        ) {
            if (!isForcedDialogue) {
                Row(verticalAlignment = Alignment.CenterVertically) {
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
                        Image(
                            painter = painterResource(R.drawable.sys_micro),
                            contentDescription = null,
                            modifier = Modifier
                                .size(iconSize)
                                .alpha(if (isListening) 1f else 0.5f)
                        )
                    }
                    Spacer(modifier = Modifier.width(16.dp))
                    IconButton(onClick = {
                        if (isListening) {
                            arreterEcoute()
                        }
                        if (!isGenerating && inputText.text.isNotBlank()) {
                            if (!isInternetAvailable(context)) {
                                signalerPasInternet(viewModel)
                            } else {
                                focusManager.clearFocus()
                                keyboardController?.hide()
                                session.startSending.value = true
                                // Freezes the field's height at its current line count while the
                                // response plays. typedSinceLock starts false for each send.
                                autoGrowLocked = true
                                typedSinceLock = false
                                // The input goes back to its first line after a send.
                                scope.launch { inputScrollState.scrollTo(0) }
                            }
                        }
                    }) {
                        Image(
                            painter = painterResource(sendButtonIcon),
                            contentDescription = null,
                            modifier = Modifier.size(iconSize)
                        )
                    }
                }
            }
        }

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
                        session.afficherBulleSuivante(isForcedDialogue, etatJoueur)
                    },
                contentAlignment = Alignment.Center
            ) {
                val bubbleContext = LocalContext.current
                // nextBubbleIcon is a delegated state property, so the null check above gives no
                // smart cast.
                GifBubble(bubbleContext, nextBubbleIcon!!)
            }
        }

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
                            // The current character is recorded again before opening the history.
                            viewModel.uiState.value.personnageCourant = personnage
                            navController.navigate("historique")
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = painterResource(R.drawable.sys_historique_conversation),
                        contentDescription = "Historique de la conversation",
                        modifier = Modifier.size(iconSize)
                    )
                }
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

        if (showMemos) {
            MemosOverlay(viewModel, navController) {
                showMemos = false
            }
        }

        if (showSymbolPicker && isVoyante) {
            QinqoSymbolPickerDialog(
                symbolesCollectables,
                etatJoueur.activerValidateurTraduction,
                { showSymbolPicker = false },
                { caractere ->
                    val valeur = inputText
                    // The chosen symbol replaces the selection, and the cursor lands just after
                    // it. For "ab|cd" with X, this gives "abXcd" with the cursor at 3.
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

        BoutonRetour(
            false,
            {
                // Back is ignored during a forced dialogue or while a forced script is pending.
                if (!isForcedDialogue && pendingForcedScript == null) {
                    navController.popBackStack()
                }
            },
            viewModel,
            "personnage/${personnage.nom}",
            afficherNotes = true,
            afficherAide = true
        ) {
            showMemos = true
        }

        if (showTutoProchaineBulle) {
            TutorialHost(
                PersonnageChatTutorial.prochaineBulleSteps(),
                true,
                viewModel,
                tutorialRegistry,
                {
                    // Writes a copy of the scenario flags with this tutorial marked as done. If
                    // there is no player state yet, it starts from an empty map.
                    viewModel.modifierMoi(
                        etatsScenario = (viewModel.etatJoueur.value?.etatsScenario ?: mutableMapOf())
                            .toMutableMap()
                            .apply { this["tuto_personnage_prochaine_bulle_passe"] = "true" }
                    )
                    // The first callback marks only this tutorial done and arms the history
                    // tutorial for when the bubble sequence ends.
                    attendreFinDialoguePourTutoHistorique = true
                    showTutoProchaineBulle = false
                },
                {
                    // The second callback marks both chat tutorials done and disarms the history
                    // tutorial.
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

        if (showTutoHistorique) {
            TutorialHost(
                PersonnageChatTutorial.historiqueSteps(),
                true,
                viewModel,
                tutorialRegistry,
                {
                    // The first callback marks only the history tutorial done.
                    viewModel.modifierMoi(
                        etatsScenario = (viewModel.etatJoueur.value?.etatsScenario ?: mutableMapOf())
                            .toMutableMap()
                            .apply { this["tuto_personnage_historique_passe"] = "true" }
                    )
                    attendreFinDialoguePourTutoHistorique = false
                    showTutoHistorique = false
                },
                {
                    // The second callback marks both chat tutorials done, as in the other
                    // tutorial.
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

/*
 * Renders a character's chat screen: a background and mood image, the message history, and an
 * input box with dictation and send buttons. Messages, input text, generation flag, send icon and
 * forced-dialogue flags all come from a session that the view model supplies, and sending goes
 * through that session. Dictation uses one SpeechRecognizer whose listener inserts the recognized
 * text where the selection was just before listening started. Listening starts either directly or
 * from the RECORD_AUDIO permission callback. Entry and exit effects set up and undo the current
 * character, the orientation, auto-advance, the character's ambiance and the dictation audio
 * state.
 */
package fr.talbetra.qinqo.composables

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.ContextCompat

import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.audio.SpeechManager
import fr.talbetra.qinqo.data.OpenAIService
import fr.talbetra.qinqo.data.QinqoChatText
import fr.talbetra.qinqo.data.QinqoEditorVisualTransformation
import fr.talbetra.qinqo.data.model.Personnage
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.theme.OffWhite
import fr.talbetra.qinqo.ui.theme.SandBrown
import fr.talbetra.qinqo.ui.theme.getActivity
import fr.talbetra.qinqo.ui.theme.setOrientationLibre
import fr.talbetra.qinqo.ui.theme.setOrientationPortrait

import java.util.Locale

import kotlinx.coroutines.delay

/**
 * Builds the screen from the session returned by viewModel.getSession, recomposing when the
 * observed session states, the player state or the local dictation and memo states change.
 */
@Composable
fun PersonnageChatHistorique(
    personnage: Personnage,
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    openAIService: OpenAIService
) {
    // Shared by the LazyColumn and both scrolling effects, which read its layoutInfo to decide
    // whether to follow new messages.
    val listState = rememberLazyListState()
    val uiState = viewModel.uiState
    val activity = getActivity()
    // Until the LiveData emits, a default EtatJoueur is used; its activerNarration and
    // vitesseNarrateur are passed to sendMessage.
    val etatJoueur by viewModel.etatJoueur.observeAsState(EtatJoueur())
    // État d'ouverture de l'overlay « Mémos » (false par défaut, conservé par rememberSaveable)
    var showMemos by rememberSaveable { mutableStateOf(false) }

    // Called on every recomposition; every chat state read below comes from this session.
    val session = viewModel.getSession(personnage, openAIService, navController)
    // remember has no key, so this keeps the messages reference from the first composition.
    val list = remember { session.messages }
    // Single MutableState for the input, written by the text field, the dictation listener and the
    // send button.
    val inputText = session.inputText
    val isGenerating by session.isGenerating
    val iconEnvoyer by session.sendButtonIcon
    val iconStart = session.startSending
    val iconSend = session.originalInputText
    // Drawable id for the mood layer drawn over the background; a change in the session's state
    // recomposes the image.
    val humeurRes by session.currentHumeurRes

    val context = LocalContext.current

    // ====== DICTÉE (micro) ======
    val isDictating = remember { mutableStateOf(false) }
    // Dictation state: text before the selection, text after it, and the selection bounds, all
    // captured just before listening starts so every result can be spliced between the same two
    // pieces.
    val originalText = remember { mutableStateOf("") }
    val afterSelectionText = remember { mutableStateOf("") }
    val selStart = remember { mutableStateOf(0) }
    val selEnd = remember { mutableStateOf(0) }

    // Fin de dictée : on rend la main au son de l'application
    fun finishDictationAudioBlock() {
        // Shared end of dictation, reached from recognizer errors and final results, permission
        // refusal, the mic stop tap, sending and screen exit; it turns the mic icon back to black
        // and reports voice input as inactive to SpeechManager and the jukebox.
        isDictating.value = false
        SpeechManager.setImeVoiceActive(false)
        viewModel.jukebox.onImeVoiceActiveChanged(false)
    }

    // ====== FORCED DIALOGUE (verrou global & style) ======
    val isForced by session.isForcedDialogue
    val forcedLocked by session.isForcedInputLocked
    val forcedTick by session.forcedFlashTick

    // Déclenche l'ambiance du personnage (DisposableEffect Composable-safe)

    val ambiance = personnage.ambiance ?: emptyList()
    // Keyed on the character, so changing it disposes the old effect and runs this again; with no
    // ambiance, nothing is saved or replaced.
    DisposableEffect(personnage) {
        if (ambiance.isNotEmpty()) {
            // The current ambiance is stored in uiState before it is replaced; otherwise it would
            // already be overwritten when read.
            uiState.value.personnageAmbianceAvant = viewModel.jukebox.getAmbianceActuelle()
            viewModel.jukebox.remplacerMusiquesAmbiancesParIds(ambiance)
            viewModel.jukebox.changerMusique(viewModel, false)
        }

        // Last expression of the effect, so the result of this helper is what DisposableEffect
        // uses as its dispose handler.
        PersonnageChatHistoriqueAmbianceDisposable(ambiance, uiState, viewModel)
    }

    // --- Effect de vérification Internet ---
    LaunchedEffect(Unit) {
        // Runs once when the screen enters composition; the send button repeats the check on each
        // tap.
        if (!context.isInternetAvailable()) {
            signalerPasInternet(viewModel)
        }
    }

    // --- Construire le SpeechRecognizer ---
    val recognizer = remember {
        // Created once for the composable's lifetime and destroyed in the exit effect below.
        SpeechRecognizer.createSpeechRecognizer(context).apply {
            setRecognitionListener(object : RecognitionListener {
                override fun onReadyForSpeech(params: Bundle?) {}
                override fun onBeginningOfSpeech() {}
                override fun onRmsChanged(rmsdB: Float) {}
                override fun onBufferReceived(buffer: ByteArray?) {}
                override fun onEndOfSpeech() {}

                // Any error code ends dictation; text already inserted by partial results stays in
                // the field.
                override fun onError(error: Int) {
                    finishDictationAudioBlock()
                }

                // The final result is spliced in the same way as the partials, replacing the last
                // partial, and only then does dictation end.
                override fun onResults(results: Bundle?) {
                    insererDictee(results)
                    finishDictationAudioBlock()
                }

                // Each partial is built from the saved prefix and suffix, so successive partials
                // replace each other instead of piling up.
                override fun onPartialResults(partialResults: Bundle?) {
                    insererDictee(partialResults)
                }

                override fun onEvent(eventType: Int, params: Bundle?) {}

                // Remplace la sélection par le texte dicté, curseur placé juste après
                private fun insererDictee(bundle: Bundle?) {
                    // Only the first hypothesis is read, matching EXTRA_MAX_RESULTS 1; a null
                    // bundle or empty list returns without touching the input.
                    val dicte = bundle?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                        ?.firstOrNull() ?: return
                    // Example: text "Bonjour ami" with the cursor at 8 gives prefix "Bonjour " and
                    // suffix "ami"; dictating "cher " yields "Bonjour cher ami" with the cursor at
                    // 8 + 5 = 13, just after the dictated words.
                    inputText.value = TextFieldValue(
                        originalText.value + dicte + afterSelectionText.value,
                        TextRange(selStart.value + dicte.length)
                    )
                }
            })
        }
    }

    // --- Launcher de permission micro ---
    val requestAudioPermission = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            // avant la dictée
            SpeechManager.interruptNarration()            // narration Android en cours
            // The mic tap has already set these flags before launching the request; they are set
            // again here.
            SpeechManager.setImeVoiceActive(true)
            viewModel.jukebox.onImeVoiceActiveChanged(true)

            // The selection is read when the grant arrives, not when the mic was tapped.
            selStart.value = inputText.value.selection.start
            selEnd.value = inputText.value.selection.end
            val fullText = inputText.value.text
            originalText.value = fullText.substring(0, selStart.value)
            afterSelectionText.value = fullText.substring(selEnd.value)
            // Free-form model, partial results on, the device default locale as a language tag,
            // and a single result.
            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
                putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
            }
            recognizer.startListening(intent)

            // Set after startListening; this turns the mic icon red and makes the next tap stop
            // dictation.
            isDictating.value = true
        } else {
            // Permission refusée
            finishDictationAudioBlock()
        }
    }

    // --- Arrivée sur le chat : personnage courant, orientation, auto-avance et suivi du bas de liste ---
    LaunchedEffect(Unit) {
        // Marks this character as current in the UI state and locks the screen to portrait; the
        // exit effect unlocks orientation.
        uiState.value.personnageCourant = personnage
        activity?.setOrientationPortrait()

        // Auto-advance is enabled on entry; the exit effect sets it to true again.
        session.autoAdvanceMode.value = true

        // Emits whenever the total item count changes, including when the generation GIF item
        // appears or disappears; collect suspends for as long as the effect lives.
        snapshotFlow { listState.layoutInfo.totalItemsCount }
            .collect(PersonnageChatHistoriqueScrollCollector(listState)) // Scroll instantané vers le bas
    }

    // --- Nettoyage quand on quitte l'écran de chat ---
    DisposableEffect(Unit) {
        // On leaving: keep auto-advance on, release the recognizer, free orientation, then clear
        // the dictation audio state so the app's sound is no longer held back.
        onDispose {
            // On signale à la session que l'utilisateur VEUT rester en auto-advance
            session.autoAdvanceMode.value = true

            recognizer.destroy()

            activity?.setOrientationLibre()

            finishDictationAudioBlock()
        }
    }

    // Variable d'état pour la couleur de fond (blanc par défaut)
    val inputBgColor = remember { mutableStateOf(Color.White) }

    // Quand le dialogue devient verrouillé : flash blanc cassé -> puis retour au blanc
    LaunchedEffect(forcedTick) {
        // Keyed on forcedTick: outside forced dialogue the background just resets to white; in
        // forced dialogue it shows OffWhite for 1000 ms, and a new tick during the delay cancels
        // this run and starts the flash again.
        if (!isForced) {
            inputBgColor.value = Color.White
        } else {
            inputBgColor.value = OffWhite
            delay(1000)
            inputBgColor.value = Color.White
        }
    }

    // Runs after each change in message count, and only acts once there are more than two
    // messages.
    LaunchedEffect(list.size) {
        if (list.isNotEmpty() && list.size > 2) {
            val layoutInfo = listState.layoutInfo

            // On scroll seulement si :
            // - c'est la toute première fois
            // - OU si le dernier élément visible est proche de la fin
            val shouldAutoScroll = if (list.size > 1) {
                // Auto-scroll happens only if the last visible item is the message just before the
                // new one and its bottom is within 20 px of the viewport end. Example: viewport
                // end 1500, item offset 1300 and size 190 give 1490, a gap of 10, so it scrolls; a
                // user who has scrolled up is left where they are.
                val lastVisibleItem = layoutInfo.visibleItemsInfo.lastOrNull()
                lastVisibleItem?.let {
                    val viewportEndOffset = layoutInfo.viewportEndOffset
                    val lastItemEndOffset = it.offset + it.size
                    val remainingSpace = viewportEndOffset - lastItemEndOffset
                    // Si le dernier élément est visible OU presque (dans les 20px du bas)
                    it.index == list.size - 2 && remainingSpace <= 20
                } ?: false
            } else {
                true // Auto-scroll toujours pour le premier message
            }

            if (shouldAutoScroll) {
                // Scrolls with animation to the newest message index, which matches the LazyColumn
                // index because messages are listed first.
                listState.animateScrollToItem(list.size - 1)
            }
        }
    }

    // ====== UI ======
    Box(Modifier
        .fillMaxSize()
        .background(Color.Black)) {
        // Fond
        Image(
            painter = painterResource(id = personnage.imageFond),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop
        )

        // Humeur
        Image(
            painter = painterResource(id = humeurRes),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop
        )


        // Later children of this box (memo overlay, back button) are drawn above the chat column.
        Box(Modifier.fillMaxSize()
            .padding(8.dp)) {
            Column(Modifier.fillMaxSize()) {
                // Zone messages
                LazyColumn(
                    state = listState,
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(8.dp)
                ) {
                    // Items are keyed by position; system or blank messages still take their index
                    // but emit nothing, which keeps list and LazyColumn indices aligned.
                    items(list.size) { index ->  // ✅ index numérique pour LazyColumn

                        val message = list[index] // ✅ on récupère l’objet ici
                        // Recomputed only when the message content changes: cleanMessage first,
                        // then nettoyerTags, then trim.
                        val cleanedText = remember(message.content) {
                            session.nettoyerTags(
                                session.cleanMessage(message.content)
                            ).trim()
                        }

                        // Only user messages are right-aligned in SandBrown; any other role shown
                        // here is left-aligned in white.
                        if (message.role != "system" && cleanedText.isNotBlank()) {
                            // on n’affiche QUE si ce n’est pas "system" et si le texte n'est PAS VIDE/BLANC
                            val isUser = message.role == "user"
                            Row(
                                Modifier
                                    .fillMaxWidth()
                                    .padding(vertical = 4.dp),
                                horizontalArrangement = if (isUser) Arrangement.End else Arrangement.Start
                            ) {
                                Box(
                                    modifier = Modifier
                                        .background(
                                            color = if (isUser) SandBrown else Color.White,
                                            shape = RoundedCornerShape(12.dp)
                                        )
                                        .border(
                                            width = 1.dp,
                                            color = Color.Black, // couleur du liseré
                                            shape = RoundedCornerShape(12.dp)
                                        )
                                        .padding(8.dp)
                                        .widthIn(max = 280.dp)
                                ) {
                                    // The cleaned text is displayed through renderProtocolText
                                    // rather than as plain text.
                                    Text(
                                        text = QinqoChatText.renderProtocolText(cleanedText),
                                        style = TextStyle(fontSize = 16.sp)
                                    )
                                }
                            }
                        }
                    }

                    // While generating, an extra animated item follows the last message.
                    if (isGenerating) {
                        item {
                            GifBubble(context, R.drawable.sys_generation_conversation_encours)
                        }
                    }
                }

                // Fixed 112 dp input area; the icon column sits over the right edge of the text
                // field.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(112.dp)
                ) {
                    // ======---- ZONE DE SAISIE ----======
                    val scrollState: ScrollState = rememberScrollState()
                    // Read during composition, so the field shows whatever the listener or the
                    // send button last wrote.
                    val selectionText = inputText.value
                    // Edits are dropped while forced or locked; otherwise they pass through,
                    // capped at 1000 characters. The editor transformation is applied only when
                    // the character code is "VOYANTE" or its name is "Voyante".
                    BasicTextField(
                        value = selectionText,
                        onValueChange = { newVal ->
                            if (!isForced && !forcedLocked) {
                                // Limite à 1000 caractères, sinon on tronque
                                val limited = if (newVal.text.length > 1000) {
                                    // Example: pasting until the text reaches 1005 characters
                                    // keeps the first 1000, and the new selection is passed along
                                    // unchanged.
                                    val truncated = newVal.text.substring(0, 1000)
                                    // On préserve la position du curseur si phrase raccourcie
                                    val newSelection = newVal.selection
                                    TextFieldValue(truncated, selection = newSelection)
                                } else {
                                    newVal
                                }
                                // This write is the only way typed text reaches the session's
                                // input state.
                                inputText.value = limited
                            }
                        },
                        readOnly = isForced,
                        textStyle = TextStyle(
                            fontSize = 18.sp,
                            color = Color.Black
                        ),
                        visualTransformation = if (personnage.code == "VOYANTE" || personnage.nom == "Voyante") QinqoEditorVisualTransformation else VisualTransformation.None,
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(scrollState)
                            .background(color = inputBgColor.value)
                            .border(1.dp, Color.Black)
                            .padding(
                                start = 8.dp,
                                top = 8.dp,
                                bottom = 8.dp,
                                end = 48.dp // <-- laisse la place aux icônes !
                            )
                    )

                    // Hidden completely in forced dialogue, which matches the field's 48 dp end
                    // padding kept free for these icons.
                    if (!isForced) {
                        // Bloc droite qui contient 2 IconButtons empilés verticalement
                        Column(
                            modifier = Modifier
                                .width(48.dp)
                                .fillMaxHeight()
                                .align(Alignment.CenterEnd)
                                .padding(end = 4.dp, top = 6.dp, bottom = 6.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                            verticalArrangement = Arrangement.SpaceBetween
                        ) {
                            // Icône micro (ligne du haut)
                            IconButton(
                                onClick = {
                                    if (isDictating.value) {
                                        // Arrêt dictée
                                        try {
                                            // Stop and cancel each have their own guard, so an
                                            // exception from one does not skip the other or the
                                            // final cleanup.
                                            recognizer.stopListening()
                                        } catch (_: Throwable) {
                                        }
                                        try {
                                            recognizer.cancel()
                                        } catch (_: Throwable) {
                                        }
                                        finishDictationAudioBlock()
                                    } else {
                                        // On coupe la narration texte avant d'ouvrir le micro
                                        SpeechManager.interruptNarration()
                                        // Set before the permission check, so a refused permission
                                        // goes through finishDictationAudioBlock and undoes them.
                                        SpeechManager.setImeVoiceActive(true)
                                        viewModel.jukebox.onImeVoiceActiveChanged(true)

                                        val perm =
                                            ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                                        // Without the permission, listening starts later, in the
                                        // launcher callback, with the selection read at that time.
                                        if (perm != PackageManager.PERMISSION_GRANTED) {
                                            requestAudioPermission.launch(Manifest.permission.RECORD_AUDIO)
                                        } else {
                                            // Same capture as the permission callback: prefix up
                                            // to the selection start, suffix from the selection
                                            // end.
                                            selStart.value = inputText.value.selection.start
                                            selEnd.value = inputText.value.selection.end
                                            val fullText = inputText.value.text

                                            originalText.value = fullText.substring(0, selStart.value)
                                            afterSelectionText.value = fullText.substring(selEnd.value)

                                            val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                                                putExtra(
                                                    RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                                                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                                                )
                                                putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                                                putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault().toLanguageTag())
                                                putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
                                            }
                                            recognizer.startListening(intent)

                                            isDictating.value = true
                                        }
                                    }
                                }
                            ) {
                                // Red while dictating, black otherwise; the same button toggles
                                // between starting and stopping.
                                Icon(
                                    painter = painterResource(id = R.drawable.sys_micro),
                                    contentDescription = "Microphone",
                                    modifier = Modifier.size(40.dp),
                                    tint = if (isDictating.value) Color.Red else Color.Black
                                )
                            }

                            // Icône Envoyer (ligne du bas)
                            IconButton(
                                onClick = {
                                    if (!context.isInternetAvailable()) {
                                        // Without a connection, the warning is shown and nothing
                                        // else happens: no click sound, no send, no stop.
                                        signalerPasInternet(viewModel)
                                        return@IconButton
                                    }

                                    // Jouer le clic puis enchaîner
                                    viewModel.jukebox.jouerBruit(R.raw.clic_feutre) {
                                        // Arrêter la dictée si active avant d’envoyer
                                        if (isDictating.value) {
                                            // Runs in the jouerBruit callback after the click
                                            // sound; an active dictation is stopped before
                                            // sending, using the same guarded stop and cancel as
                                            // the mic button.
                                            try {
                                                recognizer.stopListening()
                                            } catch (_: Throwable) {
                                            }
                                            try {
                                                recognizer.cancel()
                                            } catch (_: Throwable) {
                                            }
                                            finishDictationAudioBlock()
                                        }

                                        // The same button sends when idle and stops generation
                                        // while generating; its icon comes from
                                        // session.sendButtonIcon.
                                        if (!isGenerating) {
                                            session.sendMessage(
                                                etatJoueur.activerNarration,
                                                etatJoueur.vitesseNarrateur
                                            )
                                            // The input is cleared only after sendMessage has been
                                            // called; a stop leaves the input text as it is.
                                            inputText.value = TextFieldValue("")
                                        } else {
                                            session.stopGeneration()
                                        }
                                    }
                                }
                            ) {
                                // Unspecified tint keeps the drawable's own colors.
                                Icon(
                                    painter = painterResource(id = iconEnvoyer),
                                    contentDescription = null,
                                    modifier = Modifier.size(40.dp),
                                    tint = Color.Unspecified // pas de teinte sur l'icône
                                )
                            }
                        }
                    }
                }

            }

            // The overlay's close callback resets the saveable flag, which also survives
            // configuration changes.
            if (showMemos) {
                MemosOverlay(viewModel, navController) { showMemos = false }
            }

            // The back button also shows the memo button, whose click opens the overlay; source
            // identifies this screen by the character's name.
            BoutonRetour(
                false,
                viewModel = viewModel,
                source = "personnage/${personnage.nom}",
                isMemoButton = true,
                onMemoClick = { showMemos = true }
            )
        }
    }
}

// Fin de dictée hors du composable (écouteur de dictée et nettoyage de l'écran d'historique) : on
// rend la main au son de l'application, comme la fonction locale de PersonnageChatHistorique.
internal fun finishDictationAudioBlock(viewModel: QinqoViewModel, isDictating: MutableState<Boolean>) {
    // Takes the dictation flag as a parameter, for callers that cannot reach the local helper
    // inside PersonnageChatHistorique; it applies the same three steps in the same order.
    isDictating.value = false
    SpeechManager.setImeVoiceActive(false)
    viewModel.jukebox.onImeVoiceActiveChanged(false)
}

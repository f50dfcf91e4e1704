/*
 * Runs one conversation with a game character: it holds the Compose-observable state the chat
 * screen reads, sends the player's messages and shows the reply one bubble per click. sendMessage
 * checks the input, may turn a love spell into a scenario event, updates the counters and records
 * the user message, then starts a background job that calls sendMessageAfterSetup and moves what
 * is left in responseBuffer into the pendingResponses queue. afficherMessageSuivant takes blocks
 * off that queue on the main thread and passes each through interpretationTags, which can change
 * mood, defer actions to the next arrow click, or replace the rest of the reply with a scripted
 * forced dialogue. A forced dialogue is moved forward by forcedNext on each click and ends in
 * exitForcedDialogue, which runs its end callback at most once. System hints are only queued
 * locally by envoiMessageSystem until consommerSystemMessages collects and clears them.
 */
package fr.talbetra.qinqo.data

import android.os.Looper
import android.util.Log

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.text.input.TextFieldValue

import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ReactionScenario
import fr.talbetra.qinqo.audio.SpeechManager
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.data.model.CaseBDSequence
import fr.talbetra.qinqo.data.model.Personnage
import fr.talbetra.qinqo.data.model.QinqoSymbolRules
import fr.talbetra.qinqo.data.model.SequenceBD
import fr.talbetra.qinqo.getComplementPromptMemoirePersonnage
import fr.talbetra.qinqo.getContexteNow
import fr.talbetra.qinqo.isEtatScenario
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.ScenarioEvent
import fr.talbetra.qinqo.ui.interactivite.Screen
import fr.talbetra.qinqo.ui.interactivite.StatLogger
import fr.talbetra.qinqo.ui.son.musiqueRevelationRouillaude

import java.util.Locale
import java.util.concurrent.CancellationException

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull

// ============================================================
// CHATSESSION
// Gère l'état, la logique et la persistance d'une seule conversation
class ChatSession(
    internal val openAIService: OpenAIService,
    internal val personnage: Personnage,
    internal val viewModel: QinqoViewModel,
    private val scope: CoroutineScope,
    initialHistory: List<MessagePersonnage>,
    internal val apiKeyOpenIA: String,
    val navController: QinqoNavController
) {

    // Citations internes d'OpenAI à retirer des réponses.
    private val OPENAI_PRIVATE_CITATION_REGEXES = listOf(
        Regex("", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)),
        Regex("", setOf(RegexOption.IGNORE_CASE, RegexOption.DOT_MATCHES_ALL)),
        Regex(""),
        Regex("""(?i)\b(?:filecite|cite)\b[^\s]*turn\d+(?:file|search|view)\d+[^\s]*"""),
        Regex("(?i)filecite"),
        Regex("""(?i)\bturn\d+(?:file|search|view)\d+[^\s]*""")
    )

    /**
     * Strips citation markers first, then applies a fixed chain of regex and literal replacements,
     * collapses doubled spaces and trims. sendMessage also uses the result, together with
     * nettoyerTags, to tell visible text from tag-only blocks, and narration runs the result
     * through protocolToSpeech.
     */
    fun cleanMessage(input: String): String {
        var cleaned = supprimerCitationsOpenAI(input)


        // Removes fenced html code blocks. The non-greedy match stops two separate blocks from
        // swallowing the text between them, and (?s) lets a block span several lines. For example,
        // "a ```html<b>x</b>``` b" becomes "a  b", and the double space is collapsed later.
        cleaned = cleaned.replace(Regex("(?s)```html.*?```"), "")
        cleaned = cleaned.replace(Regex(""), "")
        cleaned = cleaned.replace(Regex(""), " ")
        cleaned = cleaned.replace(Regex(""), "")
        cleaned = cleaned.replace(Regex("")) { it.groupValues[1] }
        cleaned = cleaned.replace(Regex(""), "$2")
        // Unwraps single-asterisk emphasis, so "*oui*" becomes "oui". The lookarounds reject any
        // asterisk that touches another one, so "**oui**" is not matched by this step.
        cleaned = cleaned.replace(Regex("""(?<!\*)\*(?!\*)([^*]+)(?<!\*)\*(?!\*)"""), "$1")
        cleaned = cleaned.replace(Regex(""), "$1")
        cleaned = cleaned.replace(Regex(""), "")
        cleaned = cleaned.replace(Regex(""), " ")
        cleaned = cleaned.replace(Regex(""), "")
        cleaned = cleaned.replace(Regex(""), "")
        cleaned = cleaned.replace(Regex(""), "")
        cleaned = cleaned.replace(Regex(""), "")
        cleaned = cleaned.replace(Regex(""), "")
        cleaned = cleaned.replace("", "")
        cleaned = cleaned.replace("", "")
        cleaned = cleaned.replace(Regex(""), "")
        cleaned = cleaned.replace(Regex(""), " ")
        cleaned = cleaned.replace(Regex(""), "")

        cleaned = cleaned.replace(Regex(""), " ")
        // Each pass halves runs of spaces, so a run of eight becomes four, then two, then one.
        // Longer runs can still keep more than one space after the three passes.
        cleaned = cleaned.replace("  ", " ")
        cleaned = cleaned.replace("  ", " ")
        cleaned = cleaned.replace("  ", " ")
        // Trimming last removes the spaces left at either end once leading or trailing markup has
        // been replaced.
        return cleaned.trim()
    }

    /**
     * Applies every citation pattern in list order with an empty replacement, then two more
     * replacements, and trims. The order matters: a whole token such as "cite:turn0file1" is
     * removed by the fourth pattern before the bare "filecite" and "turnNfileM" patterns clean up
     * what remains.
     */
    private fun supprimerCitationsOpenAI(input: String): String {
        var output = input
        OPENAI_PRIVATE_CITATION_REGEXES.forEach { regex ->
            output = output.replace(regex, "")
        }
        output = output.replace(Regex(""), " ")
        return output.replace(Regex(""), "$1").trim()
    }

    /**
     * Looks up the drawable for the mood key in personnage.humeurs and falls back to the NEUTRE
     * entry when the key has none. If the character has no NEUTRE entry either, the !! throws. For
     * example, the COLERE set by a REJETER tag shows the angry image when the character has one.
     */
    fun changerHumeur(moodKey: String) {
        val keyHumeur = when (moodKey) {
            "" -> "NEUTRE"
            else -> moodKey
        }

        val ressource = personnage.humeurs[keyHumeur] ?: personnage.humeurs["NEUTRE"]!!
        currentHumeurRes.value = ressource
    }

    /**
     * Holds the editor text of the last message sent, or of the last user line injected by a
     * forced dialogue. The PARCOURIR tag reads it to start the Pis-Poche route.
     */
    val originalInputText = mutableStateOf("")
    internal var originalInputProtocol = ""       // même message converti au format protocole
    /**
     * Holds the editor content. It is cleared after a spell diversion and when a forced dialogue
     * ends, and it is filled by the user lines of a forced dialogue. Note that sendMessage itself
     * does not clear it on a normal send.
     */
    val inputText = mutableStateOf(TextFieldValue(""))
    /**
     * Seeded from initialHistory. Most appends below are also passed to
     * viewModel.ajouterMessageConversation so they are saved.
     */
    val messages = mutableStateListOf<MessagePersonnage>().apply { addAll(initialHistory) }
    /**
     * Holds reply text produced during a generation. When the job finishes, sendMessage turns
     * whatever is left here into one pending block and clears it. remplacerSuiteParDialogueForce
     * also clears it.
     */
    internal val responseBuffer = StringBuilder()
    /**
     * A first-in, first-out queue of raw reply blocks waiting for a click; afficherMessageSuivant
     * removes them from index 0. It can hold tag-only blocks, spell reminders and the #REVELATION#
     * marker.
     */
    val pendingResponses = mutableStateListOf<String>()
    /**
     * Together with generationEnded, this decides the arrow icon: when isGenerating is false and
     * generationEnded is true, the reply is complete and the hourglass must not be shown.
     */
    val isGenerating = mutableStateOf(false)
    val generationEnded = mutableStateOf(false)
    val startSending = mutableStateOf(false)
    /**
     * Switches between the send drawable and the stop drawable while a reply is being generated.
     */
    val sendButtonIcon = mutableStateOf<Int>(R.drawable.sys_envoyer)
    /**
     * A null value hides the arrow. Otherwise it holds either the hourglass drawable or the
     * next-bubble drawable, and each code path below picks one of them.
     */
    var nextBubbleIcon = mutableStateOf<Int?>(null)
    var currentResponse = mutableStateOf("")
    /**
     * Initializers run in declaration order, so the API key is set before the fields declared
     * below are created.
     */
    init {
        openAIService.setApiKeyOpenIA(apiKeyOpenIA)
    }
    /**
     * The default bubble length used by extractBloc and by the fallback in extractFirstBloc.
     */
    val maxCaracteresBulleReponse = 500
    /**
     * Set when the player clicks during generation with nothing left to show (see
     * afficherMessageSuivant). It is never cleared in this class.
     */
    internal val autoAdvanceRequested = mutableStateOf(false)
    /**
     * When true, the block that remains at the end of a generation is shown at once instead of
     * waiting for a click.
     */
    val autoAdvanceMode = mutableStateOf(false)
    /**
     * Stays false from a send until its first block is shown. The first block of each reply is
     * displayed automatically, and later blocks wait for a click.
     */
    var isPremierMessageAffiche = mutableStateOf(true)
    /**
     * The generation coroutine. Cancelling it makes the job return early through its
     * CancellationException branch.
     */
    private var collectJob: Job? = null
    val currentHumeurRes: MutableState<Int> = mutableStateOf(personnage.humeurs["NEUTRE"]!!)
    /**
     * Counts real sends in this session and starts at 0 even when history was loaded. It drives
     * the reminder every 15 sends and the cyclic lines on sends 1, 5, 10 and so on.
     */
    internal var userMessageCount = 0
    /**
     * On sends 15, 30, 45 and so on, the system prompt plus the memory complement is queued again,
     * except for Rouillaude.
     */
    val frequenceRappelInstructionsPersonnage = 15
    /**
     * These ids are read once from the saved AI state at construction, and viderMemoireLocale
     * clears them.
     */
    internal var conversationIdLocale: String? = viewModel.getAiState(personnage).conversationId
    internal var introConversationIdLocale: String? = viewModel.getAiState(personnage).rouillaudeIntroConversationId
    internal var libreConversationIdLocale: String? = viewModel.getAiState(personnage).rouillaudeLibreConversationId
    /**
     * Always 0 for other characters. If a conversation already exists, the counter starts at 2 or
     * more: a saved count of 0 with a conversation id becomes 2, so the next send is number 3 and
     * falls outside the presentation phase.
     */
    private var envoisRouillaude = viewModel.getAiState(personnage).let { aiState ->
        when {
            personnage.code != "ROUILLAUDE" -> 0
            aiState.conversationId != null -> maxOf(2, aiState.rouillaudeEnvoisUtilisateur)
            else -> aiState.rouillaudeEnvoisUtilisateur
        }
    }
    /**
     * Set by startForcedDialogue and cleared by exitForcedDialogue before the callback runs.
     */
    private var forcedDialogueOnEnd: (() -> Unit)? = null
    /**
     * True while a hidden action, such as a comic sequence or a queued scenario, is playing. Every
     * icon choice below checks it first and then shows the hourglass.
     */
    internal val isActionCacheeEnCours = mutableStateOf(false)

    // === Dialogue forcé ===
    val isForcedDialogue = mutableStateOf(false)

    /** true pendant toute la durée du dialogue forcé : bloque l'envoi par la touche Entrée ET par le bouton. */
    val isForcedInputLocked = mutableStateOf(false)

    /** Incrémenté à chaque message injecté dans la barre de texte pour déclencher
     *  un flash dans l'UI via une clé de recomposition. */
    val forcedFlashTick = mutableStateOf(0)

    /**
     * A copy of the active script. An index of -1 means no line has been shown yet.
     */
    private val forcedScript = mutableStateListOf<MessagePersonnage>()
    private val forcedIndex = mutableStateOf(-1)
    /**
     * Set once the last line is on screen, so leaving the dialogue takes one more click.
     */
    private val willExitOnNextClick = mutableStateOf(false)

    /** Script planifié pour entrer dans un dialogue forcé au prochain clic sur la flèche. */
    var pendingForcedScript = mutableStateOf<List<MessagePersonnage>?>(null)

    /** System messages envoyés localement sans appel OpenAI dédié. */
    private val pendingSystemMessages = mutableListOf<String>()
    /**
     * Set by the CHANGER_REPLIQUE_* tags. It forces a new cyclic line on the next send whatever
     * the count, and it is reset as soon as it is used.
     */
    val changerRepliqueCyclique = androidx.compose.runtime.mutableStateOf(false)

    private val TAG_CLEAN_REGEX = Regex("")
    /**
     * Sends the editor text to the character. Steps, in order: guards, the Rouillaude phase check,
     * optional narration, stopping any running generation, the spell diversion, counters, the
     * periodic reminder, a snapshot of the history, resetting the UI state and launching the job.
     * The reply arrives asynchronously; this method returns right after the launch.
     */
    fun sendMessage(
        narrationActive: Boolean = false,
        vitesseNarration: Float = 1.0f
    ) {
        // While a forced dialogue runs, the typed text is neither sent nor cleared.
        if (isForcedDialogue.value) return  // Bloque l'envoi pendant un dialogue forcé
        val texteProtocole = inputText.value.text.trim()
        // A blank input returns before any state changes.
        if (texteProtocole.isBlank()) return

        // Compteur exact pour Rouillaude. Il est mis à jour seulement à l'envoi réel,
        // pas pendant les simulations de dialogue forcé.
        val prochainEnvoiRouillaude =
            if (personnage.code == "ROUILLAUDE") envoisRouillaude + 1 else 0

        // Rouillaude est déjà libre.
        val rouillaudeEstDejaLibre =
            personnage.code == "ROUILLAUDE" && viewModel.hasSuccesByNom("Enfin libre")

        // True only for the first two sends. For example, a counter of 1 gives a next send of 2,
        // which is in the phase if she is in prison and no revelation has happened yet; a counter
        // of 2 gives 3, which is outside it.
        val rouillaudeEnPhasePresentation =
            personnage.code == "ROUILLAUDE" &&
                    prochainEnvoiRouillaude <= 2 &&
                    !rouillaudeEstDejaLibre &&
                    isEtatScenario("isEnPrison", viewModel) &&
                    !isEtatScenario("rouillaude_a_fait_revelation", viewModel)

        // The converted text is what gets stored, logged and sent. The raw editor text goes only
        // to originalInputText.
        val texteLisible = QinqoChatText.editorToProtocol(texteProtocole)
        // The mood is reset before each send so the new reply starts from the neutral face.
        changerHumeur("NEUTRE")

        StatLogger.log("personnage/question_${personnage.code}", texteLisible, 1)

        // Speaks the player's own message first, at pitch 1.2 and the chosen rate.
        if (narrationActive) {
            val texteNarration = QinqoChatText.protocolToSpeech(cleanMessage(texteLisible))

            SpeechManager.speakImmediate(
                text = texteNarration,
                voice = SpeechManager.getVoixLaPlusProche(""),
                pitch = 1.2f,
                rate = vitesseNarration
            )
        }

        // Cancels the previous job. Its CancellationException branch returns without flushing, and
        // stopGeneration resets the icon and isGenerating.
        if (isGenerating.value) stopGeneration()

        // ========== Détournement sortilège (personnages entravés) ==========
        // Rouillaude et Pis-Poche : un sortilège d'Amour déclenche l'événement sortilège au lieu de l'IA
        val textePlain = QinqoChatText.protocolToPlainText(texteLisible)
        // The check is done on full display names, so both names must match exactly.
        val personnageEntrave = personnage.nom == "Rouillaude, la geôlière" ||
                personnage.nom == "Pis-Poche, l'enfant"

        // The message is saved and the input cleared, but no AI call is made and the generation
        // state is left untouched.
        if (personnageEntrave && IATexte.contientSortilegeAmourPersonnage(textePlain)) {
            // NE PAS modifier userMessageCount ni envoisRouillaude
            val msgUser = MessagePersonnage("user", texteLisible)
            messages.add(msgUser)
            viewModel.ajouterMessageConversation(personnage, msgUser)
            inputText.value = TextFieldValue("")
            // Déclencher directement l'événement sortilège
            ReactionScenario().reagirEvenement(
                nomEntite = "Sortilège des Passions",
                objetAssocie = personnage,
                isNouvellementAcquis = null,
                contexte = "SORTILEGE_INVOQUE",
                viewModel = viewModel,
                navController = navController
            )
            return // On sort. Pas de mise à jour du compteur
        }
        val question = texteLisible

        // Mise à jour du compteur
        // Les simulations de dialogue forcé n'arrivent pas ici, donc ce compteur reste fiable.
        userMessageCount++

        if (personnage.code == "ROUILLAUDE") {
            envoisRouillaude = prochainEnvoiRouillaude
            // Saved through the view model so the counter survives reopening the chat.
            viewModel.enregistrerEnvoiRouillaude(personnage, prochainEnvoiRouillaude)
        }
        val maxMsg = frequenceRappelInstructionsPersonnage
        if (personnage.code != "ROUILLAUDE") {
            // For example, with a frequency of 15, the fifteenth send gives 15 % 15 == 0, so the
            // prompt is queued.
            if (userMessageCount % maxMsg == 0) {
                envoiMessageSystem(personnage.promptSystem + getComplementPromptMemoirePersonnage(personnage, viewModel))
            }
        }
        val aiStateActuel = viewModel.getAiState(personnage)
        // This snapshot is taken before the new user message is added, so the history handed to
        // the job does not include the question.
        val historiqueEnvoye = messages.toList()
        val userMsg = MessagePersonnage("user", question)
        messages.add(userMsg)
        viewModel.ajouterMessageConversation(personnage, userMsg)
        // The reply UI is reset: stop icon, hourglass arrow, empty queue and empty bubble.
        // isPremierMessageAffiche is set to false so the first block appears on its own.
        startSending.value = true

        isGenerating.value = true
        generationEnded.value = false
        sendButtonIcon.value = R.drawable.sys_arreter_conversation
        nextBubbleIcon.value = R.drawable.sys_generation_conversation_encours
        pendingResponses.clear()
        currentResponse.value = ""
        isPremierMessageAffiche.value = false

        originalInputText.value = texteProtocole
        originalInputProtocol = texteLisible

        // The job runs on the IO dispatcher and writes the Compose state directly. Display goes
        // through afficherMessageSuivant, which moves itself back to the main thread.
        collectJob = scope.launch(Dispatchers.IO) {
            // A mutable reference handed to sendMessageAfterSetup; it is read after that call
            // returns to decide whether the revelation marker is queued.
            val declencheScenarioRevelation = Ref.BooleanRef()
            try {
                // If nothing finishes within 300000 ms (five minutes), withTimeoutOrNull returns
                // null instead of throwing, so the flush below still runs.
                withTimeoutOrNull(300_000L) {
                    sendMessageAfterSetup(scope, this@ChatSession,
                        aiStateActuel,
                        rouillaudeEstDejaLibre,
                        rouillaudeEnPhasePresentation,
                        historiqueEnvoye,
                        narrationActive,
                        vitesseNarration,
                        declencheScenarioRevelation
                    )
                }
            } catch (e: CancellationException) {
                // === Annulation normale : on ignore complètement ===
                Log.d("ChatSession", "Génération annulée : éventuel passage au dialogue forcé")
                // Returning here skips the flush and the final reset. stopGeneration resets the
                // icon but leaves responseBuffer as it is, while remplacerSuiteParDialogueForce
                // clears it.
                return@launch
            } catch (e: Exception) {
                // Any other failure resets the send state, keeps the arrow if a forced dialogue is
                // active or scheduled, and then falls through to the flush below.
                Log.e("ChatPersonnage", "Erreur durant l'envoi: ${e.message}", e)
                isGenerating.value = false
                sendButtonIcon.value = R.drawable.sys_envoyer
                generationEnded.value = true
                if (!isForcedDialogue.value && pendingForcedScript.value == null) {
                    nextBubbleIcon.value = null
                }
            }

            // The whole leftover buffer becomes a single block here; it is not split with
            // extractBloc. A block with visible text is queued and saved with its raw content. A
            // tag-only block is only queued, so its tags still fire when it is reached but nothing
            // is added to the history.
            if (responseBuffer.isNotBlank()) {
                val bufferComplet = responseBuffer.toString().trim()
                val rendu = cleanMessage(bufferComplet)
                if (nettoyerTags(rendu).isNotBlank()) {
                    val msgAssistant = MessagePersonnage("assistant", bufferComplet)
                    pendingResponses.add(bufferComplet)
                    messages.add(msgAssistant)
                    viewModel.ajouterMessageConversation(personnage, msgAssistant)
                } else if (bufferComplet.isNotBlank()) {
                    pendingResponses.add(bufferComplet)
                    Log.d("ChatbotContent", "Buffer tag-only mis en attente: $bufferComplet")
                }
                Log.d("ChatbotContent", "Bloc restant de réponse reçu: ${responseBuffer.toString()}")
                responseBuffer.clear()
                // The first block of a reply is shown automatically. Later blocks either follow at
                // once in auto-advance mode or turn on the arrow.
                if (!isPremierMessageAffiche.value) {
                    afficherMessageSuivant(narrationActive, vitesseNarration)
                    isPremierMessageAffiche.value = true
                } else {
                    if (autoAdvanceMode.value) {
                        afficherMessageSuivant(narrationActive, vitesseNarration)
                    } else {
                        nextBubbleIcon.value =
                            if (hasPendingVisibleResponse()) R.drawable.sys_bulle_suivante else null
                    }
                }
            }
            // The marker is queued as its own block so interpretationTags handles it when the
            // block is reached. It is shown at once only if the bubble is empty and no forced
            // dialogue is running.
            if (declencheScenarioRevelation.element
                && !isEtatScenario("rouillaude_a_fait_revelation", viewModel)
            ) {
                pendingResponses.add("#REVELATION#")
                if (currentResponse.value.isBlank() && !isForcedDialogue.value) {
                    afficherMessageSuivant(narrationActive, vitesseNarration)
                } else {
                    nextBubbleIcon.value = R.drawable.sys_bulle_suivante
                }
            }
            isGenerating.value = false
            generationEnded.value = true
            sendButtonIcon.value = R.drawable.sys_envoyer
            // The icon is recomputed only when nothing is left to show, in this priority order:
            // hidden action, active forced dialogue, scheduled script, pending actions, otherwise
            // hidden.
            if (pendingResponses.isEmpty() && responseBuffer.isBlank()) {
                nextBubbleIcon.value = when {
                    isActionCacheeEnCours.value  -> R.drawable.sys_generation_conversation_encours
                    isForcedDialogue.value  -> R.drawable.sys_bulle_suivante
                    pendingForcedScript.value != null -> R.drawable.sys_bulle_suivante
                    pendingActions.isNotEmpty()      -> R.drawable.sys_bulle_suivante
                    else                             -> null
                }
            }
        }
    }

    /**
     * Cuts text longer than maxLength. The cut falls after the last dot before the limit,
     * otherwise before the last space (which stays in the tail), otherwise at the cut position
     * itself. For example, with "Bonjour. Comment vas-tu ?" and a cut at 10, the prefix is
     * "Bonjour. C", the dot sits at index 7, so the head is "Bonjour." and the tail is " Comment
     * vas-tu ?".
     */
    internal fun extractBloc(text: String, maxLength: Int = maxCaracteresBulleReponse): Pair<String, String> {
        if (text.length <= maxLength) return text to ""
        val proposedCut = QinqoChatText.avoidSplittingToken(text, maxLength)
        val sub = text.substring(0, proposedCut)
        val lastDot = sub.lastIndexOf('.')
        return if (lastDot != -1) {
            sub.substring(0, lastDot + 1) to text.substring(lastDot + 1)
        } else {
            val lastSpace = sub.lastIndexOf(' ')
            if (lastSpace != -1) sub.substring(0, lastSpace) to text.substring(lastSpace)
            else sub to text.substring(proposedCut)
        }
    }

    /**
     * Cuts right after the first '.' or '\n', whichever comes first, and keeps the separator in
     * the head; there is no length limit in that case. For example, "Oui.\nNon" splits into "Oui."
     * and "\nNon". Text with neither separator falls back to extractBloc.
     */
    internal fun extractFirstBloc(text: String): Pair<String, String> {
        val cutIndex = listOfNotNull(
            text.indexOf('.').takeIf { it >= 0 },
            text.indexOf('\n').takeIf { it >= 0 }
        ).minOrNull() ?: -1

        return if (cutIndex >= 0) {
            val head = text.substring(0, cutIndex + 1)
            val tail = text.substring(cutIndex + 1)
            head to tail
        } else {
            // fallback automatique
            extractBloc(text, maxCaracteresBulleReponse)
        }
    }

    /** Met un message système local en attente. */
    internal fun envoiMessageSystem(content: String) {
        // Only queues the text; no request is made here, and duplicates are kept.
        pendingSystemMessages.add(content)
        Log.d("ChatSession", "System message local ajouté pour ${personnage.code}: $content")
    }
    /**
     * Closures waiting for the next arrow click. afficherMessageSuivant runs them before it looks
     * for a bubble.
     */
    internal val pendingActions = mutableStateListOf<() -> Unit>()
    /** Renvoie les messages système en attente regroupés, puis vide la file. */
    internal fun consommerSystemMessages(): String? {
        if (pendingSystemMessages.isEmpty()) return null
        // For example, queued "A" and "B" come out as "A\n\nB". The queue is then emptied so each
        // message is delivered once.
        val regroupe = pendingSystemMessages.joinToString("\n\n")
        pendingSystemMessages.clear()
        return regroupe
    }
    /**
     * Replaces any script already scheduled. The script starts later, through
     * lancerDialogueForceSiPret, once the reply queue is empty.
     */
    fun scheduleForcedDialogue(script: List<MessagePersonnage>) {
        pendingForcedScript.value = script
        // Afficher immédiatement la flèche pour que le joueur sache qu'il y a une suite
        nextBubbleIcon.value = R.drawable.sys_bulle_suivante
        // Si l'historique est affiché, on revient à l'écran précédent
        if (navController.currentScreen.value == Screen.personnage_historique(personnage.nom)) {
            // Leaving the history screen brings the player back to the chat, where the scheduled
            // script will be played.
            navController.retour()
        }
    }

    fun startForcedDialogue(
        script: List<MessagePersonnage>,
        couperGenerationAvant: Boolean = true,
        onEnd: (() -> Unit)? = null
    ) {
        // Callers that have already stopped generation pass false to skip a second stop.
        if (couperGenerationAvant && isGenerating.value) stopGeneration()
        isForcedDialogue.value = true
        isForcedInputLocked.value = true   // Verrou : bloque Entrée et bouton d'envoi
        forcedScript.clear()
        forcedScript.addAll(script)
        forcedIndex.value = -1
        willExitOnNextClick.value = false
        forcedDialogueOnEnd = onEnd
        currentResponse.value = ""
        nextBubbleIcon.value = R.drawable.sys_bulle_suivante
    }

    /**
     * Throws away the rest of the current reply and starts the script. On the main thread,
     * Main.immediate can run the block before this call returns, which is why
     * afficherMessageSuivant checks isForcedDialogue right after interpretationTags.
     */
    private fun remplacerSuiteParDialogueForce(
        script: List<MessagePersonnage>,
        onEnd: (() -> Unit)? = null
    ) {
        // Annuler le job avant d'arrêter l'API.
        collectJob?.cancel()
        openAIService.stopGeneration()
        pendingResponses.clear()
        responseBuffer.clear()
        isGenerating.value = false
        generationEnded.value = true
        sendButtonIcon.value = R.drawable.sys_envoyer
        isActionCacheeEnCours.value = false
        nextBubbleIcon.value = R.drawable.sys_bulle_suivante

        scope.launch(Dispatchers.Main.immediate) {
            startForcedDialogue(script, couperGenerationAvant = false, onEnd = onEnd)
            forcedNext()
        }
    }

    /** Démarre le dialogue forcé prévu si plus rien n'est en cours ; le script n'est consommé qu'au démarrage. */
    private fun lancerDialogueForceSiPret(): Boolean {
        // Starts only when nothing is generating, queued or buffered. The scheduled script is
        // cleared only once it starts, so an early call keeps it for a later click.
        if (isForcedDialogue.value) return false
        val script = pendingForcedScript.value ?: return false

        // `pendingActions` n'empêche pas le démarrage d'un dialogue forcé.
        if (isGenerating.value || pendingResponses.isNotEmpty() || responseBuffer.isNotBlank()) return false

        pendingForcedScript.value = null
        startForcedDialogue(script, couperGenerationAvant = false, onEnd = null)
        forcedNext()
        return true
    }

    fun forcedNext() {
        if (!isForcedDialogue.value) return

        if (willExitOnNextClick.value) {
            exitForcedDialogue()
            return
        }

        val nextIdx = forcedIndex.value + 1
        if (nextIdx >= forcedScript.size) {
            willExitOnNextClick.value = true
            nextBubbleIcon.value = R.drawable.sys_bulle_suivante
            return
        }

        forcedIndex.value = nextIdx
        val element = forcedScript[nextIdx]

        when (element.role) {
            "assistant" -> {
                // The bubble shows the raw content, while the history stores the cleaned version.
                currentResponse.value = element.content
                val cleaned = cleanMessage(element.content)
                messages.add(MessagePersonnage("assistant", cleaned))
                viewModel.ajouterMessageConversation(
                    personnage,
                    MessagePersonnage("assistant", cleaned)
                )
                // Verrou sur la barre de texte pendant le dialogue forcé :
                // empêche tout envoi par Entrée ou bouton (ré-entrance, dialogue figé).
                isForcedInputLocked.value = true
            }
            "user" -> {
                // A user line empties the bubble, puts its text in the locked input bar and bumps
                // the flash key.
                currentResponse.value = ""
                inputText.value = TextFieldValue(element.content)
                originalInputText.value = element.content

                // Verrou sur la barre de texte pendant le dialogue forcé :
                // empêche toute modification par le joueur lui-même.
                isForcedInputLocked.value = true

                // Déclenche le flash dans l'UI via une clé de recomposition.
                forcedFlashTick.value = forcedFlashTick.value + 1

                val cleaned = cleanMessage(element.content)
                messages.add(MessagePersonnage("user", cleaned))
                viewModel.ajouterMessageConversation(
                    personnage,
                    MessagePersonnage("user", cleaned)
                )
            }
        }

        nextBubbleIcon.value = R.drawable.sys_bulle_suivante
    }

    /**
     * The state is released before the callback runs, so the callback may safely start another
     * forced dialogue. Without a callback, the arrow is hidden; with one, the callback sets the
     * icon itself.
     */
    private fun exitForcedDialogue() {
        val callback = forcedDialogueOnEnd

        // 1) On "libère" l'état dialogue forcé AVANT tout
        isForcedDialogue.value = false
        isForcedInputLocked.value = false   // Déverrouille la barre de texte
        inputText.value = TextFieldValue("")
        forcedFlashTick.value = forcedFlashTick.value + 1
        forcedScript.clear()
        forcedIndex.value = -1
        willExitOnNextClick.value = false

        // 2) On jette le callback AVANT de l'exécuter, pour qu'il ne s'exécute pas deux fois
        forcedDialogueOnEnd = null

        if (callback != null) {
            try {
                callback()
            } catch (e: Exception) {
                // En cas d'erreur dans le script déclenché (ex: NPE),
                // on log proprement et on donne un feedback visuel.
                Log.e("DialogueForce", "Erreur dans l'action de fin du dialogue forcé", e)
                // A failing end action is logged and reported through a TUTO scenario, so the chat
                // is not left stuck.
                viewModel.triggerScenario("TUTO", "Une erreur est survenue. Tu peux reprendre la conversation.")
            }
        } else {
            nextBubbleIcon.value = null
        }
    }

    /**
     * Queues character-specific hints before a send. The parameters shadow the fields of the same
     * names, so the passed userMessageCount is the one used, while envoisRouillaude is the field.
     * The cyclic lines fire on sends 1, 5, 10, 15 and so on, or when changerRepliqueCyclique is
     * set.
     */
    internal fun CoroutineScope.actionSpecialAvantEnvoiMessage(
        personnage: Personnage,
        question: String,
        userMessageCount: Int,
        viewModel: QinqoViewModel,
        openAIService: OpenAIService,
    ) {
        if (personnage.nom == "Biglette, l'assistant de l'astrologue") {
            if (userMessageCount == 1 || userMessageCount % 5 == 0 || changerRepliqueCyclique.value) {
                changerRepliqueCyclique.value = false
                val reponse = repliquesComiquesBiglette.random()

                envoiMessageSystem(
                    "Prochaine réplique comique utilisable dans un dialogue (il est rare de devoir l'utiliser, n'hésite pas à ne pas l'employer) : " + reponse
                )
            }
        }
        else if (personnage.nom == "Rouillaude, la geôlière") {
            // Encouragement starts only from the third send, while she is imprisoned and not yet
            // freed.
            if (
                envoisRouillaude >= 3
                && !viewModel.hasSuccesByNom("Enfin libre")
                && isEtatScenario("isEnPrison", viewModel)
            ) {
                if (userMessageCount == 1 || userMessageCount % 5 == 0 || changerRepliqueCyclique.value) {
                    changerRepliqueCyclique.value = false
                    val reponse = repliquesDEncouragementRouillaude.random()

                    envoiMessageSystem(
                        "Prochaine réplique encourageante utilisable dans un dialogue (il est rare de devoir l'utiliser, n'hésite pas à ne pas l'employer)  : " +
                                reponse
                    )
                }
            }
            // This instruction is queued on every send from the third one on until the revelation
            // flag is set.
            if (
                envoisRouillaude >= 3 &&
                isEtatScenario("isEnPrison", viewModel) &&
                !isEtatScenario("rouillaude_a_fait_revelation", viewModel)
            ) {
                envoiMessageSystem(
                    "IMPORTANT : la présentation est terminée. Rouillaude reconnaît maintenant Célian. Commence immédiatement la réponse par #REVELATION# afin de lancer le dialogue dirigé. Ne révèle pas toi-même le contenu de la scène, ne pose aucune question préalable."
                )
            }
        }
        else if (personnage.nom == "Chichiteuse, la clerc") {
            if (userMessageCount == 1 || userMessageCount % 5 == 0 || changerRepliqueCyclique.value) {
                changerRepliqueCyclique.value = false
                val reponse = repliquesPieusesChichiteuse.random()

                envoiMessageSystem(
                    "Prochaine réplique pieuse utilisable dans un dialogue (il est rare de devoir l'utiliser, n'hésite pas à ne pas l'employer) : " + reponse
                )
            }
        }
        else if (personnage.nom == "Vile-Motte, l’agriculteur") {
            if (userMessageCount == 1 || userMessageCount % 5 == 0 || changerRepliqueCyclique.value) {
                changerRepliqueCyclique.value = false
                val reponse = repliquesVilleMotte.random()

                envoiMessageSystem(
                    "Prochaine anécdote ou réplique campagnarde utilisable dans un dialogue (il est rare de devoir l'utiliser, n'hésite pas à ne pas l'employer) : " + reponse
                )
            }
        } else if (personnage.nom == "Pis-Poche, l'enfant") {
            if (userMessageCount == 1 || userMessageCount % 5 == 0 || changerRepliqueCyclique.value) {
                changerRepliqueCyclique.value = false
                val reponse = repliquesPisPoche.random()

                envoiMessageSystem(
                    "Prochaine réplique mignonne utilisable dans un dialogue (introduit-la par exemple par 'Eh tu sais quoi !' ou 'Faut que j'te dises un truc') (il est rare de devoir l'utiliser, n'hésite pas à ne pas l'employer)  : " + reponse
                )
            }
        } else if (personnage.nom == "Voyante") {
            // The Voyante gets three shuffled lines on every call, with no cadence.
            envoiMessageSystem(
                "Trois répliques de divination utilisable dans un dialogue (n'utilise que la plus appropriée et seulement si c'est adapté, il est possible de ne pas du tout les employer) :\n" +
                        repliquesVoyante.toList().shuffled().take(3).joinToString("\n")
            )
        }
    }

    /**
     * Cancels the job and the API stream. pendingResponses, responseBuffer and generationEnded are
     * left unchanged.
     */
    fun stopGeneration() {
        collectJob?.cancel()
        openAIService.stopGeneration()
        isGenerating.value = false
        sendButtonIcon.value = R.drawable.sys_envoyer
    }

    // ── AFFICHAGE SÉQUENTIEL DES BULLES DE RÉPONSE ──

    fun afficherMessageSuivant(
        narrationActive: Boolean = false,
        vitesseNarration: Float = 1.0f
    ) {
        // Calls from the IO job are posted back to the main thread before any state is read.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            scope.launch(Dispatchers.Main.immediate) {
                afficherMessageSuivant(narrationActive, vitesseNarration)
            }
            return
        }
        // ── 1. Dialogue forcé : priorité absolue, avant tout le reste ──
        if (isForcedDialogue.value) {
            forcedNext()
            return
        }

        // Deferred actions run first, and the same click still goes on to show a bubble.
        if (pendingActions.isNotEmpty()) {
            runPendingActionsIfAny()
        }

        var rendu: String? = null
        var source: String? = null

        // Skips blank and tag-only blocks, but each one goes through interpretationTags, so its
        // side effects still happen. For example, a queue holding a tag-only block and then
        // "Bonjour" runs the tags and shows "Bonjour" in the same click.
        while (pendingResponses.isNotEmpty() && rendu.isNullOrBlank()) {
            val candidat = pendingResponses.removeAt(0).trim()
            if (candidat.isBlank()) continue

            val transforme = interpretationTags(candidat, personnage.nom).trim()
            // The tags may have started a forced dialogue; in that case nothing else is shown.
            if (isForcedDialogue.value) return

            val versionPropre = cleanMessage(transforme).trim()
            if (versionPropre.isNotBlank()) {
                rendu = versionPropre
                source = candidat
            } else {
                Log.d("ChatbotContent", "Bloc tag-only interprété sans affichage: $candidat")
            }
        }

        if (rendu != null) {
            currentResponse.value = rendu
            nextBubbleIcon.value = when {
                isActionCacheeEnCours.value ->
                    R.drawable.sys_generation_conversation_encours

                // Une bulle attend encore son clic.
                hasPendingVisibleResponse() ->
                    R.drawable.sys_bulle_suivante

                // La dernière bulle est affichée : le sablier ne peut plus apparaître.
                !isGenerating.value && generationEnded.value ->
                    when {
                        pendingForcedScript.value != null ->
                            R.drawable.sys_bulle_suivante

                        pendingActions.isNotEmpty() ->
                            R.drawable.sys_bulle_suivante

                        else -> null
                    }

                // Suite annoncée mais pas encore générée.
                else ->
                    R.drawable.sys_bulle_suivante
            }

            // Speaks the raw source block, cleaned and with its tags stripped, rather than the
            // text already interpreted.
            if (narrationActive) {
                val texteProtegeEditeur = QinqoChatText.protocolToSpeech(
                    nettoyerTags(cleanMessage(source ?: rendu))
                )

                // The voice is resolved once and stored on the character.
                if (personnage.voix == null) {
                    val voixType = personnage.voixSouhaitee
                    personnage.voix = SpeechManager.getVoixLaPlusProche(voixType)
                }

                // On the history screen, speech is queued; elsewhere it is spoken immediately.
                if (navController.currentScreen.value == Screen.personnage_historique(personnage.nom)) {
                    SpeechManager.speakQueued(
                        text = texteProtegeEditeur,
                        voice = personnage.voix,
                        pitch = personnage.pitch,
                        rate = personnage.rate * vitesseNarration
                    )
                } else {
                    SpeechManager.speakImmediate(
                        text = texteProtegeEditeur,
                        voice = personnage.voix,
                        pitch = personnage.pitch,
                        rate = personnage.rate * vitesseNarration
                    )
                }
            }
        } else {
            // Pas de texte affiché, mais peut-être un dialogue forcé prévu
            if (lancerDialogueForceSiPret()) {
                return
            }
            // On NE réinitialise PAS currentResponse pour ne pas supprimer un paragraphe en cours
            nextBubbleIcon.value = when {
                isActionCacheeEnCours.value  -> R.drawable.sys_generation_conversation_encours
                pendingActions.isNotEmpty()      -> R.drawable.sys_bulle_suivante
                isGenerating.value -> {
                    autoAdvanceRequested.value = true
                    R.drawable.sys_generation_conversation_encours
                }
                else -> null
            }
        }
    }

    // ── ÉTAT JOUEUR POUR LA VOYANTE ──
    fun injecterEtatJoueurPourVoyante() {
        // Only the Voyante gets this message, and it is skipped when there is no player state.
        if (personnage.nom != "Voyante") return
        val etat = viewModel.etatJoueur.value ?: return

        fun nomsOuAucun(noms: List<String>): String =
            if (noms.isEmpty()) "Aucun" else noms.joinToString(", ")

        val succes = nomsOuAucun(etat.succesObtenus.map { it.nom })
        val lieux = nomsOuAucun(etat.lieuxAccessibles.map { it.nom })
        val documents = nomsOuAucun(etat.documentsPossedes.map { it.nom })
        val personnages = nomsOuAucun(etat.personnagesRencontres.map { it.nom })
        val sortileges = nomsOuAucun(etat.sortilegesConnus.map { it.nom })

        // Symboles collectables, sans doublon de caractère
        val symboles = etat.symboblesConnus
            .filter { QinqoSymbolRules.isCollectable(it.caractere) }
            .distinctBy { it.caractere }
            .joinToString(" ") { symbole -> QinqoChatText.tokenFor(symbole.caractere) }
            .ifBlank { "Aucun" }

        val etatsScenario = if (etat.etatsScenario.isEmpty()) {
            "Aucun"
        } else {
            // Sorting by key keeps the listing stable, for example "- a = true" before "- b =
            // false".
            etat.etatsScenario.toSortedMap().entries
                .joinToString("\n") { (cle, valeur) -> "- $cle = $valeur" }
        }

        // The text is built by concatenation and then passed to trimIndent, which removes the
        // smallest indentation shared by all non-blank lines, including those of the inserted
        // values.
        envoiMessageSystem(
            ("\n        État actuel du joueur pour aider la Voyante à comprendre où il en est dans l'aventure.\n\n" +
                    "        La Voyante doit utiliser ces informations comme contexte de partie.\n" +
                    "        Elle ne doit pas mentionner explicitement qu’elle reçoit un message système.\n" +
                    "         Elle peut dire au joueur qu'elle voit dans sa boule de cristal ou dans ses cartes qu'il en est à tel moment de son voyage. \n\n" +
                    "        Succès obtenus :\n        " + succes +
                    "\n\n        États scénarios :\n        " + etatsScenario +
                    "\n\n        Lieux accessibles :\n        " + lieux +
                    "\n\n        Documents accessibles :\n        " + documents +
                    "\n\n        Personnages accessibles :\n        " + personnages +
                    "\n\n        Sortilèges connus :\n        " + sortileges +
                    "\n        \n        Symboles qinqois actuellement collectés :\n        " + symboles +
                    "\n        \n        Contexte actuel du joueur : " + getContexteNow(viewModel) +
                    "\n        ").trimIndent()
        )
    }

    /** Découpe un texte en bulles non vides. */
    internal fun decouperReponseCacheeEnBulles(input: String): List<String> {
        // Line endings are normalized to "\n" before splitting. Each piece is trimmed and blank
        // pieces are dropped, so no empty bubble is returned.
        val normalise = input.replace("\r\n", "\n")
        return normalise
            .split(Regex(""))
            .map { it.trim() }
            .filter { it.isNotBlank() }
    }

    // Tags techniques qui ne doivent jamais être affichés à l'utilisateur.
    fun nettoyerTags(input: String): String {
        // Each match becomes a single space and the ends are trimmed. An empty result marks a
        // tag-only block.
        return TAG_CLEAN_REGEX
            .replace(input, " ")
            .trim()
    }

    private fun ajouterActionPostDialogue(action: () -> Unit) {
        // Hors de l'historique : l'action attend le prochain clic sur la flèche
        if (navController.currentScreen.value != Screen.personnage_historique(personnage.nom)) {
            pendingActions.add(action)
            nextBubbleIcon.value = R.drawable.sys_bulle_suivante
            return
        }

        // Sinon, applique immédiatement
        action()
    }

    /**
     * The list is copied and cleared before running, so an action that queues another one neither
     * runs it in the same pass nor loses it.
     */
    private fun runPendingActionsIfAny(): Boolean {
        if (pendingActions.isEmpty()) return false
        val actions = pendingActions.toList()
        pendingActions.clear()
        actions.forEach { it() }
        return true
    }

    internal fun hasPendingVisibleResponse(): Boolean {
        // Any queued block counts, including tag-only blocks and the revelation marker.
        return pendingResponses.isNotEmpty()
    }

    /**
     * Reads the tags, applies their side effects and returns the text to display. The REVELATION
     * and CONTACT_DISCRET paths return an empty string, so the block shows nothing.
     */
    private fun interpretationTags(input: String, nomPersonnage: String): String {
        // Spaces are removed, then the result is uppercased with Locale.ROOT: "humeur: joie"
        // becomes "HUMEUR:JOIE".
        fun normaliserTagUtilisateur(valeur: String): String {
            return IATexte.supprimerAccents(valeur.replace(" ", ""))
                .uppercase(Locale.ROOT)
        }
        val tags = Regex("")
            .findAll(input)
            .map { normaliserTagUtilisateur(it.groupValues[1]) }
            .toList()

        // Only the first HUMEUR tag is applied; a later REJETER overrides it with COLERE.
        tags.firstOrNull { it.startsWith("HUMEUR:") }?.let { tagHumeur ->
            changerHumeur(tagHumeur.substringAfter("HUMEUR:"))
        }

        // Going back to the character list is deferred to the next click unless the history screen
        // is showing.
        if ("REJETER" in tags) {
            changerHumeur("COLERE")
            ajouterActionPostDialogue {
                navController.retourJusqua(Screen.personnages)
            }
        }

        if (tags.any {
                it == "CHANGER_REPLIQUE_COMIQUE" ||
                        it == "CHANGER_REPLIQUE_ENCOURAGEANTE" ||
                        it == "CHANGER_REPLIQUE_PIEUSE" ||
                        it == "CHANGER_REPLIQUE_CAMPAGNARDE" ||
                        it == "CHANGER_REPLIQUE_MIGNONNE"
            }) {
            changerRepliqueCyclique.value = true
        }

        // The flags are set before the script plays, so a second REVELATION block returns early at
        // the next check. The chain is: a seven-line script, whose end starts a two-panel comic
        // sequence, whose end goes back to the chat and plays a four-line script that hides the
        // arrow when it ends.
        if (nomPersonnage == "Rouillaude, la geôlière" && envoisRouillaude >= 3 && "REVELATION" in tags) {
            if (isEtatScenario("rouillaude_a_fait_revelation", viewModel)) return ""

            changerEtatScenario("rouillaude_a_fait_revelation", true, viewModel)
            changerEtatScenario("rouillaude_attend_incident_pour_pages", true, viewModel)

            viewModel.jukebox.musiqueTemporaire(musiqueRevelationRouillaude, viewModel)

            remplacerSuiteParDialogueForce(
                script = listOf(
                    MessagePersonnage(
                        "assistant",
                        "Célian… attends. Ne bouge pas."
                    ),
                    MessagePersonnage(
                        "assistant",
                        "Je connais ton visage. Je l'ai vu dans mes songes."
                    ),
                    MessagePersonnage("user", "Tes songes ?"),
                    MessagePersonnage(
                        "assistant",
                        "Oui. Une voix m’a parlé de toi avant que tu sois jeté ici. C'était celle de Félicien."
                    ),
                    MessagePersonnage(
                        "assistant",
                        "Il m’a confié la mission d'arracher des pages dans le carnet de Justin pour toi."
                    ),
                    MessagePersonnage("user", "Super, donne-les moi s'il te plaît."),
                    MessagePersonnage(
                        "assistant",
                        "J’aimerais bien. Mais lève les yeux, doucement. Il y a quelque chose au plafond."
                    )
                )
            ) {
                // The hourglass stays on while the comic plays, and its onEnd clears
                // isActionCacheeEnCours again.
                isActionCacheeEnCours.value = true
                nextBubbleIcon.value = R.drawable.sys_generation_conversation_encours
                viewModel.jouerSequenceBD(
                    sequence = SequenceBD(
                        nom = "rouillaude_montre_gemme",
                        cases = listOf(
                            CaseBDSequence(R.drawable.rouillaude_gemme_1),
                            CaseBDSequence(R.drawable.rouillaude_gemme_2)
                        ),
                        forceOrientation = 1,
                        onEnd = {
                            viewModel.fermerSequenceBD(navController)
                            navController.allerA(
                                Screen.personnage_chat("Rouillaude, la geôlière")
                            )
                            isActionCacheeEnCours.value = false
                            startForcedDialogue(
                                listOf(
                                    MessagePersonnage(
                                        "assistant",
                                        "Tu vois cette gemme ? Elle voit tout ce qui se passe dans la cellule. Heureusement, elle n’entend rien."
                                    ),
                                    MessagePersonnage(
                                        "assistant",
                                        "Je peux donc te parler. Mais je ne peux pas te passer les pages comme ça, sous l'œil des autres Veilleurs."
                                    ),
                                    MessagePersonnage(
                                        "assistant",
                                        "Il faut qu'on trouve un pretexte pour qu'on rentre en contact. Une raison pour que j’ouvre la cellule ou que je te touche à travers les barreaux."
                                    ),
                                    MessagePersonnage(
                                        "assistant",
                                        "Mais je ne sais pas ce qu'on pourrait faire..."
                                    )
                                ),
                                couperGenerationAvant = false
                            ) {
                                nextBubbleIcon.value = null
                            }
                            forcedNext()
                        }
                    ),
                    navController = navController
                )
            }
            return ""
        }

        // The spaced form "CONTACT DISCRET" becomes "CONTACTDISCRET" after normalization, so both
        // spellings are accepted. The chain is: a one-line script, then the queued
        // TritonRouillaude scenario, then the flags and documents, then a two-line script whose
        // end opens the Félicien document.
        if (nomPersonnage == "Rouillaude, la geôlière" &&
            tags.any { tag ->
                tag == "CONTACT_DISCRET" ||
                        tag == "CONTACTDISCRET"
            }
        ) {
            // The block returns empty even when the prerequisites fail, so the tag never shows up
            // as text.
            if (!isEtatScenario("rouillaude_a_fait_revelation", viewModel)) return ""
            if (isEtatScenario("rouillaude_pages_remises", viewModel)) return ""
            changerEtatScenario("rouillaude_incident_valide", true, viewModel)
            remplacerSuiteParDialogueForce(
                script = listOf(
                    MessagePersonnage(
                        "assistant",
                        "Très bien, Célian. C’est parti."
                    )
                )
            ) {
                isActionCacheeEnCours.value = true
                nextBubbleIcon.value = R.drawable.sys_generation_conversation_encours
                viewModel.enqueueScenario(ScenarioEvent.TritonRouillaude {
                    isActionCacheeEnCours.value = false
                    nextBubbleIcon.value = null
                    changerEtatScenario("rouillaude_pages_remises", true, viewModel)
                    changerEtatScenario("rouillaude_attend_incident_pour_pages", false, viewModel)
                    viewModel.ajouterDocumentsSilencieusementByNoms(
                        listOf("Pages arrachées du carnet", "Mot de Félicien")
                    )
                    navController.allerA(
                        Screen.personnage_chat("Rouillaude, la geôlière")
                    )
                    startForcedDialogue(
                        listOf(
                            MessagePersonnage(
                                "assistant",
                                "Fais bon usage de ces pages, Célian."
                            ),
                            MessagePersonnage(
                                "user",
                                "Merci, Rouillaude."
                            )
                        ),
                        couperGenerationAvant = false
                    ) {
                        nextBubbleIcon.value = null
                        navController.allerA(
                            Screen.document("Mot de Félicien")
                        )
                    }
                    forcedNext()
                })

            }
            return ""
        }
        // Déclenchement du parcours Pis-Poche

        if (nomPersonnage == "Pis-Poche, l'enfant") {
            // Sets the view model's route flags, reads the player's original text on IO and plays
            // a three-panel sequence. The first panel preloads the sword sound, the second plays
            // it, and the end waits for the route to finish. There is no early return here, so the
            // later checks still run.
            if ("PARCOURIR" in tags) {
                isActionCacheeEnCours.value = true
                nextBubbleIcon.value = R.drawable.sys_generation_conversation_encours

                viewModel.parcoursPisPocheEnAttente = true
                viewModel.actionFinParcoursPisPoche = null
                viewModel.attenteActionFinParcoursPisPoche.value = false
                viewModel.sequenceBDOverlayIcon.value = null

                val messageOriginal =
                    originalInputText.value

                scope.launch(Dispatchers.IO) {
                    interpretationTagsParcours(messageOriginal)
                }

                val cases = listOf(
                    CaseBDSequence(
                        imageRes = R.drawable.pis_poche_pars_1,
                        onShown = {
                            viewModel.jukebox.preloadBruits(R.raw.choc_epee)
                        }
                    ),
                    CaseBDSequence(
                        imageRes = R.drawable.pis_poche_pars_2,
                        onShown = {
                            viewModel.jukebox.jouerBruit(R.raw.choc_epee)
                        }
                    ),
                    CaseBDSequence(
                        imageRes = R.drawable.pis_poche_pars_3,
                    )
                )

                viewModel.jouerSequenceBD(
                    sequence = SequenceBD(
                        nom = "pis_poche_pars",
                        cases = cases,
                        forceOrientation = 1,
                        onEnd = {
                            viewModel.attendreActionFinParcoursPisPoche(navController)
                        }
                    ),
                    navController = navController
                )
            }
        }

        if (nomPersonnage == "Voyante" &&
            tags.any { it == "TUTO_SYMBOLES_VISUELS" || it == "TUTO_SYMBOLES" }
        ) {
            viewModel.triggerScenario(
                type = "TUTO",
                data = "Il n'est pas possible de donner une photo ou une image à la voyante, ni de décrire l'aspect des symboles. Pour décrire des symboles sur lesquels tu butes, explique le contexte dans lequel tu vois l'inscription. Par exemple, un sac à la page 10 de la BD ou un panneau dans le carnet de l'Explorateur.",
                data2 = "Pas de pièce jointe"
            )
        }

        // Deferred to the next click. The action queues a reminder bubble, adds it to messages
        // without saving it through the view model, grants the spell, sets the scenario state and
        // shows a toast.
        if ("SORTILEGE_FLAMME" in tags) {
            ajouterActionPostDialogue {
                pendingResponses.add("N'oublie pas la formule de Flamme Ardente :\n    \"Un souffle, un bruit,\n    Le feu s’ensuit.\" ")
                messages.add(MessagePersonnage("assistant",
                    "N'oublie pas la formule de Flamme Ardente :\n    \"Un souffle, un bruit,\n    Le feu s’ensuit.\" "))
                viewModel.ajouterSortilegeByNom("Flamme ardente",navController)
                changerEtatScenario("Sortilège connu : Flamme ardente", true, viewModel)
                viewModel.triggerScenario(type = "TOAST", data = "Sortilège Flamme ardente ajouté")
            }
        }
        if ("SORTILEGE_ROUILLE" in tags) {
            ajouterActionPostDialogue {
                pendingResponses.add("La formule de Prière du Forgeron va bien t'aider :\n\"Par ce vers que je murmure,\nLe fer perd toutes ses blessures.\" ")
                messages.add(MessagePersonnage("assistant",
                    "La formule de Prière du Forgeron va bien t'aider :\n\"Par ce vers que je murmure,\nLe fer perd toutes ses blessures.\" "))
                viewModel.ajouterSortilegeByNom("Prière du Forgeron",navController)
                changerEtatScenario("Sortilège connu : Prière du Forgeron", true, viewModel)
                viewModel.triggerScenario(type = "TOAST", data = "Sortilège Prière du Forgeron ajouté")
            }
        }

        // Ordinary blocks come back with their tags stripped.
        return nettoyerTags(input)
    }

    /**
     * Stops generation, then clears this session's messages, queues, counters and mood, and resets
     * the saved AI state, including the Rouillaude counter and her conversation ids.
     */
    fun viderMemoireLocale() {
        stopGeneration()

        messages.clear()
        pendingResponses.clear()
        responseBuffer.clear()

        currentResponse.value = ""
        isPremierMessageAffiche.value = true
        nextBubbleIcon.value = null

        // Remise à zéro des compteurs, y compris celui de Rouillaude
        userMessageCount = 0
        envoisRouillaude = 0
        changerHumeur("NEUTRE")

        // Oubli local du vrai Thread OpenAI
        conversationIdLocale = null
        introConversationIdLocale = null
        libreConversationIdLocale = null

        // IMPORTANT : On efface aussi la conversationId globale du personnage
        personnage.conversationId = null

        // Oubli total de l’IA
        val aiState = viewModel.getAiState(personnage)
        // The copy keeps every other field of the saved state and clears only the ones listed.
        viewModel.sauvegarderAiState(
            personnage,
            aiState.copy(
                conversationId = null,
                historique = emptyList(),
                memoireResume = "",
                rouillaudeIntroConversationId = null,
                rouillaudeEnvoisUtilisateur = 0,
                rouillaudeLibreConversationId = null
            )
        )
    }
}

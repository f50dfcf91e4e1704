/*
 * Sends one user turn and turns the streamed reply into chat bubbles. It first runs a pre-send
 * action, then picks the conversation id and history to send, according to the free and
 * introduction flags. It then collects the event flow from openAIService.sendMessage. New
 * conversation ids are written to the matching local field and saved through the view model. Text
 * deltas build up in responseBuffer and are cut into bubbles. All mutable state lives on chat, so
 * the buffer, the pending queue and isPremierMessageAffiche carry over from one event of the
 * stream to the next.
 */
package fr.talbetra.qinqo.data

import android.util.Log
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.data.model.PersonnageAiState
import fr.talbetra.qinqo.isEtatScenario
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

// Rôle : Gérer l'envoi du message utilisateur, l'appel OpenAI et le retour streaming.
internal suspend fun sendMessageAfterSetup(
    scope: CoroutineScope,
    chat: ChatSession,
    aiStateAvantEnvoi: PersonnageAiState,
    estRouillaudeLibre: Boolean,
    estIntroductionRouillaude: Boolean,
    historiqueAvantEnvoi: List<MessagePersonnage>,
    narrationActive: Boolean,
    vitesseNarration: Float,
    declencherRevelationEnFinDeReponse: Ref.BooleanRef,
) {
    // Runs inside chat's receiver scope as a CoroutineScope extension, and finishes before system
    // messages are read or the request starts.
    with(chat) { scope.actionSpecialAvantEnvoiMessage(
        personnage = chat.personnage,
        question = chat.originalInputProtocol,
        userMessageCount = chat.userMessageCount,
        viewModel = chat.viewModel,
        openAIService = chat.openAIService,
    ) }

    // Read once here and passed as systemMessage to the request below.
    val systemMessagesProtocole = chat.consommerSystemMessages()
    // Branches are tested in order, so the free mode wins if both flags are true. The main
    // conversation falls back to the id stored in the AI state when the local one is null.
    val sourceConversationId = when {
        estRouillaudeLibre -> chat.libreConversationIdLocale
        estIntroductionRouillaude -> chat.introConversationIdLocale
        else -> chat.conversationIdLocale ?: aiStateAvantEnvoi.conversationId
    }
    // Free and introduction modes send no history and rely on the conversation id alone. The main
    // ROUILLAUDE conversation uses the caller's historiqueAvantEnvoi instead of the state's own
    // history.
    val aiStateAvantEnvoiCorrige = aiStateAvantEnvoi.copy(
        conversationId = sourceConversationId,
        historique = when {
            estRouillaudeLibre -> emptyList()
            estIntroductionRouillaude -> emptyList()
            chat.personnage.code == "ROUILLAUDE" -> historiqueAvantEnvoi
            else -> aiStateAvantEnvoi.historique
        },
    )

    chat.openAIService.sendMessage(
        personnage = chat.personnage,
        aiState = aiStateAvantEnvoiCorrige,
        userMessage = chat.originalInputProtocol,
        apiKeyOpenIA = chat.apiKeyOpenIA,
        viewModel = chat.viewModel,
        systemMessage = systemMessagesProtocole,
        estIntroductionRouillaude = estIntroductionRouillaude,
        estRouillaudeLibre = estRouillaudeLibre,
    ).collect { event ->
        when (event) {
            is OpenAIChatEvent.ConversationCreated -> {
                // Same precedence as the id selection above, so a created id is stored in the
                // field it would later be read from.
                when {
                    estRouillaudeLibre -> {
                        chat.libreConversationIdLocale = event.conversationId
                        chat.viewModel.sauvegarderConversationLibreRouillaude(chat.personnage, event.conversationId)
                        Log.d("Rouillaude", "Conversation après libération : ${event.conversationId}")
                    }

                    estIntroductionRouillaude -> {
                        chat.introConversationIdLocale = event.conversationId
                        chat.viewModel.sauvegarderConversationIntroRouillaude(chat.personnage, event.conversationId)
                        Log.d("Rouillaude", "Conversation introduction : ${event.conversationId}")
                    }

                    else -> {
                        chat.conversationIdLocale = event.conversationId
                        // Only the main conversation also writes the id onto the personnage
                        // itself.
                        chat.personnage.conversationId = event.conversationId
                        chat.viewModel.sauvegarderConversationId(chat.personnage, event.conversationId)
                        if (chat.personnage.code == "ROUILLAUDE") {
                            Log.d("Rouillaude", "Conversation principale : ${event.conversationId}")
                        }
                    }
                }
            }

            is OpenAIChatEvent.TextDelta -> {
                val delta = event.delta
                chat.responseBuffer.append(delta)

                // Before the first bubble is shown, a newline, a period or a full bubble length
                // flushes the buffer. After that, only a newline in this delta or a full length
                // does. For example, a first delta "Bonjour." flushes at once because of the
                // period.
                val shouldAffichageRapide =
                    if (!chat.isPremierMessageAffiche.value) {
                        chat.responseBuffer.contains("\n") ||
                                chat.responseBuffer.contains('.') ||
                                chat.responseBuffer.length >= chat.maxCaracteresBulleReponse
                    } else {
                        delta.contains("\n") ||
                                chat.responseBuffer.length >= chat.maxCaracteresBulleReponse
                    }

                // Otherwise the text stays buffered until a later delta meets the condition.
                if (!shouldAffichageRapide) return@collect

                // Splits the whole buffer into one bubble and a remainder.
                val (blocBrut, reste) =
                    if (!chat.isPremierMessageAffiche.value) {
                        chat.extractFirstBloc(chat.responseBuffer.toString())
                    } else {
                        chat.extractBloc(
                            chat.responseBuffer.toString(),
                            chat.maxCaracteresBulleReponse,
                        )
                    }

                val blocPur = blocBrut.trim()
                val blocNettoye = chat.cleanMessage(blocPur)
                // The cleaned text is used only to test for blankness. The stored and displayed
                // text is blocPur, tags included.
                val blocSansTags = chat.nettoyerTags(blocNettoye)

                if (blocSansTags.isNotBlank()) {
                    val messageBloc = MessagePersonnage("assistant", blocPur)
                    chat.pendingResponses.add(blocPur)
                    chat.messages.add(messageBloc)
                    chat.viewModel.ajouterMessageConversation(chat.personnage, messageBloc)
                    Log.d("ChatbotContent", "Bloc de réponse reçu: $blocBrut")
                } else {
                    // A block made only of tags is queued but not added to messages or saved.
                    chat.pendingResponses.add(blocPur)
                    Log.d("ChatbotContent", "Bloc tag-only mis en attente: $blocPur")
                }

                // The remainder becomes the start of the buffer for the next delta.
                chat.responseBuffer.clear().append(reste)

                // The first bubble is shown at once and marks the flag. Later bubbles are shown in
                // auto-advance mode, or once per pending request, which is then cleared. Otherwise
                // only the next-bubble icon is set.
                if (chat.pendingResponses.isNotEmpty()) {
                    if (!chat.isPremierMessageAffiche.value) {
                        chat.afficherMessageSuivant(narrationActive, vitesseNarration)
                        chat.isPremierMessageAffiche.value = true
                    } else if (chat.autoAdvanceMode.value) {
                        chat.afficherMessageSuivant(narrationActive, vitesseNarration)
                    } else if (chat.autoAdvanceRequested.value) {
                        chat.afficherMessageSuivant(narrationActive, vitesseNarration)
                        chat.autoAdvanceRequested.value = false
                    } else {
                        chat.nextBubbleIcon.value = R.drawable.sys_bulle_suivante
                    }
                }
            }

            is OpenAIChatEvent.Completed -> {
                // When all these conditions hold, the revelation is not triggered here. The shared
                // flag is set for the caller to act on after the response ends.
                if (
                    chat.personnage.code == "ROUILLAUDE" &&
                    !estIntroductionRouillaude &&
                    isEtatScenario("isEnPrison", chat.viewModel) &&
                    !isEtatScenario("rouillaude_a_fait_revelation", chat.viewModel) &&
                    !event.fullText.contains("#REVELATION#", ignoreCase = true)
                ) {
                    declencherRevelationEnFinDeReponse.element = true
                }
            }

            is OpenAIChatEvent.Error -> {
                // Errors are only logged, and no buffer or flag is reset.
                Log.e("ChatSession", "Erreur OpenAI: ${event.message}")
            }
        }
    }
}

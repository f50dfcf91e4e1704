/*
 * Sends one user message for a game character to the OpenAI Responses endpoint and forwards the
 * streamed answer into this producer's channel as OpenAIChatEvent values. It first checks the key
 * and the message, then reuses the stored conversationId or creates a conversation, announcing a
 * new one with ConversationCreated. Next it builds the input items, the model choice and, for
 * Rouillaude only, instructions assembled from scenario flags. The OkHttp call is stored in
 * service.currentStreamCall before it runs, so cancelling that call ends the read loop.
 * Server-sent lines are parsed until response.completed, end of stream or cancellation, and the
 * run ends with a Completed event, an Error event or, after a cancelled call, nothing.
 */
package fr.talbetra.qinqo.data

import android.util.Log
import fr.talbetra.qinqo.isEtatScenario
import fr.talbetra.qinqo.data.model.Personnage
import fr.talbetra.qinqo.data.model.PersonnageAiState
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.StatLogger
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.InterruptedIOException
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.isActive
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Envoie un message à ChatGPT et émet la réponse en streaming dans le canal
 * (deltas de texte, fin de réponse ou erreurs).
 */
internal suspend fun ProducerScope<OpenAIChatEvent>.sendOpenAIMessage(
    apiKeyOpenIA: String,
    userMessage: String,
    aiState: PersonnageAiState,
    service: OpenAIService,
    personnage: Personnage,
    viewModel: QinqoViewModel,
    systemMessage: String? = null,
    estIntroductionRouillaude: Boolean = false,
    estRouillaudeLibre: Boolean = false
) {
    // Only sends an Error event into the channel; every early exit pairs it with an explicit
    // return.
    suspend fun sendErrorAndClose(message: String) {
        send(OpenAIChatEvent.Error(message))
    }

    // Picks the single store used by the file_search tool: a fixed ID during the Rouillaude
    // introduction, otherwise the character's vectorStoreConnaissances.
    fun getVectorStoreID() = if (estIntroductionRouillaude) {
        "vs_YOUR_VECTOR_STORE_ID"
    } else {
        personnage.vectorStoreConnaissances
    }

    // Vérifie si la clé API est définie
    if (apiKeyOpenIA.isNullOrBlank() || apiKeyOpenIA=="null") {
        // The key is also rejected when it is the literal text "null", and nothing is sent to the
        // network.
        sendErrorAndClose("Clé d'API OpenAI inexistante")
        return
    }

    // A whitespace-only message such as "   " counts as blank and is rejected here.
    if (userMessage.isBlank()) {
        sendErrorAndClose("Message utilisateur vide")
        return
    }

    // Crée une conversation si nécessaire
    val conversationId = aiState.conversationId
        ?: service.createConversation(
            personnage,
            aiState,
            apiKeyOpenIA,
            viewModel,
            systemMessage
        )?.also { nouvelleId ->
            send(OpenAIChatEvent.ConversationCreated(nouvelleId))
        } ?: run {
            // Reached only when there was no stored conversationId and createConversation returned
            // null; because run is inline, this return leaves sendOpenAIMessage itself.
            sendErrorAndClose("Impossible de créer la conversation OpenAI")
            return
        }

    /**
     * L'endpoint Responses attend un tableau d'input.
     * On envoie :
     * - le prompt système DÉVELOPPEUR via le champ texte "instructions" ;
     * - éventuellement un message système additionnel ;
     * - le message utilisateur.
     *
     * On ne renvoie pas tout l'historique : la conversation le conserve.
     */

    val developerAndAdditionalSystemMessages = JSONArray().apply {
        // For Rouillaude a systemMessage is not sent as an input item because it is folded into
        // instructions further down; for any other character a non-blank one becomes a system-role
        // item placed before the user item.
        if(personnage.code!="ROUILLAUDE" && systemMessage?.isNotBlank()==true) {
            put(
                JSONObject().apply {
                    put("type", "message")
                    put("role", "system")
                    put("content", systemMessage)
                }
            )
        }

        // Ajout du message utilisateur
        put(
            JSONObject().apply {
                // The user item is always appended last, so input holds one item, or two when a
                // system item was added above.
                put("type", "message")
                put("role", "user")
                put("content", userMessage)
            }
        )
    }

    // Only VOYANTE gets gpt-5.1; every other code, ROUILLAUDE included, gets gpt-5-mini.
    val model = when(personnage.code) {
        "VOYANTE" -> "gpt-5.1"
        else -> "gpt-5-mini"
    }

    // Prompt DEVELOPPEUR :
    // - pour les personnages classiques, aucun ;
    // - pour Rouillaude, on recompose dynamiquement en fonction du contexte du jeu.
    val instructions: String? = when(personnage.code){
        "ROUILLAUDE" -> {
            // Prompt de base du personnage
            val base = if (estRouillaudeLibre) {
                // Free mode is checked first, so it wins when both estRouillaudeLibre and
                // estIntroductionRouillaude are true.
                promptSystemRouillaudeLibre
            } else if(estIntroductionRouillaude){
                promptSystemRouillaudeIntro
            }
            else {
                // Normal mode starts from the character's promptSystem and appends blocks chosen
                // from the current scenario state.
                buildString {
                    append(personnage.promptSystem)

                    val isEnPrison = isEtatScenario("isEnPrison", viewModel)
                    val aRevelationFaite = isEtatScenario("rouillaude_a_fait_revelation", viewModel)
                    val pagesRemises = isEtatScenario("rouillaude_pages_remises", viewModel)

                    // Bloc de comportement de Rouillaude si Célian est en prison,
                    // selon que la révélation a été faite et que les pages ont été remises.
                    if (isEnPrison && !aRevelationFaite) {
                        // In prison without the revelation yet, the revelation block is used; in
                        // prison with the revelation made but pages not yet handed over, the
                        // incident block is used. Example: isEnPrison true, revelation true, pages
                        // false gives the incident block.
                        append(instructionRevelationRouillaude)
                    } else if (isEnPrison && !pagesRemises) {
                        append(instructionIncidentRouillaude)
                    }

                    // The double-game block depends only on the pages having been handed over,
                    // whatever the prison state.
                    if(pagesRemises){
                        append("\n\n")
                        append(revelationDoubleJeuRouillaudeEtPagesDonnees)
                    }

                    if (!isEnPrison) {
                        // Added whenever Célian is not in prison, so it can follow the double-game
                        // block.
                        append(instructionRouillaudeApresLiberationCelian)
                    }

                    // Mémoire narrative globale, si elle existe déjà
                    if (aiState.memoireResume.isNotBlank()) {
                        // The memory summary goes last in the base and is skipped when blank.
                        append("\n\nMémoire de Rouillaude :\n")
                        append(aiState.memoireResume)
                    }
                }
            }

            // Final instructions are the base, then an optional per-request systemMessage, then an
            // optional block for the post-Triton prison situation.
            buildString {
                append(base)
                // Instruction supplémentaire spécifique liée à cette requête
                if (!systemMessage.isNullOrBlank()) {
                    append("\n\nInstruction complémentaire pour cette réponse :\n")
                    append(systemMessage)
                }

                // Hors introduction et mode libre uniquement
                if(!estIntroductionRouillaude && !estRouillaudeLibre) {
                    // The flags are read again because the intro and free bases never read them.
                    // In normal mode with both flags true, the instructions carry the double-game
                    // block and this one.
                    if (isEtatScenario("isEnPrison", viewModel) && isEtatScenario("rouillaude_pages_remises", viewModel)) {
                        append("\n\n")
                        append(instructionRouillaudeApresTritonEnPrison)
                    }
                }
            }
        }
        else -> null
    }

    // Computed once and reused both in the tool definition and in the log entry below.
    val vectorStoreID = getVectorStoreID()
    // Construction du JSON sans ajouter l'historique des messages
    val requestBodyJson = JSONObject().apply {
        put("model", model)
        // For every character other than ROUILLAUDE, instructions is null and the key is omitted
        // from the request.
        instructions?.let { put("instructions", it) }
        // The server keeps the history under this conversation id, so only the new input items are
        // sent.
        put("conversation", JSONObject().apply { put("id", conversationId) })
        put("input", developerAndAdditionalSystemMessages)
        put("stream", true)
        put("store", true)
        put("tools", JSONArray().apply {
            put(
                JSONObject().apply {
                    put("type", "file_search")
                    put("vector_store_ids", JSONArray().apply { put(vectorStoreID) })
                    // The search is limited to four results from the single store chosen by
                    // getVectorStoreID.
                    put("max_num_results", 4)
                }
            )
        })


        // Both model names chosen above start with "gpt-5", so low reasoning effort and low
        // verbosity are added to every request.
        if(model.startsWith("gpt-5")) {
            // CONTROLE DU POIDS DE RESPONSE
            put("reasoning", JSONObject().apply {
                put("effort", "low")
            })
            put("text", JSONObject().apply {
                put("verbosity", "low")
            })
        }

        // "auto" lets the model decide whether to call file_search.
        put("tool_choice", "auto")
    }

    val requestBody = requestBodyJson.toString()
    // Computed for every character; non-Rouillaude calls report NORMALE.
    val phaseRouillaude = when {
        estRouillaudeLibre -> "LIBRE"
        estIntroductionRouillaude -> "INTRODUCTION"
        else -> "NORMALE"
    }
    Log.e(
        "OPENAI_SAFE_CALL",
        """
        personnage=${personnage.code}
        nom=${personnage.nom}
        vectorStore=$vectorStoreID
        conversationId=$conversationId
        phaseRouillaude=$phaseRouillaude
        """.trimIndent()
    )


    // Prefixes the full request JSON with the service's timestamp.
    Log.d("ChatbotContent", "[${service.now()}] Request responses stream JSON: $requestBody")

    val request = Request.Builder()
        .url(QinqoConfig.url("https://api.openai.com/v1/responses"))
        .addHeader("Authorization", "Bearer $apiKeyOpenIA")
        .addHeader("Content-Type", "application/json")
        .post(requestBody.toRequestBody("application/json".toMediaTypeOrNull()))
        .build()

    // Gathers every emitted text delta so that the Completed event and StatLogger receive the
    // whole answer.
    val finalTextBuilder = StringBuilder()
    // The call is published on the service before execute so that a cancel on it is seen by the
    // loop through call.isCanceled().
    service.currentStreamCall = service.client.newCall(request)
    val call = service.currentStreamCall!!
    // Set only by a response.completed event; it decides between Completed and the interruption
    // error at the end.
    var completed = false

    try {

        // Appel réseau (streaming)

        service.currentStreamCall?.execute()?.use { response ->
            if (!response.isSuccessful) {
                // The error body is read in full into a string. The function then returns, and
                // use still closes the response.
                val errorText = response.body?.string().orEmpty()
                // The error event carries both the HTTP code and the raw body text.
                Log.e("ChatbotService", "Erreur Responses stream: ${response.code} ${response.message}\nRéponse: $errorText")
                sendErrorAndClose("Erreur OpenAI ${response.code}: $errorText")
                return
            }

            val streamBody = response.body!!
            // The body is read line by line as server-sent events.
            val reader = BufferedReader(InputStreamReader(streamBody.byteStream()))

            try {

                // Holds the most recent "event:" name; each following "data:" line is interpreted
                // under that name until the next event line.
                var currentEventName: String? = null

                // The loop stops on coroutine cancellation, then on call cancellation, then at end
                // of stream, checked in that order each iteration.
                while (true) {
                    // 1) Coroutine annulée
                    if (!isActive) break
                    // 2) Appel annulé
                    if (call.isCanceled()) break
                    // 3) Fin naturelle du flux
                    val line = reader.readLine() ?: break

                    // Trimmed lines that start with neither prefix, including blank separators,
                    // fall through without effect.
                    val cleaned = line.trim()
                    when {
                        cleaned.startsWith("event:") -> {
                            currentEventName = cleaned.removePrefix("event:").trim()
                        }
                        cleaned.startsWith("data:") -> {
                            val dataPayload = cleaned.removePrefix("data:").trim()
                            // The [DONE] marker is skipped; the loop ends through completed,
                            // cancellation or readLine returning null.
                            if (dataPayload == "[DONE]") continue
                            try {
                                val jsonEvent = JSONObject(dataPayload)
                                when (currentEventName) {
                                    "response.output_text.delta" -> {
                                        // optString with a null fallback yields null when "delta"
                                        // is missing, and empty strings are dropped, so no empty
                                        // TextDelta is sent.
                                        jsonEvent.optString("delta", null)?.let { delta ->
                                            if (delta.isNotEmpty()) {
                                                finalTextBuilder.append(delta)
                                                send(OpenAIChatEvent.TextDelta(delta))
                                            }
                                        }
                                    }

                                    "response.output_item.added" -> {
                                        // Reasoning items are only logged, never forwarded.
                                        val item = jsonEvent.optJSONObject("item")
                                        val type = item?.optString("type")
                                        if (type == "reasoning") {
                                            Log.e("ChatbotService", "Réflexion...")
                                        }
                                    }

                                    "response.created" -> {
                                        // Falls back to the current currentResponseId when the
                                        // payload has no top-level id.
                                        service.currentResponseId = jsonEvent.optString("id", service.currentResponseId)
                                    }

                                    "response.completed" -> {
                                        // The loop breaks after this line is processed, at the
                                        // completed check at the end of the iteration.
                                        completed = true
                                    }

                                    // chaque INFO token (utile pour suivre les logs sur la réflexion)

                                    "response.reasoning.delta",                 // texte de réflexion
                                    "response.reasoning_summary_part.added",    // résumé
                                    "response.tool_call.created",               // start d’un outil
                                    -> {
                                        // These progress events are logged only and add nothing to
                                        // the answer text.
                                        val reflText = jsonEvent.optString("delta", null)
                                        val reflType = jsonEvent.optString("type")
                                        Log.e("ChatbotService", "Réflexion/tool: $reflText. Type: $reflType")
                                    }
                                    else -> {
                                        // Anciens flux compatibles éventuels
                                        val choices = jsonEvent.optJSONArray("choices")
                                        // For any other event name, a payload with a choices array
                                        // is read like a chat-completion chunk: the first choice's
                                        // delta.content is appended and sent like a Responses
                                        // delta. Payloads without choices produce nothing.
                                        if (choices != null && choices.length() > 0) {
                                            val deltaObj = choices.getJSONObject(0).optJSONObject("delta")
                                            deltaObj?.optString("content", null)?.let { delta ->
                                                if (delta.isNotEmpty()) {
                                                    finalTextBuilder.append(delta)
                                                    send(OpenAIChatEvent.TextDelta(delta))
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (ex: InterruptedIOException) {
                                // on RE-LANCE pour laisser OkHttp sortir proprement
                                throw ex
                            } catch (ex: Exception) {
                                // A payload that fails to parse is logged and skipped, so one bad
                                // line does not end the stream.
                                Log.e("ChatbotService", "Erreur parsing stream: $ex\n$dataPayload (event=$currentEventName)")
                            }
                        }
                        // (autres préfixes ignorés)
                    }

                    // Arrêt de la lecture dès que la réponse est complète
                    if (completed) break
                }
            } catch (e: InterruptedIOException) {
                // An interrupted read, including the one caused by cancelling the call, ends the
                // loop here and control moves on to the final checks.
                Log.e("ChatbotService", "Socket interrompu par OkHttp.cancel() : normal: $e")
            } finally {
                // Fermeture du reader
                try { reader.close() } catch (_: Exception) {}
            }
        }

        // Built even when the stream stopped early, so a partial answer that is not blank is still
        // logged to StatLogger.
        val finalText = finalTextBuilder.toString()
        if (finalText.isNotBlank()) {
            StatLogger.log("personnage/reponse_${personnage.code}", finalText, 1)
        }

        // Completed streams send Completed; incomplete and uncancelled ones send an error; a
        // cancelled call sends nothing.
        if (completed) {
            send(OpenAIChatEvent.Completed(finalText))
        } else if (!call.isCanceled()) {
            sendErrorAndClose("Flux OpenAI interrompu avant la fin de la réponse")
        }

    } catch (e: Exception) {
        // Failures from execute or elsewhere in the block become an Error event, using "Erreur
        // inconnue" when the exception has no message.
        Log.e("ChatbotService", "Erreur sendMessage: ${e.message}", e)
        sendErrorAndClose(e.message ?: "Erreur inconnue")
    }
}

/*
 * Bound Android service that talks to the OpenAI HTTP API through one shared OkHttp client. A
 * caller binds and gets the instance from the binder. createConversation and sendMessage receive
 * the API key as an argument, but sendMessageCache and stopGeneration read the field, so
 * setApiKeyOpenIA must be called first. createConversation trims a character's history and posts
 * it with a composed system prompt. sendMessage wraps the streaming exchange in a Flow run on IO.
 * The call and response id fields are internal, so code handed the service can record them, and
 * stopGeneration reads them to cancel both sides.
 */
package fr.talbetra.qinqo.data

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import fr.talbetra.qinqo.data.model.Personnage
import fr.talbetra.qinqo.data.model.PersonnageAiState
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.flowOn
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject

const val OPENIA_VERBOSITE = "low"
const val OPENIA_EFFORT_RAISONNEMENT = "low"
const val MODEL_PROMPT_SYSTEM = "gpt-5-mini"
const val MODEL_PROMPT_SYSTEM_PUISSANT = "gpt-5.1"
const val MODEL_PROMPT_ATTENTE = "gpt-5-mini"
const val TEMPERATURE_PROMPT_SYSTEM = 0.7f

class OpenAIService : Service() {

    private val binder = ChatbotBinder()
    private var apiKeyOpenIA : String? = null
    internal var currentStreamCall: Call? = null
    internal var currentResponseId: String? = null

    /**
     * One client is shared by every request here. A read timeout of 0 disables OkHttp's read
     * timeout, so long streamed answers are not cut off between chunks. Connecting is capped at 10
     * s and sending the body at 30 s.
     */
    internal val client = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(0, TimeUnit.SECONDS).writeTimeout(30, TimeUnit.SECONDS).build()

    /**
     * Default budget for trimHistoryToFitMaxTokens, counted with estimateTokens, so 2000 tokens is
     * about 8000 characters of history. It is read at each call through the default argument, so a
     * change applies to the next trim.
     */
    var maxTokenHistory = 2000

    /**
     * Local binder: it hands out the service instance itself, so callers in the same process call
     * its methods directly.
     */
    inner class ChatbotBinder : Binder() {
        fun getService(): OpenAIService = this@OpenAIService
    }

    override fun onBind(intent: Intent?): IBinder = binder

    fun setApiKeyOpenIA(apiKey: String) {
        apiKeyOpenIA=apiKey
    }

    /**
     * Drops the oldest non-system messages until the estimated total fits the budget, keeping the
     * order and every system message. Example with a budget of 2000: a 4000-char system message
     * (1000) and three 4400-char user messages (1100 each) total 4300. Removing the user messages
     * in turn gives 3200, 2100, then 1000. The loop also stops when one message remains or only
     * system messages are left, so the result can still exceed the budget. The input list is
     * copied and left unchanged.
     */
    private fun trimHistoryToFitMaxTokens(
        history: List<MessagePersonnage>,
        maxTokenHistory: Int = this.maxTokenHistory
    ): List<MessagePersonnage> {

        val trimmed = history.toMutableList()

        var tokenCount = trimmed.sumOf { estimateTokens(it.content) }

        while (tokenCount > maxTokenHistory && trimmed.size > 1) {

            // supprime le plus ancien message non-system
            val indexRemove = trimmed.indexOfFirst { it.role != "system" }
                .takeIf { it != -1 } ?: break

            val removed = trimmed.removeAt(indexRemove)
            // The running total is reduced rather than recomputed, so each removal costs only one
            // estimate.
            tokenCount -= estimateTokens(removed.content)
        }

        return trimmed
    }

    /**
     * Integer division rounds down, so a 3-character text counts as 0, a 10-character one as 2,
     * and an empty string as 0.
     */
    private fun estimateTokens(text: String): Int {
        // estimation grossière : environ 4 caractères par token
        return text.length / 4
    }

    /**
     * Opens a server-side conversation seeded with the system prompt and recent history, and
     * returns its id. It returns null when the HTTP call fails or the body has no id. It blocks on
     * execute, so it must run off the main thread. The Authorization header uses the apiKeyOpenIA
     * parameter, which shadows the field of the same name.
     */
    internal fun createConversation(
        personnage: Personnage,
        aiState :PersonnageAiState,
        apiKeyOpenIA : String,
        viewModel: QinqoViewModel,
        systemMessage: String? = null,
    ): String? {
        // Trimming runs before the 18-message cut below, so the token budget is applied to the
        // whole history, not only to what is sent.
        val history = trimHistoryToFitMaxTokens(aiState.historique)
        val items = JSONArray()

        // For the character whose code is ROUILLAUDE, the prompt stays empty. The blank check
        // below then leaves out the system item entirely, memory and systemMessage included.
        val sanitizedSystemPrompt = if (personnage.code == "ROUILLAUDE") {
            ""
        } else {
            // Otherwise the prompt is the character's own prompt, followed by its memory summary
            // and then the temporary instruction, each under its heading and added only when not
            // blank.
            buildString {
                append(personnage.promptSystem)

                if (aiState.memoireResume.isNotBlank()) {
                    append("\n\nMémoire propre de ce personnage :\n")
                    append(aiState.memoireResume)
                }

                if (!systemMessage.isNullOrBlank()) {
                    append("\n\nInstruction temporaire :\n")
                    append(systemMessage)
                }
            }
        }

        if (sanitizedSystemPrompt.isNotBlank()) {
            items.put(JSONObject().apply {
                put("type", "message")
                put("role", "system")
                put("content", sanitizedSystemPrompt)
            })
        }

        // derniers messages de l'historique, hors messages system
        for (msg in history.takeLast(18)) {
            // takeLast runs before this filter, so system entries among the last 18 still use
            // slots and fewer than 18 messages may be sent.
            if (msg.role == "system") continue
            items.put(JSONObject().apply {
                put("type", "message")
                put("role", msg.role)
                put("content", msg.content)
            })
        }
        val json = JSONObject().apply {
            put("items", items)
        }

        val request = Request.Builder()
            .url(QinqoConfig.url("https://api.openai.com/v1/conversations"))
            .addHeader("Authorization", "Bearer $apiKeyOpenIA")
            .addHeader("Content-Type", "application/json")
            .post(
                json.toString().toRequestBody("application/json".toMediaTypeOrNull())
            )
            .build()

        Log.d("ChatbotContent", "[${now()}] Request create conversation JSON: $json")
        // execute() blocks this thread until the response arrives; use closes the response on
        // every path, the early returns included.
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            Log.d("ChatbotContent", "[${now()}] Response create conversation JSON: $body")
            if (!response.isSuccessful) {
                Log.e("ChatbotService", "Erreur create conversation ${response.code}: $body")
                return null
            }

            // A 2xx body that is not JSON or has no string id lands in the catch and also gives
            // null.
            return try {
                val conversationProps = JSONObject(body).getString("id")
                conversationProps
            } catch (e: Exception) {
                Log.e("ChatbotService", "Erreur parsing conversation: $e - Raw: $body")
                null
            }
        }
    }

    /**
     * Returns a cold flow: nothing is sent until it is collected, and each collection calls
     * sendOpenAIMessage again with these arguments. flowOn(Dispatchers.IO) runs that work on IO
     * threads while the collector keeps its own dispatcher. The OpenAIChatEvent values collected
     * come from sendOpenAIMessage.
     */
    fun sendMessage(
        personnage: Personnage,
        aiState :PersonnageAiState,
        userMessage: String,
        apiKeyOpenIA : String,
        viewModel: QinqoViewModel,
        systemMessage: String? = null,
        estIntroductionRouillaude: Boolean = false,
        estRouillaudeLibre: Boolean = false,
    ): Flow<OpenAIChatEvent> = channelFlow {

        sendOpenAIMessage(
            apiKeyOpenIA = apiKeyOpenIA,
            userMessage = userMessage,
            aiState = aiState,
            service = this@OpenAIService,
            personnage = personnage,
            viewModel = viewModel,
            systemMessage = systemMessage,
            estIntroductionRouillaude = estIntroductionRouillaude,
            estRouillaudeLibre = estRouillaudeLibre

        )
    }.flowOn(Dispatchers.IO)

    /**
     * Stops the current answer in two steps. Cancelling the local OkHttp call ends the stream at
     * once. Then, when a response id is known, the server is asked to cancel that response too.
     * With neither field set, the method only logs.
     */
    fun stopGeneration() {
        currentStreamCall?.cancel()
        Log.i("ChatbotService", "Génération interrompue par l'utilisateur.")

        currentResponseId?.let { responseId ->
            val cancelRequest = Request.Builder()
                .url(QinqoConfig.url("https://api.openai.com/v1/responses/$responseId/cancel"))
                .addHeader("Authorization", "Bearer $apiKeyOpenIA")
                .addHeader("Content-Type", "application/json")
                .post(
                    "".toRequestBody("application/json".toMediaTypeOrNull())
                )
                .build()

            // The cancel request is enqueued rather than executed, so this method does not block
            // and can be called from the main thread; its outcome is only logged.
            client.newCall(cancelRequest).enqueue(object : Callback {
                override fun onFailure(call: Call, e: IOException) {
                    Log.e("ChatbotService", "Échec de l'appel /cancel : ${e.message}")
                }

                override fun onResponse(call: Call, response: Response) {
                    Log.i("ChatbotService", "/cancel appelé avec succès")
                }
            })
            // The id is cleared at once, without waiting for the cancel reply, so a second call
            // does not post another cancel for the same response.
            currentResponseId=null
        }
    }


    /**
     * A new formatter is made for each call, since SimpleDateFormat is not thread-safe and this is
     * called from IO threads.
     */
    internal fun now(): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault())
        return sdf.format(Date())
    }

    /**
     * Envoie un prompt (+system optionnel) à /v1/responses.
     * Si vectorStoreId est fourni, active l'outil file_search pour interroger ce Vector Store.
     */
    suspend fun sendMessageCache(
        prompt: String,
        system: String? = null,
        vectorStoreId: String? = null,
        model: String = "gpt-5-mini",
        reasoning: String = "low"
    ): String = withContext(Dispatchers.IO) {
        // Both checks run before any network work. The key is the field set by setApiKeyOpenIA,
        // not a parameter.
        if (apiKeyOpenIA.isNullOrEmpty()) throw IllegalArgumentException("Clé API OpenIA manquante")
        if (prompt.isBlank()) throw IllegalArgumentException("Prompt vide")

        // The input list always ends with the user prompt; a system message comes first only when
        // one is given and it is not blank.
        val inputItems = JSONArray().apply {
            if (!system.isNullOrBlank()) {
                put(JSONObject().apply {
                    put("type", "message")
                    put("role", "system")
                    put("content", system)
                })
            }
            put(JSONObject().apply {
                put("type", "message")
                put("role", "user")
                put("content", prompt)
            })
        }
        val body = JSONObject().apply {
            put("model", model)
            put("input", inputItems)
            put("stream", false)
            // store false asks the API not to keep this response, and stream false means the whole
            // answer comes back in one body.
            put("store", false)
            put("tool_choice", "auto")
            put("reasoning", JSONObject().apply { put("effort", reasoning) })
            put("text", JSONObject().apply { put("verbosity", "low") })
            // The file_search tool is declared only when a vector store id is given, and it is
            // limited to 4 results. Without it, tool_choice auto has no declared tool to pick.
            if (!vectorStoreId.isNullOrBlank()) {
                put("tools", JSONArray().apply {
                    put(JSONObject().apply {
                        put("type", "file_search")
                        put(
                            "vector_store_ids",
                            JSONArray().apply { put(vectorStoreId) })
                        put("max_num_results", 4)
                    })
                })
            }
        }
        val req = Request.Builder()
            .url(QinqoConfig.url("https://api.openai.com/v1/responses"))
            .addHeader("Authorization", "Bearer $apiKeyOpenIA")
            .addHeader("Content-Type", "application/json")
            .post(body.toString().toRequestBody("application/json".toMediaTypeOrNull()))
            .build()

        // The call blocks inside withContext(Dispatchers.IO); any non-2xx status throws an
        // IOException carrying the code and the body.
        client.newCall(req).execute().use { resp ->
            val text = resp.body?.string().orEmpty()
            Log.d("OpenAIService", "[${now()}] browseOnce -> HTTP ${resp.code}: $text")
            if (!resp.isSuccessful) throw java.io.IOException("browseOnce error ${resp.code} : $text")

            // Privilégier output_text si présent, sinon fouiller output[*].content[*].text ou choices[0].message.content
            return@withContext try {
                // Three response shapes are tried in order, and the first non-blank text wins:
                // output_text, then every output[i].content[j].text joined without separators,
                // then choices[0].message.content. Example: two content parts, Bon and jour, yield
                // Bonjour.
                val json = JSONObject(text)
                // The null default makes a missing output_text come back as null rather than as an
                // empty string.
                val direct = json.optString("output_text", null)
                if (!direct.isNullOrBlank()) return@withContext direct

                val output = json.optJSONArray("output")
                if (output != null) {
                    val sb = StringBuilder()
                    for (i in 0 until output.length()) {
                        val item = output.optJSONObject(i) ?: continue
                        val content = item.optJSONArray("content") ?: continue
                        for (j in 0 until content.length()) {
                            val c = content.optJSONObject(j) ?: continue
                            val t = c.optString("text")
                            if (!t.isNullOrBlank()) sb.append(t)
                        }
                    }
                    if (sb.isNotBlank()) return@withContext sb.toString()
                }

                val choices = json.optJSONArray("choices")
                if (choices != null && choices.length() > 0) {
                    val msg = choices.getJSONObject(0).optJSONObject("message")
                    val content = msg?.optString("content")
                    if (!content.isNullOrBlank()) return@withContext content
                }
                // This IOException is itself caught just below. Callers therefore see the
                // parsing-error IOException with this one as its cause, just as they do for
                // malformed JSON.
                throw java.io.IOException("browseOnce: réponse sans texte exploitable")
            } catch (e: Exception) {
                throw java.io.IOException("browseOnce: parsing error", e)
            }
        }
    }

    // Lance sendMessageCache dans une coroutine IO et renvoie le Deferred correspondant
    fun sendMessageCacheAsync(
        prompt: String,
        system: String? = null,
        vectorStoreId: String? = null,
        model: String = "gpt-5-mini"
    ): Deferred<String> = CoroutineScope(Dispatchers.IO).async {
        // Each call builds a new CoroutineScope on IO that no lifecycle cancels. The Deferred
        // carries either the text or the exception thrown by sendMessageCache, which surfaces on
        // await. reasoning keeps sendMessageCache's default.
        sendMessageCache(prompt, system, vectorStoreId, model)
    }

}

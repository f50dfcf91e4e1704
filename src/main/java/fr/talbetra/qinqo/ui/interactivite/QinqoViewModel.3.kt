/*
 * Caches one chat session per character and holds scenario state that the interactive screens
 * read. On first use for a character, getSession checks whether the player state holds an API key.
 * If not, it POSTs a device-derived identifier to a key provider, validates the JSON reply, stores
 * the key and user id, and then builds the session with that key. Provider failures become TOAST
 * scenario events and leave the key empty instead of throwing. The triggerScenario overloads turn
 * string type codes into ScenarioEvent values, chosen by argument count.
 */
package fr.talbetra.qinqo.ui.interactivite

import android.app.Application
import android.provider.Settings
import android.util.Log
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import fr.talbetra.qinqo.data.ChatSession
import fr.talbetra.qinqo.data.OpenAIService
import fr.talbetra.qinqo.data.model.Personnage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class QinqoViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Keyed by Personnage.code, so a later getSession call for the same code returns the same
     * instance even if openAI or navController differ.
     */
    private val sessions = mutableMapOf<String, ChatSession>()
    private val etatJoueur: LiveData<EtatJoueur> = MutableLiveData()

    val tutoVisionDuTraducteur: MutableState<Int> = mutableStateOf(0)

    fun getSession(personnage: Personnage, openAI: OpenAIService, navController: QinqoNavController): ChatSession {
        val prenom = personnage.code
        sessions[prenom]?.let { return it }

        // This is empty when the player state has no value yet or no key, and that starts the
        // provider request below.
        var cleApi = etatJoueur.value?.apiKeyOpenIA.orEmpty()

        if (cleApi.isEmpty()) {
            val androidId = Settings.Secure.getString(getApplication<Application>().contentResolver, Settings.Secure.ANDROID_ID)!!
            val security = md5(androidId)
            var fetched: Pair<String, Int>? = null
            try {
                // Demande au fournisseur la clé API et l'identifiant utilisateur — null si la réponse est en erreur ou incomplète.
                fetched = runBlocking(Dispatchers.IO) {
                    // The body sends the URL-encoded result of md5 on the Android ID, with is_varo
                    // set to 1 or 0 from isDemoQinqo.
                    val postData =
                        "identifiant_smartphone=${URLEncoder.encode(security, "UTF-8")}&is_varo=${if (isDemoQinqo()) "1" else "0"}"
                    val url = URL("https://www.provider.example/fournisseur_cle_api.php?id_bd=1")

                    (url.openConnection() as HttpURLConnection).run {
                        requestMethod = "POST"
                        doOutput = true
                        setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                        // Connecting and reading each give up after 5 seconds, and the resulting
                        // exception reaches the outer catch.
                        connectTimeout = 5_000
                        readTimeout = 5_000

                        val response = try {
                            outputStream.bufferedWriter(Charsets.UTF_8).use { it.write(postData) }

                            val httpCode = responseCode
                            // A non-2xx body is read from errorStream so the provider's message
                            // can be logged; if the chosen stream is null, the text becomes empty.
                            val text = (if (httpCode in 200..299) inputStream else errorStream)
                                ?.bufferedReader(Charsets.UTF_8)?.use { it.readText() }.orEmpty()

                            if (httpCode !in 200..299) {
                                Log.e("QinqoVM", "Fournisseur clé HTTP $httpCode : $text")
                                withContext(Dispatchers.Main) {
                                    triggerScenario("TOAST", showHttpError())
                                }
                                return@runBlocking null
                            }
                            text
                        } finally {
                            // This runs on every path, including the early null return and
                            // exceptions thrown while writing or reading.
                            disconnect()
                        }

                        val json = response.trim()
                        // Rejects HTML or plain-text replies before JSONObject would throw on
                        // them.
                        if (!json.startsWith("{")) {
                            Log.e("QinqoVM", "Réponse fournisseur non JSON : $json")
                            withContext(Dispatchers.Main) {
                                triggerScenario("TOAST", showNonJsonError())
                            }
                            return@runBlocking null
                        }

                        val obj = JSONObject(json)
                        // A missing success field counts as success; only an explicit false is
                        // treated as a provider error.
                        if (!obj.optBoolean("success", true)) {
                            val error = obj.optString("error", "Erreur inconnue")
                            Log.e("QinqoVM", "Erreur fournisseur clé : $error")
                            withContext(Dispatchers.Main) {
                                triggerScenario("TOAST", showProviderError(obj, error))
                            }
                            return@runBlocking null
                        }

                        // cle_secret_openia wins, and cle_openia is used when it is blank or
                        // absent. The literal string "null" is rejected like a blank value.
                        val cle = obj.optString("cle_secret_openia").ifBlank {
                            obj.optString("cle_openia")
                        }.takeIf { it.isNotBlank() && !it.equals("null", ignoreCase = true) }

                        // id_utilisateur may arrive as a number or a numeric string; for example
                        // 42, 42.0 and "42" all give 42, while "abc" or a missing field give null.
                        val idUtilisateur = when (val raw = obj.opt("id_utilisateur")) {
                            is Int -> raw
                            is Number -> raw.toInt()
                            is String -> raw.toIntOrNull()
                            else -> null
                        }

                        // Both a key and a strictly positive id are required, so an id of 0 also
                        // counts as incomplete.
                        if (cle.isNullOrBlank() || idUtilisateur == null || idUtilisateur <= 0) {
                            Log.e("QinqoVM", "Réponse fournisseur incomplète : $json")
                            withContext(Dispatchers.Main) {
                                triggerScenario("TOAST", showIncompleteError())
                            }
                            return@runBlocking null
                        }

                        return@runBlocking cle to idUtilisateur
                    }
                }
            } catch (e: Exception) {
                // Network and JSON exceptions end here with fetched still null, so the session is
                // still built, with an empty key.
                Log.e("QinqoVM", "Erreur POST récupération API key", e)
                triggerScenario("TOAST", "Erreur récupération API key")
            }
            // The key and the user id are saved only together, after the whole reply has passed
            // validation.
            if (fetched != null) {
                cleApi = fetched.first
                majCleOpenIA(cleApi)
                majIdUtilisateurQinqo(fetched.second)
            }
        }

        val aiState = getAiState(personnage)
        // The session is stored only after construction, so the cache never holds a half-built
        // session.
        return ChatSession(openAI, personnage, this, viewModelScope, aiState.historique, cleApi, navController)
            .also { sessions[prenom] = it }
    }

    /**
     * Récupère l'identifiant utilisateur ou le crée s'il n'existe pas, en [timeoutMs] au plus.
     */
    suspend fun generateUtilisateurIdIfNonExists(
        openAI: OpenAIService,
        navController: QinqoNavController,
        personnage: Personnage,
        timeoutMs: Long = 6000
    ): Int = withContext(Dispatchers.IO) {
        // Runs the lookup on the IO dispatcher so callers on the main thread can await it;
        // timeoutMs is passed through unchanged.
        fetchUtilisateurId(
                openAI,
                personnage,
                timeoutMs,
                navController
                )
    }

    fun setTutoVisionTraducteur(nouveau: Int) {
        // The Compose state changes first for the UI, then the value is recorded as a string under
        // tuto_vision_traducteur.
        tutoVisionDuTraducteur.value = nouveau
        majEtatsScenario(
            mapOf(
                "tuto_vision_traducteur" to nouveau.toString(),
            )
        )
    }

    fun setNiveauEnergie(nouveau: Int) {
        // Returns before updateNiveauEnergie completes, because the update runs in a coroutine in
        // viewModelScope.
        viewModelScope.launch {
            updateNiveauEnergie(nouveau)
        }
    }

    fun setBoutonHaut(nouveau: String) {
        viewModelScope.launch {
            updateBoutonHaut(nouveau)
        }
    }

    /**
     * The UI can replace this callback; the default does nothing.
     */
    var onDismissTrigger: () -> Unit = {  }

    fun triggerScenario(type: String?) {
        // Null or unknown type codes match no branch and enqueue nothing.
        when (type) {
            "FERMER_TRADUCTEUR" -> enqueueScenario(ScenarioEvent.FermerTraducteur)
            "FERMER_SORTILEGE" -> enqueueScenario(ScenarioEvent.FermerSortilege)
            "FERMER_DICTIONNAIRE" -> enqueueScenario(ScenarioEvent.FermerDictionnaire)
        }
    }
    fun triggerScenario(type: String?, data: String?) {
        // A null data becomes an empty string, so every event carries non-null text.
        when (type) {
            "ALERTE" -> enqueueScenario(ScenarioEvent.Alerte(data.orEmpty()))
            "TOAST" -> enqueueScenario(ScenarioEvent.Toast(data.orEmpty()))
            "TUTO" -> enqueueScenario(ScenarioEvent.Tuto(data.orEmpty()))
        }
    }

    fun triggerScenario(type: String?, data: String?, data2: String?) {
        // Here TUTO carries a second value, unlike the two-argument overload.
        when (type) {
            "ALERTE_PAGE" -> enqueueScenario(ScenarioEvent.AlertePage(data.orEmpty(), data2.orEmpty()))
            "TUTO" -> enqueueScenario(ScenarioEvent.Tuto(data.orEmpty(), data2.orEmpty()))
        }
    }
}

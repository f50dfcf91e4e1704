/*
 * Holds the player's saved settings and scenario flags, and runs the network sends. Setters write
 * changes through QinqoDataStore.saveEtatJoueur, which takes a copy-transform of EtatJoueur.
 * Readers check the etatJoueur LiveData snapshot. The pseudo-sleep and debug-dialog flags live
 * only in memory as StateFlows. Both network sends run in viewModelScope on Dispatchers.IO, so
 * they never block the caller.
 */
package fr.talbetra.qinqo.ui.interactivite

import android.app.Application
import android.provider.Settings
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import java.io.BufferedReader
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class QinqoViewModel(application: Application) : AndroidViewModel(application) {

    // Lecture / ecriture du DataStore de sauvegarde
    val qinqoDataStore: QinqoDataStore = QinqoDataStore(application)
    // Snapshot courant de l'etat joueur (null tant que non initialise)
    private val etatJoueur: LiveData<EtatJoueur> = qinqoDataStore.getEtatJoueurFlow().asLiveData()

    /**
     * Clamps the scale before saving, so 3.0 is stored as 2.5 and 0.2 as 0.5.
     */
    fun setTailleTexteDocuments(scale: Float) = viewModelScope.launch {
        qinqoDataStore.saveEtatJoueur { etatJoueur ->
            etatJoueur.copy(tailleTexteDocument = scale.coerceIn(0.5f, 2.5f))
        }
    }

    fun setEnvoyerDonneesUtilisationAnonymement(active: Boolean) = viewModelScope.launch {
        qinqoDataStore.saveEtatJoueur { etatJoueur ->
            etatJoueur.copy(envoyerDonneesUtilisationAnonymement = active)
        }
        // Runs only after saveEtatJoueur returns inside the same coroutine. If the save throws,
        // StatLogger keeps its old setting.
        StatLogger.setEnabled(active)
    }

    fun isExaminerCaseAdmin(): Boolean {
        // Gives false when the snapshot is not loaded yet or the key is missing, because a null
        // String? never equals "true".
        val valeur = etatJoueur.value?.etatsScenario?.get("mode_admin_examiner_case")
        return valeur.equals("true", ignoreCase = true)
    }

    fun setExaminerCaseAdmin(active: Boolean) {
        // Stores the flag as the text "true" or "false". isExaminerCaseAdmin reads it back
        // ignoring case.
        majEtatsScenario(mapOf("mode_admin_examiner_case" to active.toString()))
        triggerScenario(
            "TOAST",
            if (active) "Diagnostic Examiner Case activé" else "Diagnostic Examiner Case désactivé"
        )
    }

    fun isModeDemonstration(): Boolean {
        val valeur = etatJoueur.value?.etatsScenario?.get("mode_demonstration")
        return valeur.equals("true", ignoreCase = true)
    }

    fun setModeDemonstration(active: Boolean) {
        // Uses the same string encoding as the admin flag, so isModeDemonstration reads the value
        // back.
        majEtatsScenario(mapOf("mode_demonstration" to active.toString()))
        triggerScenario(
            "TOAST",
            if (active) "Mode Démonstration activé" else "Mode Démonstration désactivé"
        )
    }

    fun majIsBetaTesteur(valeur: Boolean) {
        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { etatJoueur -> etatJoueur.copy(isBetaTesteur = valeur) }
        }
    }

    // Etat de veille simulee de l'application
    private val _isPseudoSleep = kotlinx.coroutines.flow.MutableStateFlow(false)
    val isPseudoSleep: StateFlow<Boolean> = _isPseudoSleep

    fun setPseudoSleep(isSleeping: Boolean) {
        _isPseudoSleep.value = isSleeping
    }

    // Identifiant smartphone haché MD5
    private val identifiantSmartphoneHash: String
        get() = md5(Settings.Secure.getString(getApplication<Application>().contentResolver, Settings.Secure.ANDROID_ID)!!)

    // Détecte si version démo (scenario indique version_qinqo => demo)
    private fun isDemoQinqo(): Boolean {
        // A missing state or key compares as null, which counts as not demo.
        return etatJoueur.value?.etatsScenario?.get("version_qinqo").equals("demo", ignoreCase = true)
    }

    /**
     * Envoie l'identifiant haché et l'état démo au fournisseur de clé API
     * via POST (format application/x-www-form-urlencoded).
     */
    fun envoyerEtatDemoFournisseurCleApi(isDemo: Boolean = isDemoQinqo()) {
        // The default isDemo is worked out when the call is made, from whatever snapshot is loaded
        // at that moment.
        viewModelScope.launch(Dispatchers.IO) {
            var connection: HttpURLConnection? = null
            try {
                val postBody = buildString {
                // The hashed identifier is URL-encoded, and the flag is sent as 1 or 0. For
                // example, isDemo = true gives is_varo=1.
                append("identifiant_smartphone=").append(URLEncoder.encode(identifiantSmartphoneHash, "UTF-8"))
                append("&is_varo=").append(if (isDemo) "1" else "0")
            }

                val url = URL("https://www.editeur.example/fournisseur_cle_api.php?id_bd=1&preciser_varo=1")
                connection = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                doOutput = true
                setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8")
                // Caps both the connect and the read phase at 5000 ms each, so a silent server
                // ends the coroutine with a logged exception.
                connectTimeout = 5000
                readTimeout = 5000
            }

                connection.outputStream.bufferedWriter(Charsets.UTF_8).use { writer ->
                    writer.write(postBody)
                }

                val code = connection.responseCode
                // Any non-2xx code reads the error stream instead. If that stream is null,
                // responseText is null and is logged as an empty string.
                val responseText = if (code in 200..299) {
                    connection.inputStream?.bufferedReader(Charsets.UTF_8)?.use(BufferedReader::readText)
                } else {
                    connection.errorStream?.bufferedReader(Charsets.UTF_8)?.use(BufferedReader::readText)
                }
                connection.disconnect()
                Log.d("QinqoVM", "preciser_varo réponse serveur: ${responseText.orEmpty()}")
            } catch (e: Exception) {
                // Failures are only logged. Callers are never told whether the send succeeded.
                Log.e("QinqoVM", "Erreur POST preciser_varo", e)
            } finally {
                // Also runs when an exception skips the disconnect in the try block, so the
                // connection is closed on every path.
                connection?.disconnect()
            }
        }
    }

    /**
     * Starts as false. The show and hide functions below are the only writers shown, and the
     * dialog observes the read-only view.
     */
    val _showDebugContactDialog = MutableStateFlow(false)
    val showDebugContactDialog: StateFlow<Boolean> = _showDebugContactDialog

    fun showDebugContactDialog() {
        _showDebugContactDialog.value = true
    }

    fun hideDebugContactDialog() {
        _showDebugContactDialog.value = false
    }

    fun envoyerCoordonneesDebug(
        texteLibre: String,
        idUtilisateur: Int,
        source: String = "activation_debug",
        isBetaTesteurAccepteNomCredit: Boolean = true,
        endpoint: String = "https://www.editeur.example/coordonne_mode_debug.php?id_bd=1"
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            // Passes this view model along. The free text goes in as telephoneOuMail,
            // idUtilisateur as accepteRegles, and the beta-credit choice as
            // permettreNomsCreditsJvc.
            envoyerCoordonneesDebugEnvoi(
                endpoint = endpoint,
                viewModel = this@QinqoViewModel,
                source = source,
                telephoneOuMail = texteLibre,
                accepteRegles = idUtilisateur,
                permettreNomsCreditsJvc = isBetaTesteurAccepteNomCredit
            )
        }
    }
}

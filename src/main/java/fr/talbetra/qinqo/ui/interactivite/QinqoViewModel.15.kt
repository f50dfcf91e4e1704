/*
 * Holds player settings and the dedication overlay state for the UI. Each setting setter launches
 * a coroutine that rewrites the stored player state through a copy lambda, so untouched fields
 * keep their stored values. The overlay state lives in a StateFlow that the UI observes. It moves
 * from Hidden to either AskPseudo or the fetch path, depending on whether a saved pseudo exists.
 * Fetches and suggestions run on Dispatchers.IO.
 */
package fr.talbetra.qinqo.ui.interactivite

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import java.security.MessageDigest

class QinqoViewModel(application: Application) : AndroidViewModel(application) {
    fun setPseudoDedicace(p: String) {
        viewModelScope.launch { getQinqoDataStore().saveEtatJoueur { it.copy(pseudoDedicace = p) } }
    }
    /**
     * Returns an empty string when no player state is loaded yet or the pseudo is null.
     */
    fun getPseudoDedicace(): String = etatJoueur.value?.pseudoDedicace ?: ""

    // ── Dédicace : machine à états ────────────────────────────────────────
    sealed class DedicaceUiState {
        data object Hidden : DedicaceUiState()
        data class AskPseudo(val initial: String = "") : DedicaceUiState()
        data object Preparing : DedicaceUiState()
        /**
         * Both date and openPopup are optional, so a state can be built from just a pseudo and a
         * url.
         */
        data class ImageReady(val pseudo: String, val url: String, val date: Long? = null, val openPopup: Boolean = false) : DedicaceUiState()
        data class Error(val message: String) : DedicaceUiState()
    }

    /**
     * Starts at Hidden, so nothing shows until showDedicaceOverlay or a fetch changes the state.
     */
    private val _dedicaceUi = MutableStateFlow<DedicaceUiState>(DedicaceUiState.Hidden)
    val dedicaceUi: StateFlow<DedicaceUiState> = _dedicaceUi

    fun showDedicaceOverlay() {
        val p = getPseudoDedicace() // Lu depuis le LiveData de l'état joueur
        // A whitespace-only pseudo such as "  " counts as missing, so the user is asked again with
        // an empty initial value.
        if (p.isNotBlank()) fetchAndShowDedicace(p) else _dedicaceUi.value = DedicaceUiState.AskPseudo()
    }

    fun hideDedicace() { _dedicaceUi.value = DedicaceUiState.Hidden }

    /**
     * Returns the launched Job, which lets callers cancel or join it.
     */
    fun fetchAndShowDedicace(pseudo: String, openPopup: Boolean = false) =
        viewModelScope.launch(Dispatchers.IO) {
            fetchAndShowDedicaceBody(pseudo, openPopup)
        }

    fun fetchSuggestions(q: String, onResult: (List<String>) -> Unit) =
        viewModelScope.launch(Dispatchers.IO) {
            fetchSuggestionsBody(q, onResult)
        }

    private fun md5(input: String): String {
        val md = MessageDigest.getInstance("MD5")
        // Each digest byte becomes two lowercase hex digits, with -1 giving "ff". The 16-byte
        // digest therefore always yields 32 characters.
        return md.digest(input.toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
    }

    /** Active ou désactive la fonctionnalité de validation. */
    fun toggleValidator(on: Boolean) = viewModelScope.launch {
        getQinqoDataStore().saveEtatJoueur { it.copy(validateurActif = on) }
    }

    /** Active ou désactive l'affichage des tutoriels. */
    fun toggleTutorials(on: Boolean) = viewModelScope.launch {
        getQinqoDataStore().saveEtatJoueur { it.copy(tutorielsActifs = on) }
    }

    /** Purge les tutoriels vus et réactive l'affichage global. */
    fun reinitialiserTousLesTutoriels() {
        viewModelScope.launch {
            getQinqoDataStore().saveEtatJoueur { joueur ->
                val etats = joueur.etatsScenario.toMutableMap()
                // On cible uniquement les clés de progression "tuto_" sans effacer les choix scénaristiques
                etats.keys.filter { it.startsWith("tuto_") }.forEach { etats[it] = "false" }
                joueur.copy(
                    etatsScenario = etats,
                    tutorielsActifs = true
                )
            }
        }
    }

    // ── Déclencheur de fermeture ───────────────────────────────────────────
    // Exécuté une seule fois : remplacé par une action vide avant d'être appelé.
    private var onDismissTrigger: () -> Unit = {}
    fun consumeOnDismissTrigger() {
        // The field is reset before the old action runs, so a trigger assigned during that action
        // is kept.
        onDismissTrigger.also { onDismissTrigger = {} }.invoke()
    }

    var verifierPlayGamesALaFin: (() -> Unit)? = null
    /**
     * Does nothing while no callback has been assigned.
     */
    fun demanderVerificationPlayGamesALaFin() { verifierPlayGamesALaFin?.invoke() }

}

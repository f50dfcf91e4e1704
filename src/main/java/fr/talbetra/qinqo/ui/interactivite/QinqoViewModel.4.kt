/*
 * Keeps the player's progress and the screen-level state for the interactive part of the app.
 * Saved player state is read from QinqoDataStore, and spells, characters and scenario flags are
 * changed through saveEtatJoueur, which takes a lambda from the current state to the new one.
 * Adding or removing a spell or character first updates the stored list, matched by name, and then
 * passes the outcome to ReactionScenario so the scenario can react. Page alerts, tutorials and
 * yes/no prompts go through enqueueScenario, and resetScenarioQueue empties the pending list.
 */
package fr.talbetra.qinqo.ui.interactivite

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import fr.talbetra.qinqo.ReactionScenario
import fr.talbetra.qinqo.data.Reconnaissables
import fr.talbetra.qinqo.data.model.Personnage
import fr.talbetra.qinqo.data.model.Sortilege
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class QinqoViewModel(application: Application) : AndroidViewModel(application) {

    // ── État de navigation ─────────────────────────────────────────────
    private val _scenarioQueue = MutableStateFlow<List<ScenarioEvent>>(emptyList())
    val qinqoDataStore = QinqoDataStore(application)
    /**
     * asLiveData collects only while an observer is active, so value stays null until the first
     * emission and callers must handle that.
     */
    val etatJoueur: LiveData<EtatJoueur> = qinqoDataStore.etatJoueur.asLiveData()
    private val _ongletMesNotes = MutableStateFlow(0)
    // ── État UI global (non persistant) ───────────────────────────────────────
    private val uiState: MutableState<UiState> = mutableStateOf(UiState())
    private var onDismissTrigger: () -> Unit = {}

    // ── Actions scénarisées ───────────────────────────────────────────────────

    fun triggerScenario(type: String, data: List<String>?) {
        // Types other than these two are ignored because the when has no else branch. Missing
        // entries become empty strings, so data = listOf("x") gives AlertePage("x", "").
        when (type) {
            "ALERTE_PAGE" -> enqueueScenario(ScenarioEvent.AlertePage(data?.getOrNull(0) ?: "", data?.getOrNull(1) ?: ""))
            "TUTO" -> enqueueScenario(ScenarioEvent.Tuto(data?.getOrNull(0) ?: "", data?.getOrNull(1) ?: ""))
        }
    }
    /**
     * Déclenche une confirmation Oui/Non via le système de scénario unifié
     */
    fun triggerScenarioConfirmation(
        message: String,
        onOui: () -> Unit,
        onNon: (() -> Unit)? = null,
        texteOui: String = "Oui",
        texteNon: String = "Non"
    ) {
        enqueueScenario(
            ConfirmationOuiNon(
                texte      = message,
                onOui      = onOui,
                onNon      = onNon,
                texteOui   = texteOui,
                texteNon   = texteNon
            )
        )
    }
    /**
     * Réinitialise l'état scénario
     * - Remplace le callback onDismiss par un callback vide
     * - Vide la queue
     */
    fun resetScenarioQueue() {
        // A no-op lambda is used instead of null, so the field stays non-nullable and can always
        // be called.
        onDismissTrigger = {}

        // Vide la queue
        _scenarioQueue.value = emptyList()
    }


    // ── Notes ─────────────────────────────────────────────────────────────────

    fun setOngletMesNotes(index: Int) {
        _ongletMesNotes.value = index
        // The flow updates at once, so observers see the new tab right away. The save runs later
        // in viewModelScope and is cancelled if the view model is cleared.
        viewModelScope.launch { setOngletMesNotesTask(index, context = this@QinqoViewModel) }
    }

    // ── Sortileges ────────────────────────────────────────────────────────────

    fun afficherSortilege(sortilege: Sortilege?) {
        uiState.value = uiState.value.copy(sortilege)
    }

    fun ajouterSortilege(sortilege: Sortilege, navController: QinqoNavController) {
        viewModelScope.launch {
            var ajouteAvecSucces = false
            // Returning etatActuel unchanged when a spell with the same name is already known
            // keeps names unique in the list. The flag set inside the lambda is read once the call
            // returns, so it reflects the lambda's decision.
            qinqoDataStore.saveEtatJoueur { etatActuel ->
                if (etatActuel.sortilegesConnus.any { it.nom == sortilege.nom }) {
                    etatActuel
                } else {
                    ajouteAvecSucces = true
                    val sortilegesMaj = etatActuel.sortilegesConnus + sortilege
                    etatActuel.copy(sortilegesConnus = sortilegesMaj)
                }
            }
            // N'enchaîne la réaction que si l'ajout est réellement effectif (sortilège pas déjà connu).
            if (ajouteAvecSucces) {
                triggerScenario("TOAST",  "Sortilège appris\n${sortilege.nom}")
                (ReactionScenario()).reagirEvenement(
                    sortilege.nom,
                    sortilege,
                    true,
                    "AJOUTER_SORTILEGE",
                    context = this@QinqoViewModel,
                    navController,
                )
                // Like the reaction above, this stat is recorded only for a real addition, never
                // for a spell that was already known.
                StatLogger.log("sortilege/appris", sortilege.nom, 2)
            }
        }
    }

    fun ajouterSortilegeByNom(nom: String, navController: QinqoNavController) {
        // Names are matched exactly and are case-sensitive. An unknown name does nothing.
        val sortilege = Reconnaissables.sortileges.firstOrNull { it.nom == nom }
        if (sortilege != null) {
            ajouterSortilege(sortilege, navController)
        }
    }

    fun retirerSortilege(sortilege: Sortilege, navController: QinqoNavController) {
        viewModelScope.launch {
            var retireAvecSucces = false
            qinqoDataStore.saveEtatJoueur { etatActuel ->
                val sortilegesMaj = etatActuel.sortilegesConnus.filter { it.nom != sortilege.nom }
                retireAvecSucces = sortilegesMaj.size != etatActuel.sortilegesConnus.size
                etatActuel.copy(sortilegesConnus = sortilegesMaj)
            }
            (ReactionScenario()).reagirEvenement(
                sortilege.nom,
                sortilege,
                retireAvecSucces,
                "RETIRER_SORTILEGE",
                context = this@QinqoViewModel,
                navController,
            )
        }
    }

    fun retirerSortilegeByNom(nom: String, navController: QinqoNavController) {
        val sortilege = Reconnaissables.sortileges.firstOrNull { it.nom == nom }
        if (sortilege != null) {
            retirerSortilege(sortilege, navController)
        }
    }

    /**
     * Indique si le sortilège à usage unique est consommé
     * (interdire_sortilege_usageunique_{nom} vaut "1" ou "true").
     */
    fun isSortilegeUsageUniqueConsomme(nomSortilege: String): Boolean {
        val etat = etatJoueur.value ?: return false
        val v = etat.etatsScenario["interdire_sortilege_usageunique_${nomSortilege}"]
        // A missing key gives null, and both checks are false for null. "1", "true" or "TRUE" give
        // true. The value comes from the cached LiveData, so a save still pending is not seen yet.
        return v == "1" || v.equals("true", ignoreCase = true)
    }

    /**
     * Supprime la règle "usage unique consommé" pour un sortilège.
     */
    fun rendreDisponibleSortilegeUsageUnique(nomSortilege: String) {
        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { etatActuel ->
                val cle = "interdire_sortilege_usageunique_${nomSortilege}"
                // The map is copied before the key is removed, so the current state's map is not
                // changed in place. Removing a key that is not there leaves the copy equal to the
                // original.
                val etatsMaj = etatActuel.etatsScenario.toMutableMap().apply { remove(cle) }
                etatActuel.copy(etatsScenario = etatsMaj)
            }
        }
    }

    fun ajouterPersonnage(personnage: Personnage, navController: QinqoNavController) {
        viewModelScope.launch {
            var ajouteAvecSucces = false
            // Duplicates are skipped by name, as for spells. The reaction below still runs with
            // false when the character was already met.
            qinqoDataStore.saveEtatJoueur { etatActuel ->
                if (etatActuel.personnagesRencontres.any { it.nom == personnage.nom }) {
                    etatActuel
                } else {
                    ajouteAvecSucces = true
                    val personnagesMaj = etatActuel.personnagesRencontres + personnage
                    etatActuel.copy(personnagesRencontres = personnagesMaj)
                }
            }
            (ReactionScenario()).reagirEvenement(
                personnage.nom,
                personnage,
                ajouteAvecSucces,
                "AJOUTER_PERSONNAGE",
                context = this@QinqoViewModel,
                navController,
            )
        }
    }

    fun ajouterPersonnageByNom(nom: String, navController: QinqoNavController) {
        val personnage = Reconnaissables.personnages.firstOrNull { it.nom == nom }
        // A name not found in Reconnaissables.personnages is ignored without error.
        personnage?.let { ajouterPersonnage(it, navController) }
    }

}

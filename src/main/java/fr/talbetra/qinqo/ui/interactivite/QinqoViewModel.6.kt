/*
 * Manages the player's collection state (owned documents, known spells, scenario flags and
 * achievements) on top of the shared Qinqo DataStore. Reads come from the etatJoueur LiveData, and
 * every change goes through saveEtatJoueur with a transform that returns the same state when
 * nothing needs to change. Names are resolved against the Reconnaissables catalogues before
 * anything is written. After a write, the scenario reaction is triggered with the document or
 * spell and whether it was newly added.
 */
package fr.talbetra.qinqo.ui.interactivite

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import fr.talbetra.qinqo.ReactionScenario
import fr.talbetra.qinqo.data.Reconnaissables
import fr.talbetra.qinqo.data.model.Classeur
import fr.talbetra.qinqo.data.model.Document
import kotlinx.coroutines.launch

/**
 * etatJoueur.value stays null until the LiveData is observed and receives a first state, so the
 * readers here return false or an empty list until then.
 */
class QinqoViewModel(application: Application) : AndroidViewModel(application) {

    // Le DataStore de Qinqo
    val qinqoDataStore = QinqoDataStore.getInstance(application)

    // Les paquets de données de l'utilisateur
    val etatJoueur: LiveData<EtatJoueur> = qinqoDataStore.getEtatJoueur().asLiveData()

    /** Vrai si la connexion Play Games a déjà été proposée. */
    fun isConnexionPlayGamesDejaProposee(): Boolean =
        etatJoueur.value?.etatsScenario?.get("play_games_connexion_proposee")?.equals("true", ignoreCase = true) == true

    /**
     * Stores the string "true", which isConnexionPlayGamesDejaProposee compares ignoring case.
     */
    fun marquerConnexionPlayGamesProposee() {
        majEtatsScenario(mapOf("play_games_connexion_proposee" to "true"))
    }

    /** Synchronise tous les succès déjà obtenus avec Google Play Games. */
    fun synchroniserSuccesPlayGames() {
        // Without an authenticated Play Games session nothing is unlocked; the call only logs a
        // warning.
        if (!isPlayGamesAuthenticated) {
            Log.w("QinqoVM", "Sync succès impossible : Play Games non authentifié")
            return
        }
        // A missing state counts as no achievements, so nothing is sent; otherwise each stored
        // achievement is unlocked one by one.
        val succesObtenus = etatJoueur.value?.succesObtenus.orEmpty()
        Log.d("QinqoVM", "Synchronisation Play Games de ${succesObtenus.size} succès locaux")
        succesObtenus.forEach { unlockPlayGamesAchievementForSucces(it) }
    }

    /**
     * Ajoute un document à l'état du joueur.
     *
     * @param document Le document à ajouter.
     */
    fun ajouterDocument(document: Document, navController: QinqoNavController) {
        viewModelScope.launch {
            // Set inside the transform and read only after saveEtatJoueur has finished, so the
            // reaction knows whether this call actually added the document.
            var documentAjoute = false
            qinqoDataStore.saveEtatJoueur { etatActuel ->
                // Créez une copie immuable de la liste et ajoutez le nouveau document
                val documentsPossedes = etatActuel.documentsPossedes
                // Ownership is decided by name alone, and the existing state is returned
                // unchanged.
                if (documentsPossedes.any { it.nom == document.nom }) {
                    // Si le document est déjà possédé, ne changez pas la liste
                    etatActuel
                } else {
                    documentAjoute = true
                    // Sinon, créez une nouvelle copie de l'état avec la liste mise à jour
                    etatActuel.copy(documentsPossedes = documentsPossedes + document)
                }
            }
            // The reaction runs even for an already owned document, with ajoute false, so the
            // scenario can react to seeing it again.
            ReactionScenario().reagirEvenement(
                nomEvenement = document.nom,
                donnees = document,
                ajoute = documentAjoute,
                typeEvenement = "AJOUTER_DOCUMENT",
                viewModel = this@QinqoViewModel,
                navController = navController
            )
        }
    }

    fun ajouterDocumentByNom(nom: String, navController: QinqoNavController) {
        // A name missing from the catalogue is ignored without any message.
        Reconnaissables.documents.firstOrNull { it.nom == nom }?.let {
            ajouterDocument(it, navController)
        }
    }

    /** Ajoute un document sans déclencher de réaction du scénario. */
    fun ajouterDocumentSilencieusementByNom(nom: String) {
        val document = Reconnaissables.documents.firstOrNull { it.nom == nom } ?: return
        viewModelScope.launch {
            // Triggers no reaction, and here an owned document is recognised by equality of the
            // whole document object.
            qinqoDataStore.saveEtatJoueur { etatActuel ->
                if (etatActuel.documentsPossedes.contains(document)) etatActuel
                else etatActuel.copy(documentsPossedes = etatActuel.documentsPossedes + document)
            }
        }
    }

    fun ajouterDocumentsSilencieusementByNoms(noms: List<String>) {
        // Unknown names are dropped, and if none resolve nothing is written. For example, with
        // ["A", "X", "B"], X unknown and A already owned, only B is appended.
        val documents = noms.mapNotNull { nom -> Reconnaissables.documents.firstOrNull { it.nom == nom } }
        if (documents.isEmpty()) return
        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { etatActuel ->
                val nomsDejaPossedes = etatActuel.documentsPossedes.map { it.nom }.toSet()
                val nouveaux = documents.filter { it.nom !in nomsDejaPossedes }
                if (nouveaux.isEmpty()) etatActuel
                else etatActuel.copy(documentsPossedes = etatActuel.documentsPossedes + nouveaux)
            }
        }
    }

    fun ajouterSortilegeDepuisDocument(nom: String, navController: QinqoNavController) {
        // Trimming lets " Feu " match the spell named "Feu"; a blank name returns without any
        // toast.
        val nomNettoye = nom.trim()
        if (nomNettoye.isBlank()) return

        val sortilege = Reconnaissables.sortileges.firstOrNull { it.nom == nomNettoye }
        if (sortilege == null) {
            // An unknown spell only shows a toast, and no coroutine is launched.
            triggerScenario(
                "TOAST",
                "Sortilège introuvable : $nomNettoye"
            )
            return
        }

        viewModelScope.launch {
            // Set by the transform when the spell is new, and read after the write finishes.
            var sortilegeAjoute = false
            qinqoDataStore.saveEtatJoueur { etatActuel ->
                val sortilegesConnus = etatActuel.sortilegesConnus
                // As with documents, a known spell is detected by name.
                if (sortilegesConnus.any { it.nom == sortilege.nom }) {
                    etatActuel
                } else {
                    sortilegeAjoute = true
                    etatActuel.copy(sortilegesConnus = sortilegesConnus + sortilege)
                }
            }
            // The scenario reaction and the "learned" toast happen only for a new spell; otherwise
            // the player only sees that it is already known.
            if (sortilegeAjoute) {
                ReactionScenario().reagirEvenement(
                    nomEvenement = sortilege.nom,
                    donnees = sortilege,
                    ajoute = true,
                    typeEvenement = "AJOUTER_SORTILEGE",
                    viewModel = this@QinqoViewModel,
                    navController = navController
                )
                triggerScenario(
                    "TOAST",
                    "Sortilège appris\n${sortilege.nom}"
                )
            } else {
                triggerScenario("TOAST", "Tu connais déjà ce sortilège")
            }
        }
    }

    /**
     * Vérifie si un document spécifique appartient à un classeur donné.
     *
     * @param documentNom Le nom du document à vérifier.
     * @param classeur Le classeur à vérifier.
     * @return Vrai si le document est dans le classeur, faux sinon.
     */
    fun documentAppartientAuClasseur(documentNom: String, classeur: Classeur): Boolean {
        // Membership is checked only for the carnetExplorateur binder, by name, against its
        // catalogue contents rather than the player's state; every other binder gives false.
        if (classeur.nom == Reconnaissables.carnetExplorateur.nom) {
            return Reconnaissables.carnetExplorateur.documents.any { it.nom == documentNom }
        }
        return false
    }

    /**
     * Vérifie si un document spécifique est possédé par le joueur.
     *
     * @param documentNom Le nom du document à vérifier.
     * @return Vrai si le document est possédé, faux sinon.
     */
    fun isPossedeDocument(documentNom: String): Boolean {
        // Returns false when no state has loaded yet.
        return etatJoueur.value?.documentsPossedes?.any { it.nom == documentNom } ?: false
    }
}

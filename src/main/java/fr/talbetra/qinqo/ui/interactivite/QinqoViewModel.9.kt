/*
 * A view model that exposes the player state from QinqoDataStore as LiveData and changes it only
 * through saveEtatJoueur transforms launched in viewModelScope. Each transform receives the
 * current stored state and returns an updated copy, so writes never start from the LiveData
 * snapshot. Reads such as getAiState and ajouterSymbolesInconnus use etatJoueur.value, which is
 * null until the store has emitted. Chat sessions are held in a concurrent map keyed by string,
 * and only their local memory is touched here.
 */
package fr.talbetra.qinqo.ui.interactivite

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import fr.talbetra.qinqo.data.ChatSession
import fr.talbetra.qinqo.data.MessagePersonnage
import fr.talbetra.qinqo.data.Reconnaissables
import fr.talbetra.qinqo.data.model.Personnage
import fr.talbetra.qinqo.data.model.PersonnageAiState
import fr.talbetra.qinqo.data.model.QinqoSymbolRules
import fr.talbetra.qinqo.data.model.Symbole
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@OptIn(
    FlowPreview::class,
    kotlinx.coroutines.ExperimentalCoroutinesApi::class,
)
class QinqoViewModel(application: Application) :  AndroidViewModel(application) {

    // --- State du Joueur ---
    val qinqoDataStore = QinqoDataStore(application)
    val etatJoueur: LiveData<EtatJoueur> = qinqoDataStore.etatFlow.asLiveData()


    // --- Sessions de chat ---
    private val sessions: MutableMap<String, ChatSession> = ConcurrentHashMap<String, ChatSession>()


    /**
     * Rebuilds the known-symbol list from Reconnaissables.symboles, so stored symbols absent from
     * that list are dropped. If the stored 'A' has colour 3 and conserverCouleursExistantes is
     * true, the rebuilt 'A' gets colour 3. A character with no stored entry keeps the reference
     * colour.
     */
    fun remplirTousLesSymbolesAvecTraductionsCorrectes(
        conserverCouleursExistantes: Boolean = false,
        viderNouveauxSymboles: Boolean = false
    ): Job
    {
        return viewModelScope.launch() {
            qinqoDataStore.saveEtatJoueur {
                // Left empty when colours are not kept, so every lookup misses and the elvis falls
                // back to the reference colour.
                var mapIndexedNotNull = emptyMap<Char, Int?>()
                if (conserverCouleursExistantes) {
                    mapIndexedNotNull =
                        it.symboblesConnus.associate { symbole -> Pair(symbole.caractere, symbole.couleur) }

                }
                return@saveEtatJoueur it.copy(
                    symboblesConnus = Reconnaissables.symboles.map { symbole ->
                        symbole.copy(
                            traductionCorrectePrincipale = symbole.traductionCorrectePrincipale
                            , couleur = mapIndexedNotNull[symbole.caractere] ?: symbole.couleur
                        )
                    },
                    nouveauxSymboles = if (viderNouveauxSymboles) emptyList() else it.nouveauxSymboles
                )
                }
        }
    }

    /**
     * Clears the persisted conversations first, then each session's local memory.
     */
    fun viderMemoireTousLesPersonnages() {
        viewModelScope.launch {
            // Reset tous les AiState
            qinqoDataStore.saveEtatJoueur { it.copy(conversationsPersonnages = emptyMap()) }
            sessions.forEach { (_, session) ->
                try {
                    session.viderMemoireLocale()
                } catch (e: Throwable) {
                    Log.e("QinqoVM", "viderMemoireLocale() a échoué", e)
                }
            }
        }
    }


    /**
     * If the state has not loaded yet or has no entry for this code, a fresh state with empty
     * history and the current time is returned without being saved.
     */
    fun getAiState(personnage: Personnage): PersonnageAiState {
        return etatJoueur.value?.conversationsPersonnages?.get(personnage.code)
            ?: PersonnageAiState(personnage.code, personnage.conversationId, emptyList(), "", System.currentTimeMillis())
    }

    fun sauvegarderAiState(personnage: Personnage, newState: PersonnageAiState) {
        // codeNode is forced to the map key so the key and the stored field always agree, and
        // lastUpdate is stamped at write time.
        viewModelScope.launch { qinqoDataStore.saveEtatJoueur { current ->
            val nouvellesConversations = current.conversationsPersonnages.toMutableMap()
            // Utilisation du codeNode comme clé
            nouvellesConversations[personnage.code] = newState.copy(
                codeNode = personnage.code,
                lastUpdate = System.currentTimeMillis()
            )
            current.copy(conversationsPersonnages = nouvellesConversations)
        } }
    }

    fun ajouterSymbolesInconnus(
        chars: Collection<Char>,
        navController: QinqoNavController,
        animer: Boolean = false
    ) {
        // Returns silently if the player state has not been emitted yet.
        val etat = etatJoueur.value ?: return
        val connus = etat.symboblesConnus.map { it.caractere }.toSet()
        // Keeps characters that are collectable, not already known and resolvable to a Symbole.
        // Repeated characters in the input are not collapsed.
        val nouveaux = chars
            .asSequence()
            .filter { QinqoSymbolRules.isCollectable(it) }
            .filter { it !in connus }
            .mapNotNull { c -> Symbole.getSymboleByChar(c) }
            .toList()

        // The three follow-up calls run in this order, and only when at least one new symbol was
        // found.
        if (nouveaux.isNotEmpty()) {
            ajouterSymboles(nouveaux, navController)
            marquerSymbolesNonLus(nouveaux.map { it.caractere })
            if (animer) {
                animateSymboles(nouveaux.map { it.caractere })
            }
        }
    }

    fun ajouterSymbolesInconnus(
        chaine: String,
        navController: QinqoNavController,
        animer: Boolean = false
    ) {
        // Each character of the string is handled as its own candidate.
        ajouterSymbolesInconnus(chaine.toList(), navController, animer)
    }


    // Garde la fonction unitaire (elle appellera la batch pour la cohérence)
    fun ajouterSymboleInconnu(
        caractere: Char,
        navController: QinqoNavController,
        animer: Boolean = false
    ) {
        ajouterSymbolesInconnus(listOf(caractere), navController, animer)
    }


    fun ajouterMessageConversation(personnage: Personnage?, message: MessagePersonnage) {
        // A null personnage is ignored.
        val node = personnage ?: return
        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { current ->
                val etat = current.conversationsPersonnages[node.code] ?: PersonnageAiState(codeNode = node.code)
                val nouvellesConversations = current.conversationsPersonnages.toMutableMap()
                nouvellesConversations[node.code] = etat.copy(
                    historique = etat.historique + message,
                    lastUpdate = System.currentTimeMillis()
                )
                current.copy(conversationsPersonnages = nouvellesConversations)
            }
        }
    }
}

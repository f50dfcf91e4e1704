/*
 * Stores each character's conversation state and the player's notes in a persisted player state.
 * Every write passes saveEtatJoueur a function that builds a new state from the current one.
 * Conversation writers look up the character's entry by its code, or create a fresh
 * PersonnageAiState when there is none. They copy that entry with the changed field and a new
 * timestamp, then put it into a copy of the map. History reads go through a LiveData view of the
 * store's flow.
 */
package fr.talbetra.qinqo.ui.interactivite

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import fr.talbetra.qinqo.data.MessagePersonnage
import fr.talbetra.qinqo.data.model.Note
import fr.talbetra.qinqo.data.model.Personnage
import fr.talbetra.qinqo.data.model.PersonnageAiState
import kotlinx.coroutines.launch

// Functions that save conversations, record sends and notes, and read the message
// history of a character.
class QinqoViewModel(application: Application) : AndroidViewModel(application) {

    val qinqoDataStore: QinqoDataStore = QinqoDataStore(application)
    /**
     * Built from the store's flow; getHistoriqueMessageConversation reads its current value
     * synchronously instead of observing it.
     */
    private val etatJoueur: LiveData<EtatJoueur> = qinqoDataStore.etatJoueurFlow.asLiveData()

    fun sauvegarderConversationId(personnage: Personnage, conversationId: String?) {
        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { curr ->
                val state = curr.conversationsPersonnages[personnage.code]
                    ?: PersonnageAiState(personnage.code)
                curr.copy(
                    conversationsPersonnages = curr.conversationsPersonnages.toMutableMap().apply {
                        // The map is copied before putting, so the current state's map is never
                        // changed in place. Every save also refreshes derniereConversationMaj to
                        // the current wall-clock time.
                        put(personnage.code, state.copy(conversationId = conversationId, derniereConversationMaj = System.currentTimeMillis()))
                    }
                )
            }
        }
    }

    fun sauvegarderConversationIntroRouillaude(personnage: Personnage, conversationId: String) {
        // Only the character whose code is "ROUILLAUDE" is written; for any other character the
        // call returns without launching a save.
        if (personnage.code != "ROUILLAUDE") return
        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { curr ->
                val state = curr.conversationsPersonnages[personnage.code] ?: PersonnageAiState(personnage.code)
                curr.copy(
                    conversationsPersonnages = curr.conversationsPersonnages.toMutableMap().apply {
                        put(personnage.code, state.copy(
                            conversationIntroRouillaude = conversationId,
                            derniereConversationMaj = System.currentTimeMillis()
                        ))
                    }
                )
            }
        }
    }

    fun sauvegarderConversationLibreRouillaude(personnage: Personnage, conversationId: String) {
        // Same guard as the intro writer, but this one sets conversationLibreRouillaude instead.
        if (personnage.code != "ROUILLAUDE") return
        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { curr ->
                val state = curr.conversationsPersonnages[personnage.code] ?: PersonnageAiState(personnage.code)
                curr.copy(
                    conversationsPersonnages = curr.conversationsPersonnages.toMutableMap().apply {
                        put(personnage.code, state.copy(
                            conversationLibreRouillaude = conversationId,
                            derniereConversationMaj = System.currentTimeMillis()
                        ))
                    }
                )
            }
        }
    }

    fun enregistrerEnvoiRouillaude(personnage: Personnage, nombreEnvois: Int) {
        if (personnage.code != "ROUILLAUDE") return
        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { curr ->
                val state = curr.conversationsPersonnages[personnage.code] ?: PersonnageAiState(personnage.code)
                curr.copy(
                    conversationsPersonnages = curr.conversationsPersonnages.toMutableMap().apply {
                        put(personnage.code, state.copy(
                            rouillaudeEnvoisUtilisateur = kotlin.math.max(state.rouillaudeEnvoisUtilisateur, nombreEnvois),
                            derniereConversationMaj = System.currentTimeMillis()
                        ))
                    }
                )
            }
        }
    }

    fun getHistoriqueMessageConversation(personnage: Personnage?): List<MessagePersonnage> {
        if (personnage == null) return emptyList()
        // Returns an empty list when the LiveData holds no value yet or the character has no
        // entry; otherwise it returns that entry's historique.
        return etatJoueur.value?.conversationsPersonnages?.get(personnage.code)?.historique ?: emptyList()
    }

    /**
     * Suspends the caller until saveEtatJoueur returns, so the returned id can be used right after
     * the write.
     */
    suspend fun ajouterNoteEtAttendre(note: Note): String {
        qinqoDataStore.saveEtatJoueur { curr ->
            val modifiables = curr.mesNotes.toMutableList()
            val idx = modifiables.indexOfFirst { it.id == note.id }
            // Works as an upsert by id: a matching note is replaced at its existing position, and
            // otherwise the note is appended at the end.
            if (idx >= 0) modifiables[idx] = note else modifiables.add(note)
            curr.copy(mesNotes = modifiables)
        }
        return note.id
    }

    fun ajouterOuModifierNote(note: Note) {
        // Launched in viewModelScope without waiting, so the caller gets nothing back, and the
        // save is cancelled if the view model is cleared first.
        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { curr ->
                val modifiables = curr.mesNotes.toMutableList()
                val idx = modifiables.indexOfFirst { it.id == note.id }
                if (idx >= 0) modifiables[idx] = note else modifiables.add(note)
                curr.copy(mesNotes = modifiables)
            }
        }
    }

}

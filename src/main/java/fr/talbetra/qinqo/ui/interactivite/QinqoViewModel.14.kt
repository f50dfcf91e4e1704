/*
 * Turns settings changes from the UI into updates of the persisted player state. Each setter
 * launches a coroutine in viewModelScope and hands qinqoDataStore.saveEtatJoueur a transform that
 * copies the current player with one field changed. Volume setters apply the value to the jukebox
 * before persisting it. The nullable callbacks are outside listeners, and the long-reading-screen
 * setter only notifies its listener.
 */
package fr.talbetra.qinqo.ui.interactivite

import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import fr.talbetra.qinqo.ui.son.Jukebox
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class QinqoViewModel(
    application: Application,
    val qinqoDataStore: QinqoDataStore
) : AndroidViewModel(application) {

    /**
     * Listener slots stay null until a caller assigns them.
     */
    var onImmobilityDelayChanged: ((Int) -> Unit)? = null

    var onInnactivityDelayChanged: ((Int) -> Unit)? = null

    var onDocumentImmobilityDelayChanged: ((Int) -> Unit)? = null

    var onLongReadingScreenChanged: ((Boolean) -> Unit)? = null

    /**
     * Must be assigned before skipMusic or either volume setter runs, since those read it
     * directly.
     */
    lateinit var jukebox: Jukebox
        private set

    // --- MISE À JOUR DES ÉTATS DU SCÉNARIO ---

    fun majEtatsScenario(update: Map<String, String>) {
        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { joueur ->
                val nouveauxEtats = joueur.etatsScenario.toMutableMap().apply { putAll(update) }
                joueur.copy(etatsScenario = nouveauxEtats)
            }
        }
    }

    // --- MUSIQUE & SON ---
    fun skipMusic(viewModel: QinqoViewModel) {
        jukebox.changerMusique(viewModel, avancer = true)
    }

    /**
     * The jukebox gets the raw value but the stored value is clamped; 1.4 plays as given and is
     * saved as 1.0. If the jukebox call throws, nothing is saved and the error is only logged.
     */
    fun setMusicVolume(vol: Float) = viewModelScope.launch {
        try {
            jukebox.setVolumeMusique(vol)
            // Utilisation de saveEtatJoueur
            qinqoDataStore.saveEtatJoueur { joueur ->
                joueur.copy(volumeMusique = vol.coerceIn(0f, 1f))
            }
        } catch (e: Exception) {
            Log.e("Configuration", "Erreur sauvegarde volume", e)
        }
    }

    fun setVoiceVolume(vol: Float) = viewModelScope.launch {
        try {
            jukebox.setVolumeVoix(vol)
            qinqoDataStore.saveEtatJoueur { joueur ->
                joueur.copy(volumeVoix = vol.coerceIn(0f, 1f))
            }
        } catch (e: Exception) {
            Log.e("Configuration", "Erreur sauvegarde volume", e)
        }
    }

    fun toggleNarration(on: Boolean) = viewModelScope.launch {
        qinqoDataStore.saveEtatJoueur { joueur ->
            joueur.copy(narrationActive = on)
        }
    }

    fun setNarrationSpeed(speed: Float) = viewModelScope.launch {
        try {
            // Stored speed stays within 0.5 to 1.5; 2.0 is saved as 1.5.
            qinqoDataStore.saveEtatJoueur { joueur ->
                joueur.copy(vitesseNarration = speed.coerceIn(0.5f, 1.5f))
            }
        } catch (e: Exception) {
            Log.e("Configuration", "Erreur sauvegarde vitesse narrateur", e)
        }
    }

    fun setQuickSleepEnabled(active: Boolean) = viewModelScope.launch {
        qinqoDataStore.saveEtatJoueur { joueur ->
            joueur.copy(sommeilRapide = active)
        }
    }

    fun setQuickSleepDelaySeconds(delai: Int) {
        // Quick sleep has no delay of its own: it sets the immobility delay.
        setImmobilityDelaySeconds(delai)
    }

    fun setImmobilityDelaySeconds(delai: Int) = viewModelScope.launch {
        updateImmobilityDelaySeconds(delai,viewModel = this@QinqoViewModel)
    }

    fun setLongReadingScreen(active: Boolean) {
        // Persists nothing; it does nothing when no listener is set.
        onLongReadingScreenChanged?.invoke(active)
    }

    fun setDocumentImmobilityDelaySeconds(delai: Int) = viewModelScope.launch {
        updateDocumentImmobilityDelaySeconds(delai,viewModel = this@QinqoViewModel)
    }

    fun setContinueMusicOnScreenOff(active: Boolean) = viewModelScope.launch {
        qinqoDataStore.saveEtatJoueur { joueur ->
            joueur.copy(continuerMusiqueEcranEteint = active)
        }
    }

}

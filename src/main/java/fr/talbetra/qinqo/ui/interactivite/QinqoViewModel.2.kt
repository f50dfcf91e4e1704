/*
 * Holds a deferred action for the end of the Pis-Poche path and runs it once it has been set,
 * either at once or after waiting for it. attendreActionFinParcoursPisPoche first tries to run it;
 * otherwise it raises the wait flag, shows an overlay icon and polls every 500 ms.
 * executerActionFinParcoursPisPocheSiPrete resets all wait state before launching the action in
 * viewModelScope. On timeout it also resets that state, then navigates to the character chat and
 * triggers an alert.
 */
package fr.talbetra.qinqo.ui.interactivite

import android.app.Application
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import fr.talbetra.qinqo.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class QinqoViewModel(application: Application) : AndroidViewModel(application) {

    var parcoursPisPocheEnAttente = false
    val sequenceBDOverlayIcon: MutableState<Int?> = mutableStateOf(null)

    // Action déférée, exécutée à la fin du parcours Pis-Poche
    var actionFinParcoursPisPoche: (suspend () -> Unit)? = null
    val attenteActionFinParcoursPisPoche: MutableState<Boolean> = mutableStateOf(false)
    private var jobAttenteFinParcoursPisPoche: Job? = null

    fun executerActionFinParcoursPisPocheSiPrete(): Boolean {
        // Clearing the action before launching it means a later call, such as the next poll,
        // returns false, so the action runs only once.
        val action = actionFinParcoursPisPoche ?: return false
        actionFinParcoursPisPoche = null
        parcoursPisPocheEnAttente = false
        attenteActionFinParcoursPisPoche.value = false
        sequenceBDOverlayIcon.value = null
        viewModelScope.launch {
            action()
        }
        return true
    }

    fun attendreActionFinParcoursPisPoche(navController: QinqoNavController) {
        if (executerActionFinParcoursPisPocheSiPrete()) return
        // While a poll is active, a repeated call starts no second loop.
        if (jobAttenteFinParcoursPisPoche?.isActive == true) return

        attenteActionFinParcoursPisPoche.value = true
        sequenceBDOverlayIcon.value = R.drawable.sys_generation_conversation_encours
        jobAttenteFinParcoursPisPoche = viewModelScope.launch {
            val pollDelayMs = 500L
            val timeoutMs = 300_000L
            var attenteMs = 0L
            // With these values, the loop gives up after 300_000 / 500 = 600 polls.
            while (attenteMs < timeoutMs) {
                delay(pollDelayMs)
                attenteMs += pollDelayMs
                if (executerActionFinParcoursPisPocheSiPrete()) return@launch
            }

            // Délai dépassé : on abandonne l'attente et on revient au chat du personnage
            actionFinParcoursPisPoche = null
            parcoursPisPocheEnAttente = false
            attenteActionFinParcoursPisPoche.value = false
            sequenceBDOverlayIcon.value = null
            // Clearing the job lets a later call start a fresh wait.
            jobAttenteFinParcoursPisPoche = null
            fermerSequenceBD(navController)
            navController.allerA(Screen.personnage_chat("Pis-Poche, l'enfant"))
            triggerScenario(
                "ALERTE",
                "Pis-Poche tarde trop à revenir. Je vais essayer de lui reparler."
            )
        }
    }

}

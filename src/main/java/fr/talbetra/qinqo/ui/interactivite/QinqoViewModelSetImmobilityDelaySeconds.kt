/*
 * Clamps a delay, stores it as both the inactivity and immobility delays, then notifies both
 * callbacks with the same value.
 */
package fr.talbetra.qinqo.ui.interactivite

import android.util.Log

internal suspend fun setImmobilityDelaySeconds(delai: Int, model: QinqoViewModel) {
    // For example, 5 becomes 10 and 5000 becomes 1200.
    val delai_ = delai.coerceIn(10, 1200)
    try {
        // Le même délai sert à la veille rapide et à l'inactivité
        model.qinqoDataStore.saveEtatJoueur {
            it.copy(inactivityDelaySeconds = delai_, immobilityDelaySeconds = delai_)
        }
    } catch (e: Exception) {
        Log.e("Configuration", "Erreur sauvegarde délai veille rapide", e)
    }
    // These run even if the save failed, and a null callback is skipped.
    model.onImmobilityDelayChanged?.invoke(delai_)
    model.onInnactivityDelayChanged?.invoke(delai_)
}

/*
 * Clamps the requested document delay, saves it in the player state and hands the clamped value to
 * the model's callback.
 */
package fr.talbetra.qinqo.ui.interactivite

import android.util.Log

internal suspend fun setDocumentImmobilityDelaySeconds(delai: Int, model: QinqoViewModel) {
    val delai_ = delai.coerceIn(10, 1200)
    try {
        model.qinqoDataStore.saveEtatJoueur { it.copy(documentImmobilityDelaySeconds = delai_) }
    } catch (e: Exception) {
        Log.e("Configuration", "Erreur sauvegarde délai veille documents", e)
    }
    // The callback runs even when the save failed, and is skipped if null.
    model.onDocumentImmobilityDelayChanged?.invoke(delai_)
}

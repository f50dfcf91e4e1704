package fr.talbetra.qinqo.ui.interactivite

import org.json.JSONObject

/**
 * Représente un évènement de statistique envoyé au serveur.
 */
data class StatEvent(
    val userId: Int,
    val classeMessage: String,
    val contenuMessage: String,
    val niveauImportance: Int,
    val date: Long = System.currentTimeMillis()
) {
    /**
     * Sérialise l’évènement dans un objet JSON.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        // Keys are the field names the server reads. The date is in epoch milliseconds and is
        // taken at construction unless it is passed in.
        put("id_utilisateur", userId)
        put("classe_message", classeMessage)
        put("contenu_message", contenuMessage)
        put("niveauImportance", niveauImportance)
        put("date", date)
    }
}

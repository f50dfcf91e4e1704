/*
 * Keeps one character's AI chat state, with history and summary memory; every field has a default,
 * and Rouillaude gets separate intro and free-talk conversation ids.
 */
package fr.talbetra.qinqo.ui.interactivite

import fr.talbetra.qinqo.data.MessagePersonnage

data class PersonnageAiStateDto(
    val code: String = "",
    val conversationId: String? = null,
    val historique: List<MessagePersonnage> = emptyList(),
    val memoireResume: String = "",
    val lastUpdatedAt: Long = 0L,
    val rouillaudeIntroConversationId: String? = null,
    // Nombre de messages envoyés par le joueur à Rouillaude.
    val rouillaudeEnvoisUtilisateur: Int = 0,
    val rouillaudeLibreConversationId: String? = null
)

package fr.talbetra.qinqo.data.model

import fr.talbetra.qinqo.data.MessagePersonnage

data class PersonnageAiState(
    val code: String,
    val conversationId: String? = null,
    val historique: List<MessagePersonnage> = emptyList(),
    val memoireResume: String = "",
    val lastUpdatedAt: Long = System.currentTimeMillis(),
    val rouillaudeIntroConversationId: String? = null,
    // Number of messages sent by the user.
    val rouillaudeEnvoisUtilisateur: Int = 0,
    // Conversation used in free mode.
    val rouillaudeLibreConversationId: String? = null
)

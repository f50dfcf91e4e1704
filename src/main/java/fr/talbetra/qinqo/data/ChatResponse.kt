package fr.talbetra.qinqo.data

import com.google.gson.annotations.SerializedName

// Réponses API
data class ChatResponse(
    @SerializedName("choices")
    val choices: List<Choice>
)

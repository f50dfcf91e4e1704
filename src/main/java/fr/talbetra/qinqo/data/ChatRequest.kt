package fr.talbetra.qinqo.data

import com.google.gson.annotations.SerializedName

// Requêtes API
data class ChatRequest(
    @SerializedName("model")
    val model: String,
    @SerializedName("messages")
    val messages: List<MessagePersonnage>
)

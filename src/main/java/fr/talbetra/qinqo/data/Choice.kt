package fr.talbetra.qinqo.data

import com.google.gson.annotations.SerializedName

// Un choix de réponse de l'API (élément de ChatResponse.choices)
data class Choice(
    @SerializedName("message")
    val message: MessagePersonnage
)

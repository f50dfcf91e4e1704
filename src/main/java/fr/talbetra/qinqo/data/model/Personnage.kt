/*
 * Describes a character with drawable resources, prompts, a knowledge store name, voice settings
 * and moods; promptSystem, conversationId and voix can change after creation.
 */
package fr.talbetra.qinqo.data.model

import android.speech.tts.Voice
import androidx.annotation.DrawableRes

/**
 * voix starts null, while voixSouhaitee names the wanted voice by string.
 */
data class Personnage(
    val nom: String,
    val code: String,
    @DrawableRes val icone: Int,
    @DrawableRes val imageFond: Int,
    val ambiance: List<String>? = null,
    var promptSystem: String,
    val vectorStoreConnaissances: String,
    val promptSystemAttente: String? = null,
    var conversationId: String? = null,
    val voixSouhaitee: String = "fr-fr-x-frd-network",
    var voix: Voice? = null,
    val pitch: Float,
    val rate: Float,
    val humeurs: Map<String, Int>,
)

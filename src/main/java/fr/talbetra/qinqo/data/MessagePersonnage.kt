/*
 * Gson maps the JSON keys "role" and "content" onto this message's two read-only strings.
 */
package fr.talbetra.qinqo.data

import com.google.gson.annotations.SerializedName

data class MessagePersonnage(
    @SerializedName("role")
    val role: String,
    @SerializedName("content")
    val content: String
)

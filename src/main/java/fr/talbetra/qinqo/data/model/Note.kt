/*
 * Holds a titled note whose image strings are exposed as Uri values.
 */
package fr.talbetra.qinqo.data.model

import android.net.Uri

data class Note(
    val id: String,
    val titre: String,
    val contenu: String = "",
    val images: List<String> = emptyList()
) {
    /**
     * Parsed again on every read; nothing is cached.
     */
    val uris: List<Uri> get() = images.map { Uri.parse(it) }
}

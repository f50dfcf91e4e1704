/*
 * Holds one document's text and visuals; format defaults to Html, while ambiance and baseUrl
 * default to null.
 */
package fr.talbetra.qinqo.data.model

data class Document(
    val nom: String,
    val icone: Int,
    val imageFond: Int,
    val ambiance: List<String>? = null,
    val contenu: String,
    val format: DocFormat = DocFormat.Html,
    val baseUrl: String? = null
)

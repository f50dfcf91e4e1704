/*
 * Groups a named, icon-bearing list of Document entries into one value.
 */
package fr.talbetra.qinqo.data.model

data class Classeur(
    val nom: String,
    val icone: Int,
    val documents: List<Document>
)

/*
 * Pairs a met character's name with a conversation id that may be null.
 */
package fr.talbetra.qinqo.ui.interactivite

data class PersonnageDto(
    val nom: String,
    val conversationId: String?
)

/*
 * Queues a fixed apology reply, showing it at once when no bubble is displayed, otherwise
 * signalling a next bubble.
 */
package fr.talbetra.qinqo.data

import fr.talbetra.qinqo.R

fun ChatSession.apologyReply() {
    val msgErreur = "Désolé, tu peux répéter ?"
    pendingResponses.add(msgErreur)
    messages.add(MessagePersonnage("assistant", msgErreur))
    if (currentResponse.value.isBlank()) afficherMessageSuivant() else nextBubbleIcon.value = R.drawable.sys_bulle_suivante
}

/*
 * Clears the hidden-action flag, then shows the next-bubble icon if a visible response, forced
 * script or action is pending, the generation icon while generating, otherwise none.
 */
package fr.talbetra.qinqo.data

import fr.talbetra.qinqo.R

fun ChatSession.resetNextBubbleIcon() {
    isActionCacheeEnCours.value = false
    nextBubbleIcon.value = when {
        hasPendingVisibleResponse() -> R.drawable.sys_bulle_suivante
        pendingForcedScript.value != null -> R.drawable.sys_bulle_suivante
        pendingActions.isNotEmpty() -> R.drawable.sys_bulle_suivante
        isGenerating.value -> R.drawable.sys_generation_conversation_encours
        else -> null
    }
}

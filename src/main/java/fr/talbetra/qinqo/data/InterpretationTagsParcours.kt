package fr.talbetra.qinqo.data

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * PARCOURIR — envoie le prompt de parcours de Pis-Poche et programme l'action de fin de parcours.
 */
suspend fun ChatSession.interpretationTagsParcours(instructionsParcours: String) {
    try {
        // Any failure in building, sending or awaiting ends in an apology bubble, while the outer
        // finally still resets the icon.
        try {
            val prompt = promptPisPocheParcourir.replace(
                "#INSTRUCTION_PARCOURIR_CITE_ENFANTS#", instructionsParcours
            )

            val response = openAIService.sendMessageCacheAsync(
                prompt = prompt,
                vectorStoreId = vectorStorePisPocheParcourirCite,
                model = "gpt-5.1"
            ).await()

            // The reply is not shown yet; it is stored as the end-of-journey action and processed
            // later through finParcoursAction.
            viewModel.setActionFinParcoursPisPoche({
                finParcoursAction(response)
            })
        } catch (e: Exception) {
            Log.e("ChatSession", "PARCOURIR (async) error: ${e.message}", e)
            withContext(Dispatchers.Main) {
                apologyReply()
            }
        }
    } finally {
        // Toujours remettre l'icône de bulle à jour, même en cas d'erreur
        withContext(Dispatchers.Main) { resetNextBubbleIcon() }
    }
}

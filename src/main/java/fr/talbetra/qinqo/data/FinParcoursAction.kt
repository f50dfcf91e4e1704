package fr.talbetra.qinqo.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Fin du parcours Pis-Poche : lève l'attente puis traite la réponse sur le thread principal.
 */
suspend fun ChatSession.finParcoursAction(texte: String) {
    // The waiting flag is cleared before the reply is handled, even when handling returns early.
    viewModel.parcoursPisPocheEnAttente = false
    withContext(Dispatchers.Main) { finParcoursReponse(texte) }
}

package fr.talbetra.qinqo.ui.interactivite

import android.util.Log
import fr.talbetra.qinqo.data.OpenAIService
import fr.talbetra.qinqo.data.model.Personnage
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Récupère l'identifiant Qinqo de l'utilisateur. S'il est déjà connu, on le renvoie tel quel.
 * Sinon on demande une session, puis on attend qu'un identifiant valide apparaisse dans le
 * DataStore, avec un timeout séparé (0 si rien n'arrive à temps).
 */
internal class GenerationIdUtilisateur(
    private val openAI: OpenAIService?,
    private val viewModel: QinqoViewModel,
    private val personnage: Personnage,
    private val timeoutMs: Long,
    private val navController: QinqoNavController
) {
    suspend operator fun invoke(): Int {
        // Without a service no session can be requested, so 0 stands for no id.
        val openAI = openAI ?: return 0
        val courant = viewModel.etatJoueur.value?.idUtilisateurQinqo ?: 0
        if (courant > 0) return courant
        // A getSession failure is only logged; the DataStore wait below still runs and returns 0
        // after the timeout.
        runCatching { viewModel.getSession(personnage, openAI, navController) }
            .onFailure { Log.e("QinqoVM", "generateId: getSession a échoué", it) }
        // Waits for the first stored state with a positive id; 0 if none arrives within timeoutMs.
        val id = withTimeoutOrNull(timeoutMs) {
            viewModel.qinqoDataStore.getEtatJoueur().first { it.idUtilisateurQinqo > 0 }.idUtilisateurQinqo
        } ?: 0
        Log.d("QinqoVM", "generateId: idUtilisateurQinqo=$id")
        return id
    }
}

package fr.talbetra.qinqo.composables

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import fr.talbetra.qinqo.data.model.Personnage
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

/**
 * Envoie les coordonnées de debug, avec l'identifiant utilisateur (généré si besoin)
 * quand la voyante et l'état du joueur sont connus, sinon 0.
 */
internal suspend fun envoyerDebugContact(
    voyante: Personnage?,
    viewModel: QinqoViewModel,
    controller: QinqoNavController,
    etatJoueur: State<EtatJoueur?>,
    texte: MutableState<String>,
    accepteNomCredit: MutableState<Boolean>
) {
    // An identifier is fetched or generated only when both the voyante and the player state are
    // known. Otherwise 0 is sent as the identifier.
    val utilisateurId = if (voyante != null && etatJoueur.value != null)
        viewModel.generateUtilisateurIdIfNonExists(viewModel.openAIService, controller, voyante)
    else
        0
    // The text and credit consent are read once here, at send time.
    viewModel.envoyerCoordonneesDebug(texte.value, utilisateurId, isBetaTesteurAccepteNomCredit = accepteNomCredit.value)
}

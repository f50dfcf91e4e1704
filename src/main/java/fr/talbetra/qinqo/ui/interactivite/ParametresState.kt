package fr.talbetra.qinqo.ui.interactivite

/**
 * Paramètres du joueur tels que l'écran des paramètres les lit (QinqoViewModel.parametresState).
 * Les valeurs par défaut sont celles d'EtatJoueur.
 */
data class ParametresState(
    val activerNarration: Boolean = false,
    val activerValidateurTraduction: Boolean = true,
    val activerTutoriels: Boolean = true,
    val envoyerDonneesUtilisationAnonymement: Boolean = true,
    val quickSleepEnabled: Boolean = true,
    val continueMusicOnScreenOff: Boolean = false,
    val quickSleepDelay: Int = 50,
    val quickSleepDelayForDocuments: Int = 180,
)

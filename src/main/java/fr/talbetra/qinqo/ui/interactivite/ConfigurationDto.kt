package fr.talbetra.qinqo.ui.interactivite

/**
 * Objet de transfert de données (DTO) pour l'ensemble des paramètres et préférences de l'utilisateur.
 */
data class ConfigurationDto(
    val volumeMusique: Float = 1.0f,
    val volumeVoix: Float = 1.0f,
    val activerNarration: Boolean = false,
    val vitesseNarrateur: Float = 1.0f,
    val activerValidateurTraduction: Boolean = true,
    val quickSleepEnabled: Boolean = true,
    val inactivityDelaySeconds: Int = 50,
    val immobilityDelaySeconds: Int = 50,
    val documentImmobilityDelaySeconds: Int = 180,
    val tailleTexteDocuments: Float = 1.0f,
    val continueMusicOnScreenOff: Boolean = false,
    val apiKeyOpenIA: String = "",
    val idUtilisateurQinqo: Int = 0,
    val isBetaTesteur: Boolean = false,
    val activerTutoriels: Boolean = true,
    val pseudoDedicace: String = "",
    val envoyerDonneesUtilisationAnonymement: Boolean = true
)

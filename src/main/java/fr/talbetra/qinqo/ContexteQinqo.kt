package fr.talbetra.qinqo

/**
 * Context (zone of the comic) the player is in. It is stored by name in etatsScenario["contexte"];
 * a numeric value is read back as a position in this list, so the order must not change.
 */
enum class ContexteQinqo {
    AUCUN,
    BUREAUX,
    LABRECHE,
    CHAMPS,
    GROTTE,
    EGLISE,
    SOUS_EGLISE,
    OBSERVATOIRE,
    CITE_SANSLANGAGE,
    PLAGEEGOUT,
    CITE_ENFANTS,
    MINES,
    PRISON,
    TUNNELS_MINES,
    VILLAGE_COPLI,
    VILLAGE_ALCHE,
    CACHE_JUSTIN,
    CACHE_FELICIEN,
    AUTEL_SACRIFICIEL
}

package fr.talbetra.qinqo.ui.interactivite

import fr.talbetra.qinqo.changerEtatScenario

/** Onglet sélectionné sur l'écran Succès. 0 = Mes succès narratifs. */
internal suspend fun setOngletSucces(indexNouvelOnglet: Int, model: QinqoViewModel) {
    // Stored as the string "true" or "false"; only index 0 gives "true".
    changerEtatScenario(
        "succesNarratifsEstDernierOuvert",
        (indexNouvelOnglet == 0).toString(),
        model
    )
}

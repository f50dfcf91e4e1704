package fr.talbetra.qinqo.ui.interactivite

import fr.talbetra.qinqo.changerEtatScenario

/** Onglet sélectionné dans l'écran "Mes Notes". */
internal suspend fun setOngletMesNotes(index: Int, model: QinqoViewModel) {
    // Only index 1 stores true; every other index stores false.
    changerEtatScenario("ouvrirTraductionsIsDernierOuvert", index == 1, model)
}

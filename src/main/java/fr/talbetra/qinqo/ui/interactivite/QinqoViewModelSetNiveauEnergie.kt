/*
 * Saves a new energy level through changerEtatScenario under a fixed key, then publishes it in
 * _niveauEnergie.
 */
package fr.talbetra.qinqo.ui.interactivite

import fr.talbetra.qinqo.changerEtatScenario

/** Niveau d'énergie du téléphérique. */
internal suspend fun setNiveauEnergie(nouveau: Int, model: QinqoViewModel) {
    changerEtatScenario("alimentation_telepherique_niveau_energie", nouveau, model)
    model._niveauEnergie.value = nouveau
}

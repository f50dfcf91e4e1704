/*
 * Saves a new top-button value through changerEtatScenario under a fixed key, then publishes it in
 * _boutonHaut.
 */
package fr.talbetra.qinqo.ui.interactivite

import fr.talbetra.qinqo.changerEtatScenario

/** Bouton du haut du téléphérique. */
internal suspend fun setBoutonHaut(nouveau: String, model: QinqoViewModel) {
    changerEtatScenario("tableaudebord_telepherique_bouton_haut", nouveau, model)
    model._boutonHaut.value = nouveau
}

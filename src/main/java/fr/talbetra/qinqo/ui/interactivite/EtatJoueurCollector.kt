package fr.talbetra.qinqo.ui.interactivite

import kotlinx.coroutines.flow.FlowCollector

/**
 * Lit les états du scénario du joueur pour synchroniser l'automate
 * (_niveauEnergie / _boutonHaut / _levier) et semer une seule fois les flags
 * d'ouverture d'onglet.
 */
internal class EtatJoueurCollector(
    private val model: QinqoViewModel,
) : FlowCollector<EtatJoueur> {
    override suspend fun emit(value: EtatJoueur) {
        val etatsScenario = value.etatsScenario
        // Missing or non-numeric energy becomes 0.
        model._niveauEnergie.value =
            etatsScenario["alimentation_telepherique_niveau_energie"]?.toIntOrNull() ?: 0
        model._boutonHaut.value = etatsScenario["tableaudebord_telepherique_bouton_haut"] ?: "HAUT"
        model._levier.value = etatsScenario["tableaudebord_telepherique_levier"] ?: "BAS"
        // Seeded on the first emission only; later scenario states never overwrite the tab value.
        if (!model.ongletSeeded) {
            val ouvertes = etatsScenario["ouvrirTraductionsIsDernierOuvert"]
            model._ongletMesNotes.value = if (ouvertes?.equals("true", ignoreCase = true) == true) 1 else 0
            model.ongletSeeded = true
        }
        // Initialise l'onglet succès une seule fois, selon le dernier onglet ouvert
        if (!model.ongletSuccesSeeded) {
            val succesNarratifs = etatsScenario["succesNarratifsEstDernierOuvert"]
            // Unlike the notes tab, this is 1 only when the flag reads "false" (any case); absent
            // gives 0.
            model._ongletSucces.value = if (succesNarratifs?.equals("false", ignoreCase = true) == true) 1 else 0
            model.ongletSuccesSeeded = true
        }
    }
}

/*
 * Gathers the player's whole progress, character AI conversations and settings into one immutable
 * value; every field has a default, so an empty constructor call gives a fresh player.
 */
package fr.talbetra.qinqo.ui.interactivite

import fr.talbetra.qinqo.data.model.Note

data class EtatJoueurDto(
    val sortilegesConnus: List<String> = emptyList(),
    val personnagesRencontres: List<PersonnageDto> = emptyList(),
    val lieuxAccessibles: List<String> = emptyList(),
    val documentsPossedes: List<String> = emptyList(),
    val symbolesConnus: List<SymboleDto> = emptyList(),
    val nouveauxSymboles: List<Char> = emptyList(),
    val mesNotes: List<Note> = emptyList(),
    val succesObtenus: List<String> = emptyList(),
    val conversationsPersonnages: Map<String, PersonnageAiStateDto> = emptyMap(),
    val etatsScenario: Map<String, String> = mapOf("tuyau_cite_sans_langage_ouvert" to "true"),
    val configuration: ConfigurationDto = ConfigurationDto(),
    val scrollByDoc: Map<String, ScrollPosDto> = emptyMap()
)

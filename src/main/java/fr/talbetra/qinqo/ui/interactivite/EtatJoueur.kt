/*
 * Holds the player's progress (spells, characters, places, documents, symbols, notes,
 * achievements, per-document scroll positions, scenario flags) and app settings in one data class
 * with defaults. Changes come from copy(), except documentsPossedes, which is a var and can also
 * be reassigned in place. The *Sav methods flatten object lists to their names or small maps, and
 * the get* lookups search those lists by name. getConfiguration gathers the settings into a single
 * map keyed by property name.
 */
package fr.talbetra.qinqo.ui.interactivite

import androidx.compose.runtime.mutableStateListOf
import fr.talbetra.qinqo.data.model.Document
import fr.talbetra.qinqo.data.model.Lieu
import fr.talbetra.qinqo.data.model.Note
import fr.talbetra.qinqo.data.model.Personnage
import fr.talbetra.qinqo.data.model.PersonnageAiState
import fr.talbetra.qinqo.data.model.Sortilege
import fr.talbetra.qinqo.data.model.Succes
import fr.talbetra.qinqo.data.model.Symbole

/**
 * Equality, hashCode and copy are generated from every constructor property, so two states differ
 * if any list, map or setting differs. A default instance already holds one scenario flag,
 * tuyau_cite_sans_langage_ouvert set to "true".
 */
data class EtatJoueur(
    val sortilegesConnus: List<Sortilege> = listOf(),
    val personnagesRencontres: List<Personnage> = listOf(),
    val lieuxAccessibles: List<Lieu> = listOf(),
    var documentsPossedes: List<Document> = listOf(),
    val symboblesConnus: List<Symbole> = listOf(),
    val nouveauxSymboles: List<Symbole> = listOf(),
    val mesNotes: List<Note> = mutableStateListOf(),
    val succesObtenus: List<Succes> = listOf(),
    val scrollByDoc: Map<String, ScrollPosDto> = mapOf(),
    val conversationsPersonnages: Map<String, PersonnageAiState> = mapOf(),
    val etatsScenario: Map<String, String> = mutableMapOf("tuyau_cite_sans_langage_ouvert" to "true"),
    val volumeMusique: Float = 0.8f,
    val volumeVoix: Float = 1f,
    val activerNarration: Boolean = false,
    val vitesseNarrateur: Float = 1f,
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
    val envoyerDonneesUtilisationAnonymement: Boolean = true,
    // Lus par refreshOnglets pour le total de l'onglet Mes notes
    val omairesObtenue: List<Int> = listOf(),
    val badgesObtenus: List<String> = listOf(),
) {
    // Réglage de l'écran des paramètres, gardé dans etatsScenario
    val ecranAccueilFinancierDesactive: Boolean
        get() = etatsScenario["ecran_accueil_financier_desactive"].equals("true", ignoreCase = true)

    // Returns the achievement names in list order; duplicates are kept and an empty list gives an
    // empty result.
    fun getSuccesObtenusSav() : List<String> {
        val sav = mutableListOf<String>()
        for (succes in succesObtenus) {
            sav.add(succes.nom)
        }
        return sav.toList()
    }

    // True when at least one achievement's name equals nomSucces exactly; the comparison is
    // case-sensitive.
    fun isSuccesObtenu(nomSucces: String) : Boolean {
        return succesObtenus.filter { it.nom == nomSucces }.isNotEmpty()
    }

    // Returns the known spell names in list order, for the same name-only save format as the other
    // *Sav lists.
    fun getSortilegesConnusSav(): List<String> {
        val sav = mutableListOf<String>()
        for (sort in sortilegesConnus) {
            sav.add(sort.nom)
        }
        return sav.toList()
    }

    // Returns the first spell whose name matches ignoring case, for example "Feu" finds "feu", or
    // null when none matches.
    fun getSortilegeConnu(nom: String): Sortilege? {
        return sortilegesConnus.find { it.nom.equals(nom, ignoreCase = true) }
    }

    // Each character becomes a map with exactly two keys, nom and conversationId; the map type
    // allows null values.
    fun getPersonnagesRencontresSav(): List<Map<String, Any?>> {
        val sav = mutableListOf<Map<String, Any?>>()

        for (tmp in personnagesRencontres) {
            val personnages: MutableMap<String, Any?> = mutableMapOf()

            personnages["nom"] = tmp.nom
            personnages["conversationId"] = tmp.conversationId
            sav.add(personnages)
        }
        return sav
    }

    // Exact (case-sensitive) match on the name, unlike the other lookups
    fun getPersonnage(nom: String): Personnage? {
        return personnagesRencontres.find { it.nom == nom }
    }

    // Returns the accessible place names in list order.
    fun getLieuxAccessiblesSav(): List<String> {
        val sav = mutableListOf<String>()
        for (lieu in lieuxAccessibles) {
            sav.add(lieu.nom)
        }
        return sav.toList()
    }

    // Case-insensitive, first match wins, null if no place has that name.
    fun getLieuAccessible(nom: String): Lieu? {
        return lieuxAccessibles.find { it.nom.equals(nom, ignoreCase = true) }
    }

    // Returns the owned document names in list order.
    fun getDocumentsPossedesSav(): List<String> {
        val sav = mutableListOf<String>()
        for (document in documentsPossedes) {
            sav.add(document.nom)
        }
        return sav.toList()
    }

    // Case-insensitive, first match wins, null if no owned document has that name.
    fun getDocumentPossede(nom: String): Document? {
        return documentsPossedes.find { it.nom.equals(nom, ignoreCase = true) }
    }

    // Keyed by each symbol's character, so a later symbol with the same character replaces the
    // earlier one. couleur is stored as its toString() text. nouveauxSymboles is not included.
    fun getSymbolesConnusSav(): Map<Char, Map<String, String>> {
        val sav = mutableMapOf<Char, Map<String, String>>()
        for (symbole in symboblesConnus) {
            sav[symbole.caractere] = mapOf(
                "traductionJoueur" to symbole.traductionJoueur,
                "couleur" to symbole.couleur.toString()
            )
        }
        return sav.toMap()
    }

    // Holds 14 entries. tailleTexteDocuments, pseudoDedicace, envoyerDonneesUtilisationAnonymement
    // and the flag kept in etatsScenario are not part of this map.
    fun getConfiguration(): Map<String, Any> {
        return mapOf(
            "activerNarration" to activerNarration,
            "volumeVoix" to volumeVoix,
            "volumeMusique" to volumeMusique,
            "vitesseNarrateur" to vitesseNarrateur,
            "activerValidateurTraduction" to activerValidateurTraduction,
            "inactivityDelaySeconds" to inactivityDelaySeconds,
            "immobilityDelaySeconds" to immobilityDelaySeconds,
            "documentImmobilityDelaySeconds" to documentImmobilityDelaySeconds,
            "quickSleepEnabled" to quickSleepEnabled,
            "continueMusicOnScreenOff" to continueMusicOnScreenOff,
            "apiKeyOpenIA" to apiKeyOpenIA,
            "idUtilisateurQinqo" to idUtilisateurQinqo,
            "isBetaTesteur" to isBetaTesteur,
            "activerTutoriels" to activerTutoriels
        )
    }

}

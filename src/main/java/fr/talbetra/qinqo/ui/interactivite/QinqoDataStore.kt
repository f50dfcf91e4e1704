/*
 * Keeps the player's whole state as one JSON string under a single Preferences key. Reads turn the
 * JSON into a DTO and then into EtatJoueur, replacing stored names with the matching entries from
 * Reconnaissables and succesPossibles. Writes go the other way, reducing each entity to its name
 * or to a small DTO. Each save is a read-modify-write inside one DataStore edit, so callers pass a
 * transform instead of a full state; saveScrollForDoc is built on this.
 */
package fr.talbetra.qinqo.ui.interactivite

import android.content.Context
import android.util.Log

import androidx.compose.runtime.mutableStateListOf
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore

import com.google.gson.Gson

import fr.talbetra.qinqo.data.Reconnaissables
import fr.talbetra.qinqo.data.model.Note
import fr.talbetra.qinqo.data.model.PersonnageAiState
import fr.talbetra.qinqo.data.succesPossibles

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// Un seul DataStore par fichier et par processus, comme statsDataStore
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "qinqo")

class QinqoDataStore(private val context: Context) {

    companion object {
        /**
         * This single key holds the entire serialized player state, configuration included.
         */
        val ETAT = stringPreferencesKey("qinqo_etat")
    }

    // One Gson instance serves both the save and the load path.
    private val gson = Gson()

    // The transform gets the current decoded state and returns the new one. It runs inside the
    // edit block, so reading, transforming and writing form one DataStore transaction.
    suspend fun saveEtatJoueur(transform: (EtatJoueur) -> EtatJoueur) {
        context.dataStore.edit { preferences ->
            val json = preferences[ETAT] ?: "{}"
            // When nothing has been stored yet, the "{}" fallback above is parsed here, so the
            // first save starts from an empty JSON object.
            val dto = gson.fromJson(json, EtatJoueurDto::class.java)
            val etat = dto.toEtatJoueur()
            val nouvelEtat = transform(etat)
            val dtoUpdate = nouvelEtat.toDto()
            val jsonUpdate = gson.toJson(dtoUpdate)
            // Le JSON contient la clé API : seule sa taille est journalisée
            Log.d("DataStore", "Sauvegarde état: ${jsonUpdate.length} caractères")
            // The whole stored string is replaced at once. No other preference key is touched.
            preferences[ETAT] = jsonUpdate
        }
    }

    // Each emission of dataStore.data is fully decoded again, so collectors get a fresh EtatJoueur
    // after every save.
    fun getEtatJoueur(): Flow<EtatJoueur> = context.dataStore.data.map { preferences ->
        val jsonValue = preferences[ETAT]
        // Le JSON contient la clé API : seule sa taille est journalisée
        Log.d("DataStore", "Chargement état: ${jsonValue?.length ?: 0} caractères")
        val json = jsonValue ?: "{}"
        val dto = gson.fromJson(json, EtatJoueurDto::class.java)
        dto.toEtatJoueur()
    }

    // Persistance des positions de scroll (0f..1f) par document
    suspend fun saveScrollForDoc(docId: String, fraction: Float, offsetPx: Int = 0) {
        // Going through saveEtatJoueur keeps the scroll update in the same transaction as the
        // state read. A fraction of 1.3 is stored as 1.0 and -0.2 as 0.0, and any earlier entry
        // for the same docId is overwritten.
        saveEtatJoueur { old ->
            val clamped = fraction.coerceIn(0f, 1f)
            val newMap = old.scrollByDoc.toMutableMap()
            newMap[docId] = ScrollPosDto(offsetPx, clamped)
            // Only scrollByDoc is replaced; every other field of the old state is carried over by
            // copy.
            old.copy(scrollByDoc = newMap)
        }
    }

    // Emits null for a document that has never been saved. It re-emits on every state change, even
    // when this document's entry did not change.
    fun getScrollForDoc(docId: String): Flow<ScrollPosDto?> = getEtatJoueur().map { it.scrollByDoc[docId] }

    // Catalogue objects are reduced to their nom, or for symbols their caractere. Symbols also
    // keep the player's translation and colour. The configuration values are passed to
    // ConfigurationDto by position, so their order must follow its constructor.
    fun EtatJoueur.toDto(): EtatJoueurDto {
        return EtatJoueurDto(
            sortilegesConnus = sortilegesConnus.map { it.nom },
            personnagesRencontres = personnagesRencontres.map { PersonnageDto(it.nom, it.conversationId) },
            lieuxAccessibles = lieuxAccessibles.map { it.nom },
            documentsPossedes = documentsPossedes.map { it.nom },
            symbolesConnus = symboblesConnus.map { SymboleDto(it.caractere, it.traductionJoueur, it.couleur) },
            nouveauxSymboles = nouveauxSymboles.map { it.caractere },
            mesNotes = mesNotes.toList(),
            succesObtenus = succesObtenus.map { it.nom },
            conversationsPersonnages = conversationsPersonnages.mapValues { (_, v) ->
                PersonnageAiStateDto( v.code, v.conversationId, v.historique, v.memoireResume, v.lastUpdatedAt, v.rouillaudeIntroConversationId, v.rouillaudeEnvoisUtilisateur, v.rouillaudeLibreConversationId)
            },
            etatsScenario = etatsScenario,
            configuration = ConfigurationDto(
                volumeMusique, volumeVoix,
                activerNarration,
                vitesseNarrateur, activerValidateurTraduction,
                quickSleepEnabled, inactivityDelaySeconds,
                immobilityDelaySeconds, documentImmobilityDelaySeconds,
                tailleTexteDocuments, continueMusicOnScreenOff,
                apiKeyOpenIA, idUtilisateurQinqo, isBetaTesteur,
                activerTutoriels, pseudoDedicace,
                envoyerDonneesUtilisationAnonymement
            ),
            scrollByDoc = scrollByDoc
        )
    }

    // Stored names with no match in the catalogues are dropped by mapNotNull, so the next save no
    // longer contains them. Notes are copied into a Compose state list. tailleTexteDocuments is
    // clamped, so a stored 3.0 loads as 2.5 and 0.2 loads as 0.5.
    fun EtatJoueurDto.toEtatJoueur(): EtatJoueur {
        return EtatJoueur(
            sortilegesConnus = sortilegesConnus.mapNotNull { nom ->
                Reconnaissables.sortileges.find { it.nom == nom }
            },
            personnagesRencontres = personnagesRencontres.mapNotNull { dto ->
                Reconnaissables.personnages.find { it.nom == dto.nom }?.copy(conversationId = dto.conversationId)
            },
            lieuxAccessibles = lieuxAccessibles.mapNotNull { nom ->
                Reconnaissables.lieux.find { it.nom == nom }
            },
            documentsPossedes = documentsPossedes.mapNotNull { nom ->
                Reconnaissables.documents.find { it.nom == nom }
            },
            scrollByDoc = scrollByDoc.toMap(),
            symboblesConnus = symbolesConnus.mapNotNull { dto ->
                Reconnaissables.symboles.find { it.caractere == dto.caractere }?.apply {
                    // apply writes the saved translation and colour into the instance held in
                    // Reconnaissables.symboles itself, not into a copy.
                    traductionJoueur = dto.traductionJoueur
                    couleur = dto.couleur
                }
            },
            nouveauxSymboles = nouveauxSymboles.mapNotNull { charStr ->
                Reconnaissables.symboles.find { it.caractere == charStr }
            },
            mesNotes = mutableStateListOf<Note>().apply { addAll(mesNotes) },
            succesObtenus = succesObtenus.mapNotNull { nom ->
                succesPossibles.find { it.nom == nom }
            },
            conversationsPersonnages = conversationsPersonnages.mapValues { (_, v) ->
                PersonnageAiState(
                    v.code, v.conversationId, v.historique,
                    v.memoireResume, v.lastUpdatedAt, v.rouillaudeIntroConversationId, v.rouillaudeEnvoisUtilisateur, v.rouillaudeLibreConversationId
                )
            },
            etatsScenario = etatsScenario.toMutableMap(),
            volumeMusique = configuration.volumeMusique,
            volumeVoix = configuration.volumeVoix,
            activerNarration = configuration.activerNarration,
            vitesseNarrateur = configuration.vitesseNarrateur,
            activerValidateurTraduction = configuration.activerValidateurTraduction,
            quickSleepEnabled = configuration.quickSleepEnabled,
            inactivityDelaySeconds = configuration.inactivityDelaySeconds,
            immobilityDelaySeconds = configuration.immobilityDelaySeconds,
            documentImmobilityDelaySeconds = configuration.documentImmobilityDelaySeconds,
            tailleTexteDocuments = configuration.tailleTexteDocuments.coerceIn(0.5f, 2.5f),
            continueMusicOnScreenOff = configuration.continueMusicOnScreenOff,
            apiKeyOpenIA = configuration.apiKeyOpenIA,
            idUtilisateurQinqo = configuration.idUtilisateurQinqo,
            isBetaTesteur = configuration.isBetaTesteur,
            activerTutoriels = configuration.activerTutoriels,
            pseudoDedicace = configuration.pseudoDedicace,
            envoyerDonneesUtilisationAnonymement = configuration.envoyerDonneesUtilisationAnonymement
        )
    }
}

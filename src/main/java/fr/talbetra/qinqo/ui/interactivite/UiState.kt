package fr.talbetra.qinqo.ui.interactivite

import fr.talbetra.qinqo.composables.GridScrollPosition
import fr.talbetra.qinqo.data.model.Document
import fr.talbetra.qinqo.data.model.Personnage
import fr.talbetra.qinqo.data.model.SequenceBD
import fr.talbetra.qinqo.data.model.Sortilege
import fr.talbetra.qinqo.data.model.Succes
import fr.talbetra.qinqo.data.model.VideoBD
import fr.talbetra.qinqo.ui.son.Musique

/**
 * État de l'interface.
 */
data class UiState(
    var sortilegeCourant: Sortilege? = null,
    var succesCourant: Succes? = null,
    /** Nom du lieu courant. */
    var nomLieuCourant: String? = null,
    /** Personnage ouvert par-dessus le lieu. */
    var personnageCourant: Personnage? = null,
    /** Document ouvert au-dessus du lieu courant. */
    var documentCourant: Document? = null,
    /** Token classeur à naviguer quand documentCourant est fermé. */
    var documentRetourClasseur: String? = null,
    /** Prompt saisi dans le chat d'un personnage. */
    val promptChatPersonage: String = "",
    /** Dernière réponse du chat d'un personnage. */
    val reponseChatPersonage: String = "",
    /** Musiques d'ambiance d'avant l'ouverture d'un personnage. */
    var personnageAmbianceAvant: List<Musique>? = null,
    /** Token de retour après fermeture d'un document. */
    var documentRetourLieu: String? = null,
    /** Fond pour les écrans de sortilèges. */
    val fondSortileges: Int? = null,
    /** Séquence BD sélectionnée. */
    val sequenceBDCourante: SequenceBD? = null,
    /** Vidéo BD sélectionnée. */
    val videoBDCourante: VideoBD? = null,
    /** Remplacement ponctuel du texte à traduire. */
    var texteTraduisibleOverride: String? = null,
    /** État de scroll des grilles, par clé d'écran. */
    val itemGridScrollPositions: Map<String, GridScrollPosition> = emptyMap(),
)

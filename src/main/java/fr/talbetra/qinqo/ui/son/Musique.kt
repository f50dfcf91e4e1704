package fr.talbetra.qinqo.ui.son

import androidx.annotation.RawRes

data class Musique(
    @RawRes val ressource: Int,
    val debut: Int? = null,
    val fin: Int? = null,
    val nom: String? = null,
    val typeTemporaire: TypeMusiqueTemporaire = TypeMusiqueTemporaire.REMPLACER_ET_REPRENDRE_AMBIANCE,
) {
    companion object {
        /**
         * Returns null when nom is not a key of musiquesReferenciel.
         */
        fun get(nom: String): Musique? = musiquesReferenciel[nom]
    }
}

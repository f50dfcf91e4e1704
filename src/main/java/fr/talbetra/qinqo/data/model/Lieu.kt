/*
 * Describes a place; its companion looks places up by name in the shared lieux collection.
 */
package fr.talbetra.qinqo.data.model

import fr.talbetra.qinqo.data.Reconnaissables

data class Lieu(
    val nom : String,
    val icone : Int,
    val texteTraduisible : String? = null,
    val ambiance : List<String>? = null
){
    companion object {
        /**
         * Uses an exact, case-sensitive match and returns the first hit, or null if no place
         * matches.
         */
        fun getByNom(nom : String): Lieu? {
            return Reconnaissables.lieux.find { lieu: Lieu
                ->
                lieu.nom == nom
            }
        }
    }
}

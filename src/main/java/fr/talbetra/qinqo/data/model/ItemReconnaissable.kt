/*
 * Resolves a type tag and an identifier to a matching object. get() switches on type, scans the
 * matching shared collection for the first entry whose name or character equals identifiant, and
 * returns it. It builds a SpecialReconnu for SPECIAL and returns null for any other tag. Nothing
 * is cached, so each call searches again.
 */
package fr.talbetra.qinqo.data.model

import fr.talbetra.qinqo.data.Reconnaissables
import fr.talbetra.qinqo.data.succesPossibles
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

class ItemReconnaissable(
    //SUCCES, SYMBOLE,LIEU, PERSONNAGE, DOCUMENT, SPECIAL
    typeItem : String,
    nomItem: String,
    val viewModel: QinqoViewModel? = null
){
    val type = typeItem
    val identifiant = nomItem

    /**
     * Matches are exact and case-sensitive. For example, type "LIEU" with a name absent from lieux
     * yields null, as does the lowercase tag "lieu".
     */
    fun get(): Any? {
        when(type){
            "SUCCES" -> {
                return succesPossibles.find { succes: Succes ->
                    succes.nom == identifiant
                }
            }
            "SYMBOLE" -> {
                return Reconnaissables.symboles.find { symbole: Symbole ->
                    symbole.caractere.toString() == identifiant
                }
            }
            "LIEU" -> {
                return Reconnaissables.lieux.find { lieu: Lieu ->
                    lieu.nom == identifiant
                }
            }
            "PERSONNAGE" -> {
                return Reconnaissables.personnages.find { personnage: Personnage ->
                    personnage.nom == identifiant
                }
            }
            "DOCUMENT" -> {
                return Reconnaissables.documents.find { document: Document ->
                    document.nom == identifiant
                }
            }
            "SPECIAL" -> {
                // There is no lookup here: any identifiant gives a new SpecialReconnu, so this
                // branch never returns null.
                return SpecialReconnu(identifiant)
            }
        }
        return null
    }
}

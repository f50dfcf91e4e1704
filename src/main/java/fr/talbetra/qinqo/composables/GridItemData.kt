/*
 * Wraps the four model types in one sealed hierarchy, so a single grid list can mix them and a
 * `when` over it covers every case.
 */
package fr.talbetra.qinqo.composables

import fr.talbetra.qinqo.data.model.Classeur
import fr.talbetra.qinqo.data.model.Document
import fr.talbetra.qinqo.data.model.Lieu
import fr.talbetra.qinqo.data.model.Personnage

sealed class GridItemData {
    data class PersonnageItem(val personnage: Personnage) : GridItemData()
    data class LieuItem(val lieu: Lieu) : GridItemData()
    data class ClasseurItem(val classeur: Classeur) : GridItemData()
    data class DocumentItem(val document: Document) : GridItemData()
}

/*
 * Bulk-edits the saved player state against the fixed Reconnaissables catalogue. One method merges
 * every catalogue entry into the player's lists, one removes them all again, and one removes only
 * symbols. Each method builds a function that turns the current state into an edited copy and
 * passes it to saveEtatJoueur inside viewModelScope. The call therefore returns at once, and the
 * write runs in a coroutine tied to this ViewModel's lifetime.
 */
package fr.talbetra.qinqo.ui.interactivite

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import fr.talbetra.qinqo.data.Reconnaissables
import kotlinx.coroutines.launch

class QinqoViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * One store instance, shared by all three methods.
     */
    val qinqoDataStore = QinqoDataStore(application)

    /**
     * distinctBy keeps the first match, so an entry the player already has wins over the catalogue
     * copy. For example, state symbols [A] plus catalogue [A, B] gives [A (from state), B].
     * Running this again adds nothing, and nouveauxSymboles is left unchanged.
     */
    fun chargerTousLesReconnaissablesEnMemoire() {
        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { etat ->
                etat.copy(
                    sortilegesConnus = (etat.sortilegesConnus + Reconnaissables.sortileges).distinctBy { it.nom },
                    personnagesRencontres = (etat.personnagesRencontres + Reconnaissables.personnages).distinctBy { it.nom },
                    lieuxAccessibles = (etat.lieuxAccessibles + Reconnaissables.lieux).distinctBy { it.nom },
                    documentsPossedes = (etat.documentsPossedes + Reconnaissables.documents).distinctBy { it.nom },
                    symboblesConnus = (etat.symboblesConnus + Reconnaissables.symboles).distinctBy { it.caractere }
                )
            }
        }
    }

    /**
     * Entries are matched by nom, or by caractere for symbols, not by comparing whole objects. A
     * player entry with the same key as a catalogue entry is removed even if its other fields
     * differ. Entries that are not in the catalogue are kept.
     */
    fun dechargerTousLesReconnaissablesDeLaMemoire(viderNouveauxSymboles: Boolean = true) {
        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { etat ->
                val sortilegesCatalogue = Reconnaissables.sortileges.map { it.nom }.toHashSet()
                val personnagesCatalogue = Reconnaissables.personnages.map { it.nom }.toHashSet()
                val lieuxCatalogue = Reconnaissables.lieux.map { it.nom }.toHashSet()
                val documentsCatalogue = Reconnaissables.documents.map { it.nom }.toHashSet()
                val symbolesCatalogue = Reconnaissables.symboles.map { it.caractere }.toHashSet()

                etat.copy(
                    sortilegesConnus = etat.sortilegesConnus.filterNot { it.nom in sortilegesCatalogue },
                    personnagesRencontres = etat.personnagesRencontres.filterNot { it.nom in personnagesCatalogue },
                    lieuxAccessibles = etat.lieuxAccessibles.filterNot { it.nom in lieuxCatalogue },
                    documentsPossedes = etat.documentsPossedes.filterNot { it.nom in documentsCatalogue },
                    symboblesConnus = etat.symboblesConnus.filterNot { it.caractere in symbolesCatalogue },
                    nouveauxSymboles = if (viderNouveauxSymboles) {
                        // When viderNouveauxSymboles is false, the else branch keeps the pending
                        // new symbols while the known-symbol list is still cleared.
                        etat.nouveauxSymboles.filterNot { it.caractere in symbolesCatalogue }
                    } else {
                        etat.nouveauxSymboles
                    }
                )
            }
        }
    }

    /**
     * Only symboblesConnus and nouveauxSymboles change here; the other lists keep their catalogue
     * entries.
     */
    fun effacerTousLesSymbolesDeLaMemoire(viderNouveauxSymboles: Boolean = true) {
        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { etat ->
                val sortilegesCatalogue = Reconnaissables.sortileges.map { it.nom }.toHashSet()
                val personnagesCatalogue = Reconnaissables.personnages.map { it.nom }.toHashSet()
                val lieuxCatalogue = Reconnaissables.lieux.map { it.nom }.toHashSet()
                val documentsCatalogue = Reconnaissables.documents.map { it.nom }.toHashSet()
                val symbolesCatalogue = Reconnaissables.symboles.map { it.caractere }.toHashSet()
                etat.copy(
                    symboblesConnus = etat.symboblesConnus.filterNot { it.caractere in symbolesCatalogue },
                    nouveauxSymboles = if (viderNouveauxSymboles) {
                        etat.nouveauxSymboles.filterNot { it.caractere in symbolesCatalogue }
                    } else {
                        etat.nouveauxSymboles
                    }
                )
            }
        }
    }
}

package fr.talbetra.qinqo.ui.interactivite

/**
 * Marque un ou plusieurs symboles comme "déjà vus" en retirant les caractères correspondants de
 * [EtatJoueur.nouveauxSymboles].
 */
internal class MarquerSymbolesCommeLus(
    private val chars: Collection<Char>,
    private val viewModel: QinqoViewModel
) {
    suspend operator fun invoke() {
        // The set makes each lookup constant time, and duplicates in chars do no harm. An empty
        // chars leaves the list unchanged.
        val charsSet = chars.toSet()
        viewModel.qinqoDataStore.saveEtatJoueur { etat ->
            etat.copy(nouveauxSymboles = etat.nouveauxSymboles.filter { it.caractere !in charsSet })
        }
    }
}

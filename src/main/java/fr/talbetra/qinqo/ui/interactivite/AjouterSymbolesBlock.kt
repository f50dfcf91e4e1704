package fr.talbetra.qinqo.ui.interactivite

import fr.talbetra.qinqo.ReactionScenario
import fr.talbetra.qinqo.data.model.Symbole

/** ajouterSymboles → ajoute les symboles encore inconnus à l'état du joueur, réagit à AJOUTER_SYMBOLE pour chacun, puis anime si demandé. */
internal class AjouterSymbolesBlock(
    private val symboles: List<Symbole?>,
    private val viewModel: QinqoViewModel,
    private val animer: Boolean,
    private val navController: QinqoNavController,
) {
    suspend operator fun invoke() {
        // Null entries are dropped here, so they reach neither the save, the reactions nor the
        // animation.
        val liste = symboles.filterNotNull()
        viewModel.qinqoDataStore.saveEtatJoueur { etat ->
            val existants = etat.symboblesConnus.map { it.caractere }.toHashSet()
            // Duplicates by character and already known characters are skipped, so with input a,
            // a, b and a already known, only b is added.
            val nouveaux = liste.distinctBy { it.caractere }
                .filter { it.caractere !in existants }
                .mapNotNull { Symbole.getSymboleByChar(it.caractere) }
            if (nouveaux.isEmpty()) etat else etat.copy(symboblesConnus = etat.symboblesConnus + nouveaux)
        }
        // A reaction fires for every non-null symbol, including duplicates and already known ones.
        liste.forEach { symbole ->
            ReactionScenario().reagirEvenement(
                symbole.caractere.toString(), symbole, true, "AJOUTER_SYMBOLE", viewModel, navController
            )
        }
        if (animer) viewModel.animateSymboles(liste.map { it.caractere })
    }
}

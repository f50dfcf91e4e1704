/*
 * Plays the secret-garden ending as a chain of comic sequences, one per inner list of drawable
 * ids. Each sequence's end callback starts the next index, so pages play strictly in list order.
 * Only the last one resets the mine choices, closes the viewer, requests the Play Games check and
 * starts the end music.
 */
package fr.talbetra.qinqo

import fr.talbetra.qinqo.data.model.CaseBDSequence
import fr.talbetra.qinqo.data.model.SequenceBD
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.son.ambianceFinFin

import kotlinx.coroutines.delay

suspend fun ReactionScenario.sortilegeAmourPersonnageLancerSequences(
        sequences: List<List<Int>>,
        model: QinqoViewModel,
        controller: QinqoNavController,
        scenario: ReactionScenario
    ) {
        // Court délai avant de jouer la première séquence
        delay(250)
        sortilegeAmourPersonnageJouerSequence(sequences, model, controller, scenario, index = 0)
    }

/**
 * Joue les pages de la fin l'une après l'autre (la fin du jardin secret de sortilegeAmourPersonnage),
 * puis réinitialise les choix de la mine après la dernière page.
 */
fun sortilegeAmourPersonnageJouerSequence(
    listeSequenceBDPageJardinSecret: List<List<Int>>,
    viewModel: QinqoViewModel,
    navController: QinqoNavController,
    scenario: ReactionScenario,
    index: Int
) {
    // index must be valid, so an empty outer list makes the first call with index 0 throw. Images
    // listed in the when get a case that plays their sound; all other images get a plain case.
    val cases = listeSequenceBDPageJardinSecret[index].map { idImage ->
        //Les sons ont déjà été préchargés
        val bruitageJardinSecret = when (idImage) {
            R.drawable.fin_jardin_secret_2_1 -> R.raw.ouverture_vieille_porte_bois
            R.drawable.fin_jardin_secret_2_3 -> R.raw.marche_foret
            R.drawable.fin_jardin_secret_4_1 -> R.raw.marche_forestiere
            R.drawable.fin_jardin_secret_5_1 -> R.raw.saccroupi_foret
            R.drawable.fin_jardin_secret_6_avec_bulles -> R.raw.marche_forestiere2
            else -> null
        }
        if (bruitageJardinSecret != null) {
            CaseBDSequence(idImage) { viewModel.jukebox.jouerBruit(bruitageJardinSecret) }
        } else {
            CaseBDSequence(idImage)
        }
    }

    // Sequence names start at fin_jardin_secret_1. With three pages, indices 0 and 1 chain onward,
    // and index 2, equal to lastIndex, runs the final block.
    viewModel.jouerSequenceBD(SequenceBD(nom = "fin_jardin_secret_${index + 1}", cases = cases, forceOrientation = 1, onEnd = {
        if (index < listeSequenceBDPageJardinSecret.lastIndex) {
            sortilegeAmourPersonnageJouerSequence(listeSequenceBDPageJardinSecret, viewModel, navController, scenario, index + 1)
        } else {
            scenario.reinitialiserChoixMine(viewModel, navController)
            viewModel.fermerSequenceBD(navController)
            viewModel.demanderVerificationPlayGamesALaFin()
            viewModel.jukebox.musiqueTemporaire(ambianceFinFin, viewModel, true)

        }
    }), navController)
}

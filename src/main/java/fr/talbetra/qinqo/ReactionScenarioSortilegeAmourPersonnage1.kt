package fr.talbetra.qinqo

import fr.talbetra.qinqo.data.model.CaseBDSequence
import fr.talbetra.qinqo.data.model.SequenceBD
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.son.ambianceFinFin

import kotlinx.coroutines.delay

suspend fun ReactionScenario.reactionScenarioSortilegeAmourPersonnage1(
        sequences: List<List<Int>>,
        model: QinqoViewModel,
        controller: QinqoNavController,
        scenario: ReactionScenario
    ) {
        // Court délai avant de jouer la première séquence
        delay(250)
        // Playback starts from the first sequence, index 0. This function does not check whether
        // sequences is empty.
        sortilegeAmourPersonnageJouerSequence(sequences, model, controller, scenario, index = 0)
    }

/**
 * Joue les pages de la fin l'une après l'autre (comme la fonction locale jouerSequence de
 * sortilegeAmourPersonnage), puis réinitialise les choix de la mine après la dernière page.
 */
fun ReactionScenario.sortilegeAmourPersonnageJouerSequence(
    sequences: List<List<Int>>,
    model: QinqoViewModel,
    controller: QinqoNavController,
    scenario: ReactionScenario,
    index: Int
) {
    val cases = sequences[index].map { idImage ->
        //Les sons ont déjà été préchargés
        val bruitageJardinSecret = when (idImage) {
            R.drawable.fin_jardin_secret_2_1 -> R.raw.ouverture_vieille_porte_bois
            R.drawable.fin_jardin_secret_2_3 -> R.raw.marche_foret
            R.drawable.fin_jardin_secret_4_1 -> R.raw.marche_forestiere
            R.drawable.fin_jardin_secret_5_1 -> R.raw.saccroupi_foret
            R.drawable.fin_jardin_secret_6_avec_bulles -> R.raw.marche_forestiere2
            else -> null
        }
        if (bruitageJardinSecret != null) CaseBDSequence(idImage) { model.jukebox.jouerBruit(bruitageJardinSecret) } else CaseBDSequence(idImage)
    }
    model.jouerSequenceBD(SequenceBD(nom = "fin_jardin_secret_${index + 1}", cases = cases, forceOrientation = 1, onEnd = {
        if (index < sequences.lastIndex) {
            sortilegeAmourPersonnageJouerSequence(sequences, model, controller, scenario, index + 1)
        } else {
            scenario.reinitialiserChoixMine(model, controller)
            model.fermerSequenceBD(controller)
            model.demanderVerificationPlayGamesALaFin()
            model.jukebox.musiqueTemporaire(ambianceFinFin, model, true)
        }
    }), controller)
}

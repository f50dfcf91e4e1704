/*
 * After a five-second pause, plays the pain sound for a spell's invocation cost. The first time a
 * costly spell is cast with tutorials on, it records the tutorial as shown and triggers the
 * sacrifice tutorial message 1.5 s later.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.runtime.State
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.data.model.CoutInvocatoire
import fr.talbetra.qinqo.data.model.Sortilege
import fr.talbetra.qinqo.getEtatScenarioBooleanNow
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.delay

    suspend fun triggerSacrificeTutorial(sortilege: Sortilege, viewModel: QinqoViewModel, etatJoueurDelegate: State<EtatJoueur>) {
        delay(5000)
        // Every cost except Aucun yields 1, so the value only marks whether a sacrifice happened;
        // only the sound differs by level.
        val douleurSacrifice = when (sortilege.coutInvocatoire) {
            CoutInvocatoire.Aucun -> 0
            CoutInvocatoire.Leger -> {
                viewModel.jukebox.jouerBruit(R.raw.douleur_legere)
                1
            }
            CoutInvocatoire.Moyen -> {
                viewModel.jukebox.jouerBruit(R.raw.douleur_moyenne)
                1
            }
            CoutInvocatoire.Fort -> {
                viewModel.jukebox.jouerBruit(R.raw.douleur_forte)
                1
            }
        }
        // Comparing with true treats a null state as not yet shown.
        val sacrificeEffecuePasser = getEtatScenarioBooleanNow("tuto_sacrifice_invocatoire_passer", viewModel) == true
        if (douleurSacrifice != 0 && etatJoueurDelegate.value.activerTutoriels && !sacrificeEffecuePasser ) {
            // The flag is stored before the pause, so it is already set if the coroutine is
            // cancelled during the delay.
            changerEtatScenario("tuto_sacrifice_invocatoire_passer", true, viewModel)
            delay(1500)
            viewModel.triggerScenario("TUTO",  "Prononcer un sortilège, ça n’est jamais gratuit. Célian devra la plupart du temps payer le coût du sort par des dommages corporels.", "Sacrifice invocatoire")
        }
    }

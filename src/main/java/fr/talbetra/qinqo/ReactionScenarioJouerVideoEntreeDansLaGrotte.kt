/*
 * Plays the cave-entry video as an overlay. When it ends, it switches the context to GROTTE,
 * returns home and grants "La clé des champs". The alert unlocking pages 12 to 17 fires only while
 * the "deja_entree_dans_grotte" flag is not true.
 */
package fr.talbetra.qinqo

import android.app.Application

import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen

import kotlinx.coroutines.delay

suspend fun jouerVideoEntreeDansLaGrotte(viewModel: QinqoViewModel, navController: QinqoNavController) {
    viewModel.awaitVideoReadyFor(R.raw.video_entree_grotte, 5000)
    // Here the 3000 ms pause follows the readiness wait instead of preceding it.
    delay(3000)
    viewModel.lancerVideoSuperposition(
        context = viewModel.getApplication<Application>().applicationContext,
        resId = R.raw.video_entree_grotte,
        forceOrientation = 0,
        onEnd = {
            changerContexte(ContexteQinqo.GROTTE, viewModel)
            navController.allerA(Screen.accueil)
            if (getEtatScenarioBooleanNow("deja_entree_dans_grotte", viewModel) != true) {
                // The flag is set before the alert so that later entries skip it, and a null flag
                // counts as a first entry.
                changerEtatScenario("deja_entree_dans_grotte", true, viewModel)
                viewModel.triggerScenario(
                    type = "ALERTE_PAGE",
                    data = "C’est drôle, je ne le sens vraiment pas par ici ! La dernière fois que j’ai fait de la spéléo, j’ai perdu mes trois amis et un sandwich.",
                    data2 = "Pages 12 à 17 débloquées !"
                )
            }
            viewModel.ajouterSuccesByNom("La clé des champs", navController)
        }
    )
}

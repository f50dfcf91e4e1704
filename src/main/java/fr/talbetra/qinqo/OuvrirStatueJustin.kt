/*
 * Mirrors the tomb sequence for the statue: a 500 ms pause, a 5000 ms wait on the statue video,
 * FERMER_SORTILEGE, then an overlay video built with the application context.
 */
package fr.talbetra.qinqo

import android.app.Application
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import kotlinx.coroutines.delay

suspend fun ouvrirStatueJustin(
    viewModel: QinqoViewModel,
    navController: QinqoNavController
){
    delay(500)

    viewModel.awaitVideoReadyFor(R.raw.video_ouverture_statue,timeoutMs = 5000 )
    viewModel.triggerScenario("FERMER_SORTILEGE")
    // When the video ends, cache_justin_ouverte is set to true before the return home, the pages
    // 60 to 61 alert and the Zoologiste achievement.
    viewModel.lancerVideoSuperposition(
        context = viewModel.getApplication<Application>().applicationContext,
        resId = R.raw.video_ouverture_statue,
        forceOrientation = 0,
        onEnd = {
            changerEtatScenario("cache_justin_ouverte", true, viewModel)
            navController.allerA(Screen.accueil)
            viewModel.triggerScenario("ALERTE_PAGE", "Derrière l'image de Félicien, il y a une vérité sur Justin. Il est grand temps que je mette la main dessus.", "Pages 60 à 61 débloquées !" )
            viewModel.ajouterSuccesByNom("Zoologiste", navController)
        })
}

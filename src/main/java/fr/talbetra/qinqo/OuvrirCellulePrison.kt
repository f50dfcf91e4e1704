/*
 * Opens the prison cell. It waits up to 5000 ms on the door video, then plays it through
 * lancerVideoBDPreloaded with a VideoBD and leaves every follow-up to its onEnd callback. Unlike
 * the tomb and statue sequences, it has no initial pause, no FERMER_SORTILEGE and no scenario flag
 * change.
 */
package fr.talbetra.qinqo

import fr.talbetra.qinqo.data.model.VideoBD
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen

suspend fun ouvrirCellulePrison(
    viewModel: QinqoViewModel,
    navController: QinqoNavController
){
    viewModel.awaitVideoReadyFor(R.raw.video_ouverture_porte_prison,timeoutMs = 5000 )
    // When the video ends, onEnd goes home and raises two alerts, ALERTE_PAGE for the unlocked
    // pages and TUTO announcing restored access, then grants the achievement.
    viewModel.lancerVideoBDPreloaded(
        navController = navController,
        video = VideoBD(
            videoRes = R.raw.video_ouverture_porte_prison,
            forceOrientation = 0,
            onEnd = {
                navController.allerA(Screen.accueil)
                viewModel.triggerScenario("ALERTE_PAGE", "J'ai cru que j'allais rester là-dedans pour le restant de mes jours. Quel bonheur d'être dehors."  , "Pages 64 à 65 débloquées !")
                viewModel.triggerScenario("TUTO", "Tu as à nouveau accès à tous tes effets. Tu peux également aller voir les lieux découverts et les personnages rencontrés.", "Débloqué")
                viewModel.ajouterSuccesByNom("Enfin libre", navController)
            }
        )
    )
}

/*
 * Plays the enchanted-stones video through the preloaded VideoBD path rather than an overlay. It
 * first waits up to 5000 ms for the video and sends FERMER_SORTILEGE. Its onEnd returns home and
 * raises two plain ALERTE messages, with no page unlock text, no flag change and no achievement.
 */
package fr.talbetra.qinqo

import fr.talbetra.qinqo.data.model.VideoBD
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen

suspend fun pacteSavoirJumeauPierresInvocation(
    viewModel: QinqoViewModel,
    navController: QinqoNavController
){
    viewModel.awaitVideoReadyFor(R.raw.video_pierres_enchantees, timeoutMs = 5000)
    // FERMER_SORTILEGE is sent after the wait and before playback, the same order as in the tomb
    // and statue sequences.
    viewModel.triggerScenario("FERMER_SORTILEGE")
    // The two ALERTE calls in onEnd pass only a message, unlike the three-argument ALERTE_PAGE
    // calls in the other sequences, and are made one after the other.
    viewModel.lancerVideoBDPreloaded(
        navController = navController,
        video = VideoBD(
            videoRes = R.raw.video_pierres_enchantees,
            forceOrientation = 0,
            onEnd = {
                navController.allerA(Screen.accueil)
                viewModel.triggerScenario("ALERTE", "Le sort est à présent dans les pierres. J’ai changé les destinataires du sortilège : les Rombas partageront leurs savoir-faire avec les Sans-Langage. Lorsque les employés des mines déverseront les pierres dans les détroits, leur effet s’activera.")
                viewModel.triggerScenario("ALERTE", "Par contre, ces pierres doivent être alimentées bien davantage qu’avec le sort qui empêchait les Sans-Langage de parler qinqois. Si je ne dope pas le système lunaire, ce que je viens de faire n’aura servi à rien !")
            }
        )
    )}

/*
 * Plays a light-pain sound through the jukebox after a five second delay.
 */
package fr.talbetra.qinqo

import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

import kotlinx.coroutines.delay

suspend fun reactionContextuelleJukebox(viewModel: QinqoViewModel) {
    delay(5000)
    viewModel.jukebox.jouerBruit(R.raw.douleur_legere)
}

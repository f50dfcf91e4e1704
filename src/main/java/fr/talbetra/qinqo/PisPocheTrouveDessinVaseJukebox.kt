/*
 * After a 1.5 second pause, plays the drawing sound through the view model's jukebox.
 */
package fr.talbetra.qinqo

import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

import kotlinx.coroutines.delay

suspend fun pisPocheTrouveDessinVaseJukebox(viewModel: QinqoViewModel) {
    delay(1500)
    viewModel.jukebox.jouerBruit(R.raw.dessiner)
}

package fr.talbetra.qinqo.lieux

import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class AttenteBruitDouleur(private val viewModel: QinqoViewModel) : suspend (CoroutineScope) -> Unit {
  override suspend operator fun invoke(scope: CoroutineScope) {
    // delay suspends cooperatively, so if this coroutine is cancelled before 5000 ms pass, the
    // sound never plays.
    delay(5000)
    // Jouer un bruit de douleur après cinq secondes d'attente
    viewModel.jukebox.jouerBruit(R.raw.douleur_legere)
  }
}

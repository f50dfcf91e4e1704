package fr.talbetra.qinqo.lieux

import androidx.compose.runtime.DisposableEffectResult
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

class ReinitialisationEtatDisposable(private val viewModel: QinqoViewModel) : DisposableEffectResult {
  override fun dispose() {
    // copy keeps every other field of uiState; only nomLieuCourant becomes null on dispose.
    viewModel.uiState.value = viewModel.uiState.value.copy(nomLieuCourant = null)
  }
}

/*
 * Effect cleanup that turns the view model's long-reading-screen flag off when disposed.
 */
package fr.talbetra.qinqo.ui.interactivite

import androidx.compose.runtime.DisposableEffectResult

class LongReadingScreenDisposable(private val viewModel: QinqoViewModel) : DisposableEffectResult {
    override fun dispose() {
        viewModel.setLongReadingScreen(false)
    }
}

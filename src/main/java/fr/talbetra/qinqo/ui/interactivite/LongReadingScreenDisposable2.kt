/*
 * Same cleanup: on dispose it sets the view model's long-reading-screen flag to false.
 */
package fr.talbetra.qinqo.ui.interactivite

import androidx.compose.runtime.DisposableEffectResult

class LongReadingScreenDisposable2(private val viewModel: QinqoViewModel) : DisposableEffectResult {
    override fun dispose() {
        viewModel.setLongReadingScreen(false)
    }
}

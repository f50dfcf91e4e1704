/*
 * Clears the current document from a shared UI state when a Compose disposable effect ends; a null
 * holder is ignored.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import fr.talbetra.qinqo.ui.interactivite.UiState

class UiStateDisposable(val uiState: MutableState<UiState>?): DisposableEffectResult {
    override fun dispose() {
        uiState?.value?.let { state ->
            state.documentCourant = null
        }
    }
}

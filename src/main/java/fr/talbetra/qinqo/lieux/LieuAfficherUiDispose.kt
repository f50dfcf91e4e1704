/*
 * Clears place-related screen state on dispose: the UiState fields nomLieuCourant and
 * texteTraduisibleOverride go back to null, and the translator view, symbol editor and selected
 * symbol are reset.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import fr.talbetra.qinqo.ui.interactivite.UiState

internal class LieuAfficherUiDispose(
    private val uiState: MutableState<UiState>,
    private val visionTraducteur: MutableState<Boolean>,
    private val showModifierSymbole: MutableState<Boolean>,
    private val symboleSelectionne: MutableState<Any?>,
) : DisposableEffectResult {
    override fun dispose() {
        // These two writes change fields of the current UiState object in place; uiState itself is
        // not given a new value.
        uiState.value.nomLieuCourant           = null
        uiState.value.texteTraduisibleOverride = null
        visionTraducteur.value                 = false
        showModifierSymbole.value              = false
        symboleSelectionne.value               = null
    }
}

/*
 * Records a document's scroll position under its name when a Compose disposable effect ends,
 * storing both the fraction and the raw pixel offset through the view model's data store.
 */
package fr.talbetra.qinqo.composables

import android.util.Log

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.viewModelScope

import fr.talbetra.qinqo.data.model.Document
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

import kotlinx.coroutines.launch

/**
 * Sauvegarde de la position de scroll à la sortie de l'écran.
 * Normalise la position en fraction (y / maxValue).
 */
class ScrollSaveDisposable(
    private val scrollState: ScrollState,
    private val viewModel: QinqoViewModel,
    private val document: Document,
) : DisposableEffectResult {
    override fun dispose() {
        val y = scrollState.value
        val max = scrollState.maxValue
        // A max of 0 or 1 leaves nothing to save. For example, y=300 and max=1200 store 0.25 and
        // 300.
        if (max > 1) {
            val fraction = (y.toFloat() / max).coerceIn(0f, 1f)
            Log.d("DocScroll", "onDispose fraction=$fraction y=$y max=$max runtimeAnchor=${viewModel.getRuntimeAnchorForDoc(document.nom)}")
            // viewModelScope outlives the disposed composition, so the save can finish after the
            // screen is gone.
            viewModel.viewModelScope.launch {
                viewModel.qinqoDataStore.saveScrollForDoc(document.nom, fraction, y)
            }
        }
    }
}

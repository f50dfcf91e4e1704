package fr.talbetra.qinqo.composables

import androidx.compose.runtime.DisposableEffectResult

import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

import kotlin.jvm.internal.Ref

class AmbianceDisposable(
    private val ambianceDocument: List<MusiqueAmbiance>,
    private val ambianceAvant: Ref.ObjectRef<List<MusiqueAmbiance>?>,
    private val viewModel : QinqoViewModel
): DisposableEffectResult {
    /**
     * Restores the previous ambiance only if this document brought its own and a previous list was
     * captured, then switches track automatically.
     */
    override fun dispose() {
        if (ambianceDocument.isNotEmpty() && ambianceAvant.element != null) {
            viewModel.jukebox.remplacerMusiquesAmbiances(ambianceAvant.element!!)
            viewModel.jukebox.changerMusique(viewModel, auto = true)
        }
    }
}

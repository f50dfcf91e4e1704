/*
 * Restores a captured list of ambient music to the view model's jukebox when a Compose disposable
 * effect ends, then asks it to change music.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.runtime.DisposableEffectResult

import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.son.Musique

import kotlin.jvm.internal.Ref

class AmbianceDisposable(
    private val ambianceDocument: List<String>,
    private val ambianceAvant: Ref.ObjectRef<List<Musique>?>,
    private val viewModel : QinqoViewModel
): DisposableEffectResult {
    override fun dispose() {
        // Nothing is replaced when the document lists no ambiance or no earlier list was captured.
        if (ambianceDocument.isNotEmpty() && ambianceAvant.element != null) {
            viewModel.jukebox.remplacerMusiquesAmbiances(ambianceAvant.element!!)
            viewModel.jukebox.changerMusique(viewModel, true)
        }
    }
}

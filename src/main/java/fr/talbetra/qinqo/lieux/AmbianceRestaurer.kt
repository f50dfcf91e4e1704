/*
 * Restores the earlier ambient music when the place leaves composition: the saved ambience goes
 * back into the jukebox, which then changes track.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.runtime.DisposableEffectResult

import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

import fr.talbetra.qinqo.ui.son.Musique
import kotlin.jvm.internal.Ref

internal class AmbianceRestaurer(
    private val ambianceLieu: List<Any>,
    private val ambianceAvant: Ref.ObjectRef<List<Any>?>,
    private val viewModel: QinqoViewModel
) : DisposableEffectResult {
    override fun dispose() {
        // Skips restoring when the place brought no ambience or nothing was saved in the shared
        // ref beforehand.
        if (ambianceLieu.isNotEmpty() && ambianceAvant.element != null) {
            viewModel.jukebox.remplacerMusiquesAmbiances(ambianceAvant.element as List<Musique>)
            viewModel.jukebox.changerMusique(viewModel, true)
        }
    }
}

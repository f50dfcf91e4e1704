/*
 * Restores the earlier ambiance when a Compose effect is disposed: if this character had its own
 * ambiance tracks and the UI state saved a previous ambiance, the jukebox gets that list back and
 * changes music.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.UiState
import fr.talbetra.qinqo.ui.son.Musique

class AmbianceDisposableEffect(
    private val ambiancePersonnage: List<Musique>,
    private val uiState: MutableState<UiState>,
    private val viewModel: QinqoViewModel,
) : DisposableEffectResult {

    override fun dispose() {
        // Both checks are needed: with no character ambiance nothing was swapped in, and a null
        // saved ambiance would make the !! below throw.
        if (ambiancePersonnage.isNotEmpty() && uiState.value.personnageAmbianceAvant != null) {

            viewModel.jukebox.remplacerMusiquesAmbiances(
                uiState.value.personnageAmbianceAvant!!
            )
            viewModel.jukebox.changerMusique(viewModel, true)
        }
    }
}

/*
 * Undoes a character's ambient music when the character chat screen is disposed: it puts back the
 * ambience saved earlier and restarts the jukebox.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState

import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.UiState
import fr.talbetra.qinqo.ui.son.Musique

internal class PersonnageChatHistoriqueAmbianceDisposable(
    private val ambiancePersonnage: List<String>,
    private val uiState: MutableState<UiState>,
    private val viewModel: QinqoViewModel
) : DisposableEffectResult {
    override fun dispose() {
        // Restores only when this character had its own ambience and a previous ambience was
        // saved, and the !! below relies on the null check.
        if (ambiancePersonnage.isNotEmpty() && uiState.value.personnageAmbianceAvant != null) {
            viewModel.jukebox.remplacerMusiquesAmbiances(uiState.value.personnageAmbianceAvant!!)
            viewModel.jukebox.changerMusique(viewModel, false)
        }
    }
}

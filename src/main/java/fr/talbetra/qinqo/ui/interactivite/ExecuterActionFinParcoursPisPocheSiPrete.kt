/*
 * Launches the given suspending action in viewModelScope, which ties its lifetime to the view
 * model.
 */
package fr.talbetra.qinqo.ui.interactivite

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

internal fun QinqoViewModel.executerActionFinParcoursPisPocheSiPrete(
    action: suspend () -> Unit
) {
    viewModelScope.launch {
        action()
    }
}

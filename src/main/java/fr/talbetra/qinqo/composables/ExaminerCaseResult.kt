/*
 * Passes text, view model and owned characters unchanged to reconnaitreElementInteractifSafe.
 */
package fr.talbetra.qinqo.composables

import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

internal suspend fun examinerCaseResult(
    text: String,
    viewModel: QinqoViewModel,
    ownedChars: Set<Char>
) = reconnaitreElementInteractifSafe(
    text,
    viewModel,
    ownedChars
)

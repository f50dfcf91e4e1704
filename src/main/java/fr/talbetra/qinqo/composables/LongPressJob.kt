package fr.talbetra.qinqo.composables

import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import kotlinx.coroutines.delay
import kotlin.jvm.internal.Ref

/**
 * Coroutine de l'appui long : après [longPressMs], marque l'appui long comme déclenché
 * dans [fired], joue le bruitage puis affiche l'overlay de la dédicace.
 */
internal suspend fun longPressJob(
    longPressMs: Long,
    fired: Ref.BooleanRef,
    viewModel: QinqoViewModel?
) {
    // If the job is cancelled during this delay because the finger lifts early, fired stays false
    // and no sound plays.
    delay(longPressMs)
    // Set before the sound starts, so any release from now on counts as a long press.
    fired.element = true
    viewModel?.jukebox?.jouerBruit(R.raw.clic_changement_ecran) {
        viewModel.showDedicaceOverlay()
    }
}

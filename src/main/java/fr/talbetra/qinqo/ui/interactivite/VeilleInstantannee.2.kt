package fr.talbetra.qinqo.ui.interactivite

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.changedToDown
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * Voile d'ecran « pseudo‑veille ». Une [Dialog] plein ecran, non dismissable
 * (ni retour systeme, ni clic exterieur), au fond noir, qui appelle `onUserInteraction`
 * a chaque appui. Rien n'est compose tant que `isSleeping` est faux.
 */
@Composable
fun EcranNoirPseudoVeille(
    isSleeping: Boolean,
    onUserInteraction: () -> Unit
) {
    // Returning early drops the Dialog from composition, so it closes as soon as isSleeping turns
    // false.
    if (!isSleeping) return
    Dialog(
        onDismissRequest = onUserInteraction,
        properties = DialogProperties(usePlatformDefaultWidth = false, dismissOnBackPress = false, dismissOnClickOutside = false)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .pointerInput(Unit) {
                    // Appelle `onUserInteraction` sur l'appui initial seulement (pas pendant un glissement).
                    awaitPointerEventScope {
                        // The loop only ends when the pointerInput coroutine is cancelled, when
                        // this Box leaves composition.
                        while (true) {
                            val ev = awaitPointerEvent()
                            // One event with several new fingers down calls onUserInteraction
                            // once; changes are left unconsumed.
                            if (ev.changes.any { it.changedToDown() }) onUserInteraction()
                        }
                    }
                }
        )
    }
}

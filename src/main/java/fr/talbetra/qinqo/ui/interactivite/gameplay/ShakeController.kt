/*
 * Signals shakes through a shared flow; shake never suspends, and with one buffered slot, repeated
 * calls while a collector is busy collapse into one pending signal.
 */
package fr.talbetra.qinqo.ui.interactivite.gameplay

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

class ShakeController {
    internal val trigger = MutableSharedFlow<Unit>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    fun shake() {
        trigger.tryEmit(Unit)
    }
}

/*
 * Handles taps on the tombstone tiles. Each tap is mapped back to original coordinates and tested
 * against every slot rectangle. If a slot is hit while locked, the locked-interaction callback
 * runs; otherwise the tap has no effect.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import fr.talbetra.qinqo.composables.LieuMetrics

private class PierreTombaleDnDHandler(
    private val metrics: LieuMetrics,
    private val isLocked: Boolean,
    private val onLockedInteraction: () -> Unit,
    private val localTiles: MutableState<List<TuileId>>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = { offset ->
            val pos = metrics.localOffsetToOrig(offset)
            var found: Int? = null
            val indices = localTiles.value.indices
            for (n in indices) {
                val r = rectOfSlot(n)
                // Both edges are inclusive, and the first matching slot stops the scan.
                if (pos.x in r.l..r.r && pos.y in r.t..r.b) { found = n; break }
            }
            if (found != null) { if (isLocked) onLockedInteraction() }
        })
    }
}

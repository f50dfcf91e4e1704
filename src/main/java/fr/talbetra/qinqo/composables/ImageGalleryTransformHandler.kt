/*
 * Turns pinch and drag gestures into updates of the scale and offset states passed in. Scale stays
 * between 1 and 5, and offsets are reset to zero whenever the image is not zoomed. Centroid and
 * rotation are ignored.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class ImageGalleryTransformHandler(
    private val scale: MutableState<Float>,
    private val offsetX: MutableState<Float>,
    private val offsetY: MutableState<Float>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTransformGestures(panZoomLock = false) { centroid, pan, zoom, rotation ->
            scale.value = (scale.value * zoom).coerceIn(1f, 5f)
            if (scale.value > 1) {
                // The drag is multiplied by the current scale, so a 10px drag at scale 2 moves the
                // offset 20.
                offsetX.value += (pan.x * scale.value)
                offsetY.value += (pan.y * scale.value)
            } else {
                // At scale 1 the offsets are pinned to zero, so an unzoomed image cannot be
                // panned.
                offsetX.value = 0f
                offsetY.value = 0f
            }
        }
    }
}

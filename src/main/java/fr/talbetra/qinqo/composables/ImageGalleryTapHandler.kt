/*
 * Restores the image to its unzoomed, unpanned view on a double tap by writing scale 1 and zero
 * offsets into the state holders passed in. Single taps are detected but change nothing.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

class ImageGalleryTapHandler(
    private val scale: MutableState<Float>,
    private val offsetX: MutableState<Float>,
    private val offsetY: MutableState<Float>
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(
            onDoubleTap = {
                scale.value = 1f
                offsetX.value = 0f
                offsetY.value = 0f
            },
            onTap = {

            }
        )
    }
}

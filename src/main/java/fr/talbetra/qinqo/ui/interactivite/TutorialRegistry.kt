/*
 * Keeps named window-space rectangles in a Compose snapshot map, so composables reading anchors
 * recompose when a target is added, moved or removed; putting the same key again replaces its
 * rectangle.
 */
package fr.talbetra.qinqo.ui.interactivite

import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.boundsInWindow

class TutorialRegistry {
    private val _anchors = mutableStateMapOf<String, Rect>()
    val anchors: Map<String, Rect> get() = _anchors

    fun putRect(key: String, rectInWindow: Rect) {
        _anchors[key] = rectInWindow
    }

    fun putFromCoordinates(key: String, coords: LayoutCoordinates) {
        _anchors[key] = coords.boundsInWindow()
    }

    fun remove(key: String) { _anchors.remove(key) }
    fun clear() { _anchors.clear() }
}

/*
 * Stores a scroll position as a pixel offset and a fraction, with its creation time.
 */
package fr.talbetra.qinqo.ui.interactivite

data class ScrollPosDto(
                val offsetPx: Int = 0,
                val fraction: Float = 0f,
                val ts: Long = System.currentTimeMillis()
)

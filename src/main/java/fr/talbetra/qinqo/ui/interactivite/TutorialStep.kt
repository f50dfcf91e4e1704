/*
 * Immutable description of one tutorial step: text, optional target key, highlight radius, and an
 * optional image with its placement.
 */
package fr.talbetra.qinqo.ui.interactivite

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

data class TutorialStep(
    val id: String,
    val title: String,
    val message: String,
    val targetKey: String? = null,
    val highlightRadius: Dp = 16.dp,
    val imageResId: Int? = null,
    val imageAboveBubble: Boolean = false
)

/*
 * Records a grid's first visible item and its scroll offset, both defaulting to zero.
 */
package fr.talbetra.qinqo.composables

data class GridScrollPosition(
    val firstVisibleItemIndex: Int = 0,
    val firstVisibleItemScrollOffset: Int = 0
)

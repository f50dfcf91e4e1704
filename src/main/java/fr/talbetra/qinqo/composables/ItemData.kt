/*
 * Pairs a title with an Int icon and the action to run on click.
 */
package fr.talbetra.qinqo.composables

data class ItemData(
    val title: String,
    val icon: Int,
    val onClick: () -> Unit
)

/*
 * Lists the two directions, horizontal or vertical, a shake can take.
 */
package fr.talbetra.qinqo.ui.interactivite.gameplay

enum class ShakeAxis {
    Horizontal,
    Vertical
}

/*
 * Reports idle only when both remaining keyword and image generation counts are exactly zero.
 */
package fr.talbetra.qinqo.ui.interactivite

internal class OverlayIdleCheck {
    operator fun invoke(genMotsClesRestants: Int, genImagesRestantes: Int): Boolean =
        genMotsClesRestants == 0 && genImagesRestantes == 0
}

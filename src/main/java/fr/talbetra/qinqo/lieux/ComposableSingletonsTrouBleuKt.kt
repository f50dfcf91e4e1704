package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.composables.VideoLoopObjet
import fr.talbetra.qinqo.composables.VideoScale

object ComposableSingletonsTrouBleuKt {
    // Contenu vide superposé à la vidéo
    internal val superpositionVide: @Composable BoxScope.() -> Unit = {}

    /**
     * Crops the video to fill the box; the content slot gets the empty lambda above, so nothing
     * is drawn over it.
     */
    internal val videoTrouBleuCalme: @Composable BoxScope.() -> Unit = {
        VideoLoopObjet(rawRes = R.raw.video_trou_bleu_calme,
            scale = VideoScale.Crop, content = superpositionVide)
    }
}

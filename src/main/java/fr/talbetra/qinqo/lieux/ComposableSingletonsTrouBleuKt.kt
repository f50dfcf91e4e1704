package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.composables.VideoLoopObjet
import fr.talbetra.qinqo.composables.VideoScale

object `ComposableSingletons$TrouBleuKt` {
    // Contenu vide superposé à la vidéo
    internal val `lambda$_1485887675`: @Composable BoxScope.() -> Unit = {}

    /**
     * Crops the video to fill the box and shows its icons; the label slot gets the empty lambda
     * above, so nothing is drawn over it.
     */
    internal val `lambda$1041063284`: @Composable BoxScope.() -> Unit = {
        VideoLoopObjet(resVideo = R.raw.video_trou_bleu_calme,
            contentScale = VideoScale.Crop, showIcons = true, label = `lambda$_1485887675`)
    }
}

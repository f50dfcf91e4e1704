package fr.talbetra.qinqo.ui.interactivite

/** awaitVideoReadyFor → vrai si la vidéo courante est resId et qu'elle est prête. */
internal class VideoReadyMatcher(
    private val resId: Int,
) {
    suspend operator fun invoke(videoResId: Int?, pret: Boolean): Boolean {
        // A null current video never matches; both conditions must hold.
        return videoResId == resId && pret
    }
}

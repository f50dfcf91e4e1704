package fr.talbetra.qinqo.ui.son

import android.media.MediaPlayer
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

/**
 * Polls newPlayer every checkInterval ms and moves to the next track once its position reaches
 * finMs.
 */
class MusiqueTransitionRunnable(
    private val transitionToken: Ref.LongRef,
    private val jukebox: Jukebox,
    private val newPlayer: MediaPlayer,
    private val finMs: Int,
    private val hasChained: AtomicBoolean,
    private val viewModel: QinqoViewModel,
    private val checkInterval: Long,
) : Runnable {
    override fun run() {
        // Any exception, such as querying a released player, ends polling silently because nothing
        // reposts.
        try {
            // Token changé => on arrête la surveillance
            if (transitionToken.element != jukebox.musicTransitionToken) return

            // 1) Si on a dépassé finMs, on coupe et on change de musique
            if (newPlayer.isPlaying && newPlayer.currentPosition >= finMs) {
                // Ensures stopping and chaining happen at most once, even if two runs reach this
                // point.
                if (hasChained.compareAndSet(false, true)) {
                    // Arrêt de la musique
                    jukebox.stopAndReleasePlayer(newPlayer)

                    // Démarre automatiquement la prochaine musique
                    jukebox.changerMusique(viewModel, true)
                    return
                }
            }

            // 2) Sinon, si on n'a pas encore chaîné, on replanifie
            if (!hasChained.get())
                // A player paused before finMs keeps being polled until the token changes.
                jukebox.handler.postDelayed(this, checkInterval)

        } catch (e: Exception) {
        }
    }
}

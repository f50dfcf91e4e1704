package fr.talbetra.qinqo.ui.son

import android.media.SoundPool

/**
 * Replays the sound by reposting itself rather than using SoundPool looping. The delay is counted
 * from each play's start, not its end.
 */
class BruitCycliqueRunnable(
    private val pool: SoundPool,
    private val soundId: Int,
    private val volumeFinal: Float,
    private val rate: Float,
    private val jukebox: Jukebox,
    private val resId: Int,
    private val silenceEntreCycle: Int,
) : Runnable {

    override fun run() {
        // On joue le bruitage (sans looping interne sur le SoundPool)
        val streamId = pool.play(
            soundId,
            volumeFinal,
            volumeFinal,
            1,
            0,
            rate,
        )

        // play returns 0 on failure. The previous stream ID is then kept, and the cycle still
        // reschedules.
        if (streamId != 0) {
            jukebox.loopingStreams[resId] = streamId
        }

        // On replanifie ce même Runnable après le délai de repos
        jukebox.sfxHandler.postDelayed(this, silenceEntreCycle.toLong())
    }
}

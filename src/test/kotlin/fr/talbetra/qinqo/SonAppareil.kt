package fr.talbetra.qinqo

import android.content.Context
import android.media.SoundPool
import android.os.Handler
import android.os.Looper
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowSoundPool

/**
 * The device's sound system, for the host: Robolectric's SoundPool never reports a sound as loaded by
 * itself; a device does, so this shadow reports each load done (robolectric.properties registers it).
 */
@Implements(SoundPool::class)
class SonAppareil : ShadowSoundPool() {
    @Implementation
    override fun load(context: Context, resId: Int, priority: Int): Int {
        val id = super.load(context, resId, priority)
        Handler(Looper.getMainLooper()).post { notifyResourceLoaded(resId, true) }
        return id
    }
}

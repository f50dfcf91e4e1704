package fr.talbetra.qinqo.ui.interactivite

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner

/**
 * Tracker d'état d'écran.
 * Écoute les broadcasts SCREEN_ON/SCREEN_OFF.
 */
class ScreenStateTracker(private val context: Context) : BroadcastReceiver(), DefaultLifecycleObserver {

    /**
     * État de l'écran : true si l'écran est éteint, false sinon
     */
    @Volatile
    var isScreenOff: Boolean = false
        /**
         * Starts false and changes only on a broadcast, so it can be wrong until the first one
         * arrives.
         */
        private set

    /**
     * Callback appelé quand l'app passe en background (STOP)
     */
    var onAppBackgrounded: (() -> Unit)? = null

    /**
     * Callback appelé quand l'app revient au premier plan (START)
     */
    var onAppForegrounded: (() -> Unit)? = null

    /**
     * Registering here means the tracker must be built on the main thread and cleanup called once.
     * Screen on/off broadcasts only reach receivers registered at runtime like this.
     */
    init {
        // Enregistrer les listeners
        val filterOff = IntentFilter(Intent.ACTION_SCREEN_OFF)
        val filterOn = IntentFilter(Intent.ACTION_SCREEN_ON)

        context.registerReceiver(this, filterOff)
        context.registerReceiver(this, filterOn)

        // Écouter les changements de lifecycle de l'application
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onReceive(ctx: Context?, intent: Intent?) {
        when (intent?.action) {
            Intent.ACTION_SCREEN_OFF -> {
                isScreenOff = true
            }
            Intent.ACTION_SCREEN_ON -> {
                isScreenOff = false
            }
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        // L'application vient de passer en background
        onAppBackgrounded?.invoke()
    }

    /**
     * Callbacks set after construction miss the START that addObserver replays during init.
     */
    override fun onStart(owner: LifecycleOwner) {
        // L'application revient au premier plan
        onAppForegrounded?.invoke()
    }

    /**
     * Nettoyer les ressources quand vous n'en avez plus besoin
     */
    fun cleanup() {
        // One call unregisters both filters. Calling cleanup a second time would throw.
        context.unregisterReceiver(this)
        ProcessLifecycleOwner.get().lifecycle.removeObserver(this)
    }
}

/*
 * Dims the activity window and reports a pseudo-sleep state once the user has been inactive and
 * the phone has been still long enough, checked by a once-per-second loop started at construction.
 * User interaction, app foregrounding, or movement after at least 30 s of stillness while asleep
 * restore the saved brightness. After four hours of pseudo-sleep the keep-screen-on flag is
 * cleared so the system may switch the screen off, and entry stays blocked until the next
 * interaction. Changes go out through isInPseudoSleep and onSleepStateChanged, and the composable
 * below covers the screen in black while sleeping and reports taps.
 */
package fr.talbetra.qinqo.ui.interactivite

import android.view.WindowManager
import androidx.activity.ComponentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.changedToDown
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

// detecte la non utilisation de l'appli et la pose du telephone : les seules infos qui font detecter la veille
class VeilleInstantannee(
    private val activity: ComponentActivity,
    private val poseDetector: TelPoseDetector,
    private val scope: CoroutineScope,
    private val onSleepStateChanged: (Boolean) -> Unit
) {
    /**
     * Pending four-hour handover; replaced on each entry, cancelled on exit and in cleanup.
     */
    private var forcedSystemSleepJob: Job? = null

    /**
     * Read on every tick by isImmobileLongEnough to pick documentImmobilityDelaySeconds instead of
     * immobilityDelaySeconds.
     */
    var longReadingScreenActive: Boolean = false

    /**
     * The field is assigned before the side effects so exitPseudoSleep sees the new value. When
     * disabled it restores brightness but does not re-add keep-screen-on. When enabled it restarts
     * the inactivity clock so sleep cannot begin on the next tick.
     */
    var quickSleepEnabled: Boolean = true
        set(value) {
            field = value
            if (value) {
                handoverToSystem = false
                enableKeepScreenOn()
                markUserInteraction()
            } else {
                handoverToSystem = false
                exitPseudoSleep("quickSleepDisabled")
                disableKeepScreenOn()
            }
        }

    var inactivityDelaySeconds: Int = 50
        set(value) {
            // Clamped to 10..1200 seconds; e.g. 5 becomes 10 and 3000 becomes 1200.
            field = value.coerceIn(10, 20 * 60) // 10s min, 20min max
        }

    var immobilityDelaySeconds: Int = 50
        set(value) {
            field = value.coerceIn(10, 20 * 60) // 10s min, 20min max
        }

    var documentImmobilityDelaySeconds: Int = 180
        set(value) {
            field = value.coerceIn(10, 20 * 60)
        }

    private val _isInPseudoSleep = MutableStateFlow(false)
    val isInPseudoSleep: StateFlow<Boolean> = _isInPseudoSleep
    /**
     * Holds the window brightness captured on entry and written back on exit; -1f is the window's
     * "no override" value.
     */
    private var savedBrightness: Float = -1f
    private var lastUserInteractionAt = System.currentTimeMillis()
    /**
     * Start of the current still period counted toward entry; null when moving, after interaction,
     * or while entry is blocked.
     */
    private var stillSinceForEntry: Long? = null
    /**
     * Start of the current still period during pseudo-sleep, used for the 30-second movement rule.
     */
    private var stillSinceInSleep: Long? = null
    /**
     * Set only by the four-hour timer; while true, entry and both stillness trackers are suspended
     * until interaction or foregrounding clears it.
     */
    private var handoverToSystem: Boolean = false

    init {
        // Runs until the scope is cancelled, since cleanup stops only the handover job. Stillness
        // is updated before evaluation so each tick decides on fresh timestamps.
        scope.launch {
            while (isActive) {
                val isStill = poseDetector.isStill.value
                handleStillnessForEntry(isStill)
                handleStillnessInSleep(isStill)
                evaluateSleepEntry()
                delay(1000L)
            }
        }
    }

    /**
     * Both branches lead to the same exit; the first only also clears the handover flag.
     */
    fun onUserInteraction() {
        if (!quickSleepEnabled) return
        markUserInteraction()
        if (handoverToSystem) {
            handoverToSystem = false
            if (_isInPseudoSleep.value) {
                exitPseudoSleep("userInteractionDuringHandover")
                return
            }
        }
        if (_isInPseudoSleep.value) {
            exitPseudoSleep("userInteraction")
            return
        }
    }

    fun onAppForegrounded() {
        if (!quickSleepEnabled) return
        enableKeepScreenOn()
        // Clears the handover before onUserInteraction, which also restarts the inactivity clock.
        if (handoverToSystem && _isInPseudoSleep.value) {
            handoverToSystem = false
            exitPseudoSleep("afterSystemLock")
        }
        onUserInteraction()
    }

    fun onAppBackgrounded() {
    }

    fun cleanup() {
        forcedSystemSleepJob?.cancel()
    }

    private fun markUserInteraction() {
        lastUserInteractionAt = System.currentTimeMillis()
        // L'utilisateur a interagi, donc pas immobile
        stillSinceForEntry = null
    }

    private fun isInactiveLongEnough(now: Long = System.currentTimeMillis()): Boolean {
        // Threshold in ms, e.g. 50 s gives 50,000.
        val threshold = inactivityDelaySeconds.coerceAtLeast(10) * 1000L
        return now - lastUserInteractionAt >= threshold
    }

    private fun isImmobileLongEnough(now: Long = System.currentTimeMillis()): Boolean {
        val start = stillSinceForEntry ?: return false
        val delaySeconds = if (longReadingScreenActive) documentImmobilityDelaySeconds else immobilityDelaySeconds
        val threshold = delaySeconds.coerceAtLeast(10) * 1000L
        return now - start >= threshold
    }

    private fun evaluateSleepEntry() {
        if (!quickSleepEnabled || _isInPseudoSleep.value || handoverToSystem) return
        val now = System.currentTimeMillis()
        val inactive = isInactiveLongEnough(now)
        val immobile = isImmobileLongEnough(now)
        // Both clocks must expire. With the 50 s defaults, a last touch at t=0 and stillness from
        // t=20 s, immobility completes at t=70 s, so entry happens on the tick at about 70 s.
        if (inactive && immobile) {
            enterPseudoSleep()
        }
    }

    private fun enterPseudoSleep() {
        // Guard keeps savedBrightness from being overwritten by the dimmed value.
        if (_isInPseudoSleep.value) return
        setPseudoSleep(true, "enterPseudoSleep")

        // Assombrir l'écran via le contrôle standard de luminosité
        val params = activity.window.attributes
        savedBrightness = params.screenBrightness
        // Brightness is a 0..1 fraction of full, so the screen stays on but nearly dark.
        params.screenBrightness = 0.01f
        activity.window.attributes = params

        enableKeepScreenOn()

        // Après 4 h, laisser l'écran s'éteindre normalement
        forcedSystemSleepJob?.cancel()
        forcedSystemSleepJob = scope.launch {
            // 4 h = 14,400,000 ms; the job is cancelled if the sleep ends earlier.
            delay(4 * 60 * 60 * 1000L)
            if (quickSleepEnabled && _isInPseudoSleep.value) {
                startSystemHandover()
            }
        }
    }

    private fun setPseudoSleep(active: Boolean, reason: String) {
        _isInPseudoSleep.value = active
        onSleepStateChanged(active)
    }

    private fun startSystemHandover() {
        handoverToSystem = true
        disableKeepScreenOn()
    }

    private fun exitPseudoSleep(reason: String) {
        if (!_isInPseudoSleep.value) return
        setPseudoSleep(false, reason)
        stillSinceInSleep = null
        stillSinceForEntry = null
        // Resets the inactivity clock, so a new pseudo-sleep needs the full delay again.
        markUserInteraction()

        // Restaurer la luminosité de l'écran à son état d'avant la veille
        val params = activity.window.attributes
        // Writes back whatever was captured on entry, including -1f.
        params.screenBrightness = savedBrightness
        activity.window.attributes = params

        // Annuler le passage programmé à la veille système
        forcedSystemSleepJob?.cancel()
        forcedSystemSleepJob = null

        // Garder l'écran allumé tant que la veille rapide est active
        if (quickSleepEnabled) {
            enableKeepScreenOn()
        }
    }

    private fun handleStillnessInSleep(isStill: Boolean) {
        if (!_isInPseudoSleep.value) {
            stillSinceInSleep = null
            return
        }

        if (handoverToSystem) {
            stillSinceInSleep = null
            return
        }

        val now = System.currentTimeMillis()
        val start = stillSinceInSleep
        if (isStill) {
            if (start == null) stillSinceInSleep = now
            return
        }
        // Only a still period of at least 30 s ends the sleep. Still from t=100 s and moving at
        // t=140 s exits, while moving at t=120 s keeps sleeping and only resets the timer.
        if (start != null && now - start >= 30_000L) exitPseudoSleep("movementAfter30sStillE")
        stillSinceInSleep = null
    }

    private fun handleStillnessForEntry(isStill: Boolean) {
        if (!quickSleepEnabled || _isInPseudoSleep.value || handoverToSystem) {
            stillSinceForEntry = null
            return
        }

        val now = System.currentTimeMillis()
        if (isStill) {
            // Keeps the first still timestamp, so the period is measured from when stillness
            // began.
            if (stillSinceForEntry == null) stillSinceForEntry = now
            return
        }
        stillSinceForEntry = null
    }

    private fun enableKeepScreenOn() {
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    private fun disableKeepScreenOn() {
        activity.window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}

/**
 * Voile d'ecran « pseudo‑veille ». Une [Dialog] plein ecran, non dismissable
 * (ni retour systeme, ni clic exterieur), au fond noir, qui appelle `onUserInteraction`
 * a chaque appui. Rien n'est compose tant que `isSleeping` est faux.
 */
@Composable
fun EcranNoirPseudoVeille(
    isSleeping: Boolean,
    onUserInteraction: () -> Unit
) {
    // Leaving composition removes the dialog, so the overlay follows isSleeping directly.
    if (!isSleeping) return
    Dialog(
        onDismissRequest = onUserInteraction,
        properties = DialogProperties(usePlatformDefaultWidth = false, dismissOnBackPress = false, dismissOnClickOutside = false)
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black)
                .pointerInput(Unit) {
                    // Appelle `onUserInteraction` sur l'appui initial seulement (pas pendant un glissement).
                    awaitPointerEventScope {
                        while (true) {
                            val ev = awaitPointerEvent()
                            // Only a press triggers the callback, not moves or releases, so one
                            // tap calls it once.
                            if (ev.changes.any { it.changedToDown() }) onUserInteraction()
                        }
                    }
                }
        )
    }
}

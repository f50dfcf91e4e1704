/*
 * Runs the main activity under Robolectric to check three things: the jukebox ambiance for a
 * context, the choice of narration voice, and the pseudo-sleep brought on by stillness. The
 * appareil watcher prepares the device before compose launches the activity. For every test it
 * adds gravity, linear acceleration and gyroscope sensors; only for tests whose names start with
 * "narration" does it add a TTS check activity and two French voices. Sensor readings are pushed
 * through the shadow SensorManager, and the main looper is advanced by hand so timed checks get to
 * run.
 */
package fr.talbetra.qinqo

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.os.SystemClock
import android.speech.tts.TextToSpeech
import android.speech.tts.Voice
import android.view.MotionEvent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import fr.talbetra.qinqo.audio.SpeechManager
import fr.talbetra.qinqo.ui.son.Musique
import fr.talbetra.qinqo.ui.son.ambianceChamps
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.SensorEventBuilder
import java.time.Duration
import java.util.Locale

/** Music, narration, pseudo-sleep. */
@RunWith(RobolectricTestRunner::class)
class AppliMediaTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    /** The device's part before the activity starts: a TTS engine with two voices, motion sensors. */
    private val appareil = object : TestWatcher() {
        override fun starting(description: Description) {
            val app = ApplicationProvider.getApplicationContext<Context>()
            if (description.methodName.startsWith("narration")) {
                // Registering an activity for ACTION_CHECK_TTS_DATA makes the voice-data check
                // intent resolvable.
                shadowOf(app.packageManager).addResolveInfoForIntent(
                    Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA),
                    ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "tts"; name = "tts.Check" } }
                )
                // The two voices differ only in name, the network flag and the network synthesis
                // feature, so the voice picker has to choose on those.
                ShadowTextToSpeech.addVoice(Voice("fr-local", Locale.FRENCH, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, false, emptySet()))
                ShadowTextToSpeech.addVoice(Voice("fr-reseau", Locale.FRENCH, Voice.QUALITY_HIGH, Voice.LATENCY_LOW, true,
                    setOf(TextToSpeech.Engine.KEY_FEATURE_NETWORK_SYNTHESIS)))
            }
            val sm = app.getSystemService(SensorManager::class.java)
            // The same three sensor types are the ones envoyer later feeds.
            for (type in listOf(Sensor.TYPE_GRAVITY, Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_GYROSCOPE)) {
                shadowOf(sm).addSensor(ShadowSensor.newInstance(type))
            }
        }
    }

    /**
     * Hote.Regle wraps the device setup, which wraps compose, so sensors and voices exist before
     * the activity asks for them.
     */
    @get:Rule
    val regles: RuleChain = RuleChain.outerRule(Hote.Regle()).around(appareil).around(compose)

    private val vm get() = compose.activity.viewModel

    @Test
    fun musiqueDuContexte() {
        // The context change needs a loaded player state, so it waits for one first.
        compose.waitUntil(10_000) { vm.etatJoueur.value != null }
        changerContexte(ContexteQinqo.CHAMPS, vm)
        compose.waitUntil(10_000) { vm.etatJoueur.value?.etatsScenario?.get("is_ambiance_deja_rencontree_CHAMPS") == "true" }
        compose.attendreEtat("contexte", "CHAMPS")
        // Compares sets of resources, so order and duplicates do not matter, and names in
        // ambianceChamps with no Musique entry are dropped by mapNotNull.
        assertEquals(ambianceChamps.mapNotNull { Musique.get(it)?.ressource }.toSet(), vm.jukebox.getAmbianceActuelle().map { it.ressource }.toSet())
    }

    @Test
    fun narrationParSynthese() {
        compose.waitUntil(10_000) { ShadowTextToSpeech.getLastTextToSpeechInstance() != null }
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
        // The init callback is invoked by hand on the UI thread, with SUCCESS.
        compose.runOnUiThread { tts.onInitListener.onInit(TextToSpeech.SUCCESS) }
        // An unknown name resolves to the network voice, while an exact name returns that voice.
        compose.waitUntil(5_000) { SpeechManager.getVoixLaPlusProche("inconnue")?.name == "fr-reseau" }
        assertEquals("fr-local", SpeechManager.getVoixLaPlusProche("fr-local")?.name)
        compose.runOnUiThread { SpeechManager.speakImmediate("Bienvenue à Qinqo", SpeechManager.getVoixLaPlusProche("inconnue")) }
        // Speech is checked through lastSynthesizeToFileText, so speakImmediate reaches the engine
        // by synthesizing to a file.
        assertEquals("Bienvenue à Qinqo", tts.lastSynthesizeToFileText)
        // While the keyboard dictates, nothing is spoken.
        SpeechManager.setImeVoiceActive(true)
        compose.runOnUiThread { SpeechManager.speakImmediate("Pas maintenant", SpeechManager.getVoixLaPlusProche("inconnue")) }
        // SpeechManager is called statically, so the flag is set back before the assert to leave
        // speech enabled afterwards.
        SpeechManager.setImeVoiceActive(false)
        assertEquals("Bienvenue à Qinqo", tts.lastSynthesizeToFileText)
    }

    @Test
    fun pseudoVeilleImmobileEtInactif() {
        // runCatching turns a read of veilleManager that throws into a retry until it succeeds.
        compose.waitUntil(10_000) { runCatching { compose.activity.veilleManager }.isSuccess }
        vm.setImmobilityDelaySeconds(10)
        compose.waitUntil(5_000) { vm.etatJoueur.value?.immobilityDelaySeconds == 10 }
        val sm = compose.activity.getSystemService(SensorManager::class.java)
        // Each event comes from a fresh shadow sensor of the given type, with the values given and
        // a timestamp of now.
        fun envoyer(type: Int, vararg v: Float) = shadowOf(sm).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type)).setValues(v).setTimestamp(SystemClock.elapsedRealtimeNanos()).build()
        )
        // Gravity along z with zero acceleration and zero rotation make the phone still, yet
        // pseudo-sleep is not on at once.
        envoyer(Sensor.TYPE_GRAVITY, 0f, 0f, 9.81f)
        envoyer(Sensor.TYPE_LINEAR_ACCELERATION, 0f, 0f, 0f)
        envoyer(Sensor.TYPE_GYROSCOPE, 0f, 0f, 0f)
        assertTrue(compose.activity.telPoseDetector.isStill.value)
        assertFalse(vm.isPseudoSleep.value)
        // The delays are measured on the wall clock (10 s at least), checked every second.
        val fin = System.currentTimeMillis() + 15_000
        // Each pass moves the main looper 500 ms and the wall clock about 250 ms, so both clocks
        // advance; the loop stops after 15 s of real time.
        while (!vm.isPseudoSleep.value && System.currentTimeMillis() < fin) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            Thread.sleep(250)
        }
        assertTrue(vm.isPseudoSleep.value)
        // A touch wakes the screen.
        compose.runOnUiThread {
            // A down and an up 10 ms apart at the same point make one tap.
            val t = SystemClock.uptimeMillis()
            compose.activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
            compose.activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 10f, 10f, 0))
        }
        compose.waitUntil(5_000) { !vm.isPseudoSleep.value }
    }

}

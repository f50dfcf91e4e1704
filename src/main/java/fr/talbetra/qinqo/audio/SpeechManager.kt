/*
 * Turns French text into speech through the platform TextToSpeech engine and hands finished
 * utterances back to callers through an onDone callback that receives the voice, pitch and rate
 * used. initialize must run first: it checks that a TTS engine is installed, borrows the shared
 * narration MediaPlayer from the view model and starts the engine, whose onInit callback loads the
 * voice list and drains requests queued before the engine was ready. Each utterance gets a
 * nanoTime id whose SpeechMeta entry in metaMap is read and removed by the progress listener.
 * Immediate requests are synthesized to a WAV file and played on the MediaPlayer after a volume
 * fade. The stop and interrupt methods clear the queue and metaMap, so pending callbacks are
 * dropped.
 */
package fr.talbetra.qinqo.audio

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.speech.tts.Voice
import android.util.Log
import android.widget.Toast
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import java.io.File
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object SpeechManager : TextToSpeech.OnInitListener {
    /**
     * Not owned here: it is the player stored in the view model's jukebox, shared with whatever
     * else uses that field.
     */
    private var narrationPlayer: MediaPlayer? = null
    /**
     * Kept in 0..1; sent to the engine as the utterance volume, applied to the player, and used as
     * the starting level of every fade.
     */
    @Volatile private var defaultSpeechVolume: Float = 1.0f
    // --- Internal state ---
    private lateinit var tts: TextToSpeech                     // Moteur TextToSpeech
    @Volatile private var isReady = false                      // True une fois TTS initialisé
    @Volatile private var isAvailable = false                  // False si TTS non disponible
    /**
     * Only filled while isReady is false, and drained once in onInit after the voice list loads.
     */
    private val queue = ConcurrentLinkedQueue<QueuedRequest>() // File des requêtes en attente
    /**
     * An entry exists from the moment an utterance is launched until onDone or onError removes it;
     * clearing the map makes the listener return early, so no callback fires.
     */
    private val metaMap = ConcurrentHashMap<String, SpeechMeta>() // Métadonnées des utterances en cours
    /**
     * The queue drain runs on the main thread, and only the voice lookup moves to IO.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate) // Scope coroutines
    private lateinit var cacheDir: File                        // Répertoire de cache pour wav (audio imédiat)

    @Volatile private var imeVoiceActive = false   // input vocal en cours → pas d'audio

    // --- Audio config ---
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Clamps before storing, so 1.5 becomes 1.0 and -0.2 becomes 0; queued TTS utterances pick the
     * new value up only when they are next launched, while the player changes at once.
     */
    fun setVolume(volume: Float) {
        defaultSpeechVolume = volume.coerceIn(0f, 1f)
        narrationPlayer?.setVolume(defaultSpeechVolume, defaultSpeechVolume)
    }

    // réutilisé aux deux endroits où utter est lancé
    private fun speechVolumeParams() = Bundle().apply {
        // A new Bundle is built on every call, so each speak sends the volume current at that
        // moment.
        putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, defaultSpeechVolume)
    }

    // --- Initialisation ---
    fun initialize(context: Context, viewModel: QinqoViewModel, initialVolume: Float = 1.0f) {
        // Assigned before the availability check, so cacheDir is set even when TTS turns out to be
        // missing.
        cacheDir = context.applicationContext.cacheDir // Stocke répertoire de cache global

        // Vérifie si TTS disponible sur le système
        val checkIntent = Intent(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA)
        // An empty result means no installed activity handles the TTS data check, which is treated
        // as no engine; isAvailable stays false and every speak method returns without doing
        // anything.
        val resolveInfoList = context.packageManager.queryIntentActivities(
            checkIntent,
            PackageManager.MATCH_DEFAULT_ONLY
        )
        val ttsAvailable = resolveInfoList.isNotEmpty()
        if (!ttsAvailable) {
            isAvailable = false
            Toast.makeText(
                context,
                "Un sortilège puissant semble bloquer la narration audio.\n" +
                        "Pensez à installer le TextToSpeech.",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        // Stocke le MediaPlayer via ton ViewModel
        if (viewModel.jukebox.narrationPlayer == null) {
            // Created only once and reused afterwards; the accessibility usage and speech content
            // type mark its output as spoken assistance rather than media.
            viewModel.jukebox.narrationPlayer = MediaPlayer().apply {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ASSISTANCE_ACCESSIBILITY)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                        .build()
                )
            }
        }

        narrationPlayer = viewModel.jukebox.narrationPlayer

        // Initialisation TTS
        defaultSpeechVolume = initialVolume.coerceIn(0f, 1f)
        // The player volume is set here, before the engine exists, so an immediate utterance
        // played later starts at this level.
        narrationPlayer?.setVolume(defaultSpeechVolume, defaultSpeechVolume)
        isAvailable = true
        // isAvailable is set first because onInit ignores the callback when it is false.
        tts = TextToSpeech(context.applicationContext, this)
    }

    private val utterListener = object : UtteranceProgressListener() {
        override fun onStart(utteranceId: String) {
        }
        // Runs for both speak and synthesizeToFile ids; the meta removal also guards against a
        // second call for the same id.
        override fun onDone(utteranceId: String) {
            // Récupère les métadonnées associées à l'utterance
            val meta = metaMap.remove(utteranceId) ?: return // Sort si pas de métadonnées

            // For immediate requests the engine has only written the WAV file, so playback still
            // has to happen on the player.
            if (meta.isImmediate) {
                val wavFile = File(cacheDir, "speech_${utteranceId}.wav")
                if (wavFile.exists()) {
                    // The current narration is faded out, then the player is reset and loaded with
                    // the file; if the file or the player is missing, onDone is not invoked for
                    // this utterance.
                    narrationPlayer?.let { player ->
                        fadeDown(player, onComplete = {
                            player.reset()
                            player.setDataSource(wavFile.absolutePath)
                            player.prepare()
                            player.setVolume(defaultSpeechVolume, defaultSpeechVolume)
                            player.start()
                            player.setOnCompletionListener {
                                wavFile.delete()
                                meta.onDone?.invoke(meta.voice, meta.pitch, meta.rate)
                            }
                        })
                        // Returns so the final else branch is not reached; onDone waits for the
                        // player to finish and the WAV file is deleted.
                        return
                    }
                }
            } else {
                // Callback normal si pas immédiat
                meta.onDone?.invoke(meta.voice, meta.pitch, meta.rate)
            }
        }
        override fun onError(utteranceId: String) {
            Log.e("SpeechManager", "Erreur TTS sur $utteranceId")
            // The partial WAV file is removed, and onDone still fires so callers that chain
            // narration move on after a failure.
            File(cacheDir, "speech_${utteranceId}.wav").delete()
            metaMap.remove(utteranceId)?.let { it.onDone?.invoke(it.voice, it.pitch, it.rate) }
        }
    }

    /**
     * Also reached after shutdown has cleared isAvailable, in which case the engine result is
     * ignored.
     */
    override fun onInit(status: Int) {
        // Si TTS non disponible, on ne fait rien
        if (!isAvailable) return

        // Vérifie le statut de l'initialisation TTS
        if (status == TextToSpeech.SUCCESS) {
            // Définit la langue du TTS sur le français
            tts.language = Locale.FRENCH
            isReady = true // TTS prêt

            // Définit le listener pour recevoir les callbacks sur les utterances
            tts.setOnUtteranceProgressListener(utterListener)

            // Charge la liste des voix disponibles en coroutine
            scope.launch {
                // Loads the voices off the main thread and caches them for getVoixLaPlusProche;
                // any exception yields an empty set.
                cachedVoices = withContext(Dispatchers.IO) {
                    try { tts.voices ?: emptySet() } catch (_: Throwable) { emptySet() }
                }
                // Traite la file d'attente des requêtes en attente
                while (true) {
                    // The whole queue is emptied in one pass, and each request is sent with
                    // QUEUE_ADD so they play in arrival order.
                    val req = queue.poll() ?: break         // Sort si file vide
                    // Requests with a null voice are skipped, and draining goes on with the
                    // requests behind them.
                    val voice = req.voice ?: continue       // Ignore les requêtes sans voix
                    // The id doubles as the metaMap key and the engine's utterance id, which is
                    // how onDone finds these settings.
                    val utteranceId = System.nanoTime().toString()
                    metaMap[utteranceId] = SpeechMeta(
                        voice = voice,
                        pitch = req.pitch,
                        rate = req.rate,
                        onDone = req.onDone,
                        isImmediate = false
                    )
                    // Voice, pitch and rate are engine-wide settings, so each request sets them
                    // again right before its own speak.
                    tts.voice = voice                       // Applique la voix
                    tts.setPitch(req.pitch)                 // Applique le pitch
                    tts.setSpeechRate(req.rate)             // Applique la vitesse
                    tts.speak(                              // Lance la synthèse
                        req.text,
                        TextToSpeech.QUEUE_ADD,
                        speechVolumeParams(),
                        utteranceId
                    )
                }
            }
        } else {
            Log.e("SpeechManager", "Échec init TTS")        // Log en cas d'échec
        }
    }

    /**
     * Turning it on stops current narration at once and makes later speak calls return early until
     * it is turned off.
     */
    fun setImeVoiceActive(active: Boolean) {
        imeVoiceActive = active
        if (active) {
            // Coupe la narration en cours
            interruptNarration()
        }
    }

    private fun canPlayAudio(): Boolean = !imeVoiceActive

    fun isImeVoiceActive(): Boolean = imeVoiceActive

    /**
     * Before the engine is ready the request is queued, even with a null voice; once ready, a null
     * voice calls onDone at once with a null voice and nothing is spoken.
     */
    fun speakQueued(
        text: String,
        voice: Voice?,
        pitch: Float = 1f,
        rate: Float = 1f,
        onDone: ((Voice?, Float, Float) -> Unit)? = null
    ) {
        // Returns without invoking onDone, so a caller waiting on the callback gets nothing when
        // TTS is missing or voice input is active.
        if (!isAvailable) return
        if (!canPlayAudio()) return

        val req = QueuedRequest(text, voice, pitch, rate, onDone)
        if (!isReady) {
            queue.add(req)
            return
        }
        if (voice == null) {
            onDone?.invoke(null, pitch, rate)
            return
        }
        // The metadata is stored before speak so the listener can find it even if the utterance
        // ends immediately.
        val utteranceId = System.nanoTime().toString()
        metaMap[utteranceId] = SpeechMeta(
            voice = req.voice,
            pitch = req.pitch,
            rate = req.rate,
            onDone = req.onDone,
            isImmediate = false
        )
        voice?.let {
            tts.voice = it
            tts.setPitch(pitch)
            tts.setSpeechRate(rate)
            tts.speak(text, TextToSpeech.QUEUE_ADD, speechVolumeParams(), utteranceId)
        }
    }

    /**
     * Instead of speaking directly, the text is written to a WAV file in the cache directory, and
     * the listener plays it on the narration player, fading out whatever was playing.
     */
    fun speakImmediate(
        text: String,
        voice: Voice?,
        pitch: Float = 1f,
        rate: Float = 1f,
        onDone: ((Voice?, Float, Float) -> Unit)? = null
    ) {
        if (!isAvailable) return
        if (!canPlayAudio()) return
        // Unlike speakQueued, a call made before the engine is ready is dropped and not queued.
        if (!isReady) {
            Log.w("SpeechManager", "TTS pas prêt → speakImmediate() ignoré")
            return
        }
        // With a null voice nothing happens and onDone is never called.
        voice?.let {
            tts.voice = it
            tts.setPitch(pitch)
            tts.setSpeechRate(rate)

            val utteranceId = System.nanoTime().toString()
            val wavFile = File(cacheDir, "speech_${utteranceId}.wav")
            metaMap[utteranceId] = SpeechMeta(
                voice = voice,
                pitch = pitch,
                rate = rate,
                onDone = onDone,
                isImmediate = true
            )
            val params = Bundle().apply {
                putString(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId)
                // Asks the engine to allow network synthesis for this file.
                putString(TextToSpeech.Engine.KEY_FEATURE_NETWORK_SYNTHESIS, "true")
            }
            // The volume bundle is not passed here; loudness is applied on the player when the
            // file is played.
            tts.synthesizeToFile(text, params, wavFile, utteranceId)
        }
    }

    // --- Sélection intelligente de voix ---
    private enum class Gender { MALE, FEMALE }

    /**
     * Null until onInit finishes loading; written on the main thread after the IO read and read
     * from any caller.
     */
    @Volatile
    internal var cachedVoices: Set<Voice>? = null

    /**
     * Maps known engine voice names to a gender, so a requested name that is not installed can be
     * replaced by another voice of the same gender.
     */
    private val genderMap = mapOf(
        "fr-fr-x-fra-local"      to Gender.FEMALE,
        "fr-fr-x-frb-local"      to Gender.MALE,
        "fr-fr-x-frc-local"      to Gender.FEMALE,
        "fr-fr-x-frd-local"      to Gender.MALE,

        "fr-fr-x-fra-network"    to Gender.FEMALE,
        "fr-fr-x-frb-network"    to Gender.MALE,
        "fr-fr-x-frc-network"    to Gender.FEMALE,
        "fr-fr-x-frd-network"    to Gender.MALE,

        "fr-fr-x-vlf-local"      to Gender.FEMALE,
        "fr-fr-x-vlf-network"    to Gender.FEMALE,

        "fr-ca-x-caa-local"      to Gender.FEMALE,
        "fr-ca-x-cab-local"      to Gender.MALE,
        "fr-ca-x-cac-local"      to Gender.FEMALE,
        "fr-ca-x-cad-local"      to Gender.MALE,

        "fr-ca-x-caa-network"    to Gender.FEMALE,
        "fr-ca-x-cab-network"    to Gender.MALE,
        "fr-ca-x-cac-network"    to Gender.FEMALE,
        "fr-ca-x-cad-network"    to Gender.MALE,

        "fr-FR-language"         to Gender.FEMALE,

        "fra-FRA-Alice"          to Gender.FEMALE,
        "fra-FRA-Antoine"        to Gender.MALE,
        "fra-FRA-Claire"         to Gender.FEMALE,
        "fra-FRA-Julie"          to Gender.FEMALE,
        "fra-FRA-Manon"          to Gender.FEMALE,
        "fra-FRA-Margaux"        to Gender.FEMALE,
        "fra-FRA-Elise"          to Gender.FEMALE,
        "fra-FRA-Valentin"       to Gender.MALE,
        "fra-CAN-Louise"         to Gender.FEMALE,
        "fra-FRA-celine"         to Gender.FEMALE,
        "fra-FRA-mathieu"        to Gender.MALE,

        "fr-FR"                  to Gender.FEMALE,

        "Aurelie"                to Gender.FEMALE,
        "Luc"                    to Gender.MALE,
        "Chantal"                to Gender.FEMALE,
        "Nicolas"                to Gender.MALE,
        "Laurent"                to Gender.MALE,
        "Suzanne"                to Gender.FEMALE
    )

    /**
     * Tries, in order: the exact name, a network voice of the same mapped gender, a local voice of
     * that gender, any French network voice, any French local voice, then the engine default. For
     * example, with "fr-fr-x-frb-local" missing, its MALE entry lets an installed
     * "fr-fr-x-frd-network" be returned.
     */
    fun getVoixLaPlusProche(desiredName: String): Voice? {
        if (!isAvailable) return null

        // Falls back to asking the engine directly when the cache is not loaded yet, and to the
        // default voice if the engine has no list either.
        val voices = cachedVoices ?: tts.voices ?: return tts.defaultVoice

        voices.find { it.name == desiredName }?.let { return it }

        // Null for names not in the map, which skips both gender passes.
        val desiredGender = genderMap[desiredName]

        if (desiredGender != null) {
            val network = voices.filter {
                it.features?.contains(TextToSpeech.Engine.KEY_FEATURE_NETWORK_SYNTHESIS) == true
                        && genderMap[it.name] == desiredGender
            }
            // Which voice of several matches is returned depends on the iteration order of the
            // voice set.
            if (network.isNotEmpty()) return network.first()

            val local = voices.filter {
                it.features?.contains(TextToSpeech.Engine.KEY_FEATURE_NETWORK_SYNTHESIS) != true
                        && genderMap[it.name] == desiredGender
            }
            if (local.isNotEmpty()) return local.first()
        }

        // Only the language code is checked, so French voices of any country qualify.
        voices.find {
            it.features?.contains(TextToSpeech.Engine.KEY_FEATURE_NETWORK_SYNTHESIS) == true
                    && it.locale.language == "fr"
        }?.let { return it }

        voices.find {
            it.features?.contains(TextToSpeech.Engine.KEY_FEATURE_NETWORK_SYNTHESIS) != true
                    && it.locale.language == "fr"
        }?.let { return it }

        return tts.defaultVoice
    }

    // --- Modèle interne ---
    internal data class QueuedRequest(
        val text: String,
        val voice: Voice?,
        val pitch: Float,
        val rate: Float,
        val onDone: ((Voice?, Float, Float) -> Unit)?
    )

    /**
     * Holds what the listener needs once an utterance ends; isImmediate decides whether playback
     * still has to go through the player.
     */
    private data class SpeechMeta(
        val voice: Voice?,
        val pitch: Float,
        val rate: Float,
        val onDone: ((Voice?, Float, Float) -> Unit)?,
        val isImmediate: Boolean
    )

    // --- Contrôle global ---
    fun stopAll() {
        /**
         * Clearing both stops queued requests from being sent and keeps their callbacks from
         * firing.
         */
        queue.clear()
        metaMap.clear()
        if (::tts.isInitialized) tts.stop()
        /**
         * The player is paused but keeps its position, and its volume is restored after the fade
         * so the next playback is not silent.
         */
        narrationPlayer?.let { mp ->
            fadeDown(mp, onComplete = {
                if (mp.isPlaying) mp.pause()
                mp.setVolume(defaultSpeechVolume, defaultSpeechVolume)
            })
        }
    }

    /**
     * Unlike stopAll, rewinds the player to the start and swallows player errors, and only stops
     * the engine when it was set up as available.
     */
    fun interruptNarration() {
        queue.clear()
        metaMap.clear()
        if (isAvailable) {
            try { tts.stop() } catch (_: Throwable) { }
        }

        narrationPlayer?.let { mp ->
            fadeDown(mp, onComplete = {
                try {
                    if (mp.isPlaying) mp.pause()
                    mp.seekTo(0)
                    mp.setVolume(defaultSpeechVolume, defaultSpeechVolume)
                } catch (_: Throwable) { }
            })
        }
    }

    /**
     * With the defaults the delay is 30 ms and eleven steps are posted: i = 10 at 0 ms (full
     * volume) down to i = 0 at 300 ms (volume 0), where onComplete runs.
     */
    private fun fadeDown(player: MediaPlayer, steps: Int = 10, totalMs: Long = 300L, onComplete: () -> Unit) {
        // Integer division, so totalMs not divisible by steps shortens the fade slightly, and
        // steps must not be zero.
        val delay = totalMs / steps
        for (i in steps downTo 0) {
            handler.postDelayed({
                val t = i.toFloat() / steps
                // defaultSpeechVolume is read when each step runs, so a setVolume call during a
                // fade changes the remaining levels.
                val v = defaultSpeechVolume * (t)
                player.setVolume(v, v)
                if (i == 0) onComplete()
            }, (steps - i) * delay)
        }
    }

    /**
     * The flags are cleared first so speak calls return early; only a new initialize creates an
     * engine again.
     */
    fun shutdown() {
        isReady = false
        isAvailable = false
        if (::tts.isInitialized) {
            tts.stop()
            tts.shutdown()
        }
    }
}

/*
 * Drives all game audio: a chain of MediaPlayers for music and place ambiances, a SoundPool for
 * one-shot and repeating sound effects, and audio focus handling. For music,
 * adapterMusiqueAuContexte picks the track list for the current place. changerMusique then chooses
 * a track, and jouerMusique creates its player and crossfades from the old one on a background
 * thread; when a track ends or reaches its declared end, changerMusique runs again. A "suspensive"
 * temporary piece parks the ambiance player in playerSuspendu and later resumes it at the saved
 * position. Shared player state is guarded by musicLock, and the two tokens are incremented so
 * that stale fades, polls and completion callbacks give up.
 */
package fr.talbetra.qinqo.ui.son

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.SoundPool
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.viewModelScope
import fr.talbetra.qinqo.ContexteQinqo
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.audio.SpeechManager
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.getContexteNow
import fr.talbetra.qinqo.getEtatScenarioBooleanNow
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.random.Random
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Gère le moteur de lecture pour la musique, les ambiances, la voix et les bruitages.
 * Centralise la logique AudioFocus.
 */
class Jukebox(private val context: Context) {
    /**
     * Length of every fade and crossfade. With 20 steps it gives 150 ms per step.
     */
    private val FADE_DURATION_MS = 3000L
    /**
     * Gives overlap = 3000 × 0.5 = 1500 ms in fondreTransition, so the incoming track starts
     * halfway through the outgoing fade.
     */
    private val OVERLAP_RATIO = 0.5f

    
    /**
     * The player of the current track. pauseAll, duckAll, setVolumeMusique and resumeIfWanted act
     * on it. It is null while a suspensive piece has parked it in playerSuspendu.
     */
    private var ambiancePlayer: MediaPlayer? = null
    
    /**
     * Plays a SUSPENDRE_ET_REPRENDRE piece over the parked ambiance. resumeIfWanted and playAll
     * prefer it over ambiancePlayer.
     */
    private var playerTemporaireSuspensif: MediaPlayer? = null
    /**
     * The parked ambiance player, paused but not released, so that it can resume where it stopped.
     */
    private var playerSuspendu: MediaPlayer? = null

    /**
     * One-shot override read by the next changerMusique, which resets it to null after choosing.
     */
    private var musiqueTemporaire: Musique? = null
    /**
     * Track of the parked player. It becomes musiqueActuelle again when the parked player resumes.
     */
    private var musiqueSuspendue: Musique? = null

    /**
     * Playback position in milliseconds captured when the ambiance was parked. It is clamped
     * before the seek on resume.
     */
    private var positionMusiqueSuspendueMs: Int = 0

    /**
     * Last place applied. Together with a non-null musiqueActuelle, it makes repeated calls for
     * the same place a no-op.
     */
    private var contexteDambiance: ContexteQinqo = ContexteQinqo.AUCUN

    /**
     * Pool that choisirMusiqueAleatoire draws from. When it is empty, changerMusique rebuilds it
     * from the current place.
     */
    private var ambianceListe: List<Musique> = emptyList()
    // -- Gestion ambiance forcée (override propre) --
    private var ambianceForceeActive: Boolean = false
    /**
     * The four fields below hold the state saved by activerAmbianceForcee.
     * desactiverAmbianceForcee restores that state and then clears them.
     */
    private var ambianceForceeNom: String? = null
    private var ambianceNormaleAvantOverride: List<Musique> = emptyList()
    private var musiqueTemporaireAvantOverride: Musique? = null
    private var contexteAvantOverride: ContexteQinqo? = null

    /**
     * The two most recent picks. The random choice avoids both when the list allows it.
     */
    private var musiqueActuelle: Musique? = null
    private var musiquePrecedente: Musique? = null

    /**
     * Polling coroutine started by demarrerSurveillanceJukebox. A second start is ignored while it
     * is active.
     */
    private var surveillanceJukeboxJob: Job? = null
    /**
     * Main-thread handler for end-of-track polling and for the delayed crossfade back to the
     * parked ambiance.
     */
    internal val handler = Handler(Looper.getMainLooper())

    // Vrai tant que la saisie vocale du clavier est active.
    private fun imeBlocked(): Boolean = SpeechManager.isImeVoiceActive()

    private val audioManager: AudioManager =
        context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    
    /**
     * Set to false only by stopAllForAppExit. After that, resumeIfWanted does nothing.
     */
    private var userWantedPlay: Boolean = true
    private var hasAudioFocus: Boolean = false
    /**
     * The focus request is kept on API 26+ so that abandonAudioFocus can hand back the same
     * object.
     */
    private var focusRequest: AudioFocusRequest? = null

    /**
     * Incremented by every jouerMusique and arreterMusique. Each fade thread, end poll and
     * completion listener captures the value and gives up once it differs. It is volatile because
     * fade threads read it.
     */
    @Volatile internal var musicTransitionToken: Long = 0L
    /**
     * Same role as musicTransitionToken, but for the suspensive flow. musiqueTemporaireSuspensive
     * and arreterMusique increment it.
     */
    private var temporarySuspensiveToken: Long = 0L

    /**
     * Guards the player fields and aliveMusicPlayers. The JVM monitor is reentrant, so
     * changerMusique can call jouerMusique while holding it.
     */
    private val musicLock = Any()
    /**
     * Every music MediaPlayer created and not yet released. jouerMusique, arreterMusique and
     * stopAllForAppExit sweep it to release stray players.
     */
    private val aliveMusicPlayers = mutableSetOf<MediaPlayer>()

    private fun registerMusicPlayer(mp: MediaPlayer) {
        synchronized(musicLock) { aliveMusicPlayers.add(mp) }
    }

    /**
     * Also clears any role field that still points at the released player, so that no field keeps
     * a dead instance.
     */
    private fun unregisterMusicPlayer(mp: MediaPlayer) {
        synchronized(musicLock) {
            aliveMusicPlayers.remove(mp)
            if (ambiancePlayer === mp) ambiancePlayer = null
            if (playerSuspendu === mp) playerSuspendu = null
            if (playerTemporaireSuspensif === mp) playerTemporaireSuspensif = null
        }
    }

    /**
     * Removes the completion listener before stopping, so that stop or release cannot start the
     * next-track chain. Each step swallows its own error, because a player in an error or released
     * state throws IllegalStateException.
     */
    internal fun stopAndReleasePlayer(mp: MediaPlayer?) {
        val player = mp ?: return
        try { player.setOnCompletionListener(null) } catch (_: Throwable) {}
        try { if (player.isPlaying) player.stop() } catch (_: Throwable) {}
        try { player.release() } catch (_: Throwable) {}
        unregisterMusicPlayer(player)
    }

    /**
     * Takes a snapshot under the lock and releases outside it. Releasing also re-enters the lock
     * through unregisterMusicPlayer.
     */
    private fun stopAndReleaseAllPlayersExcept(keep: MediaPlayer? = null) {
        val toStop = synchronized(musicLock) { aliveMusicPlayers.filter { it !== keep } }
        for (mp in toStop) stopAndReleasePlayer(mp)
    }

    // Volume de la musique
    private var currentMusicVolume: Float = 1.0f

    var isAppInForeground: Boolean = true

    /** Met à jour l'état foreground. Quand on quitte, on met en pause les bruits cycliques. */
    fun updateAppInForeground(inForeground: Boolean) {
        // Going to the background pauses the looping sound effects and cancels a pending pipe-flow
        // start, so that it does not fire while hidden.
        isAppInForeground = inForeground
        if (!inForeground) {
            pauseBruitCyclique()
            lancementDiffereEcoulementTuyau?.let {
                sfxHandler.removeCallbacks(it)
                lancementDiffereEcoulementTuyau = null
            }
        }
    }

    private fun canPlaySfx(): Boolean = isAppInForeground && !imeBlocked()

    /**
     * GAIN restores the unducked volume and resumes, unless keyboard voice input is active. LOSS
     * pauses and gives up focus, so that the next requestAudioFocus asks again. LOSS_TRANSIENT
     * only pauses. CAN_DUCK lowers the volume to 20% through duckAll.
     */
    private val focusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> {
                if (!imeBlocked()) {
                    duckAll(false)
                    resumeIfWanted()
                }
            }
            AudioManager.AUDIOFOCUS_LOSS -> { pauseAll(); abandonAudioFocus() }
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> pauseAll()
            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK -> duckAll(true)
        }
    }

    /**
     * Lance une surveillance périodique du jukebox.
     * Si l'application est active depuis plus de 5 secondes et qu'aucune musique ne joue,
     * on adapte la musique au contexte actuel.
     */
    fun demarrerSurveillanceJukebox(viewModel: QinqoViewModel) {
        if (surveillanceJukeboxJob?.isActive == true) return
        // After the 2 s initial delay, the loop checks every 2 s, with elapsed time counted from
        // the start of this job. The checks at about 2 s and 4 s fail the 5000 ms threshold, so
        // the first one that can act comes at about 6 s.
        surveillanceJukeboxJob = viewModel.viewModelScope.launch {
            val demarrageApplication = System.currentTimeMillis()
            val dureeMinimaleAppActive = 5000L // 5 secondes
            val intervalleVerification = 2000L // 2 secondes

            delay(intervalleVerification) // Petit délai initial

            while (true) {
                val tempsEcoule = System.currentTimeMillis() - demarrageApplication
                if (tempsEcoule >= dureeMinimaleAppActive) {
                    // Acts only when no track is chosen at all. For example, this happens when
                    // changerMusique found an empty list.
                    if (musiqueActuelle == null) {
                            adapterMusiqueAuContexte(viewModel)
                    }
                }
                delay(intervalleVerification)
            }
        }
    }

    /**
     * Stoppe la surveillance du jukebox.
     */
    fun arreterSurveillanceJukebox() {
        surveillanceJukeboxJob?.cancel()
        surveillanceJukeboxJob = null
    }

    /**
     * Reads the live scenario flag "is_ambiance_deja_rencontree_<place>". Any value other than
     * true, including null, counts as a first visit.
     */
    fun isPremiereFoisContexte(viewModel: QinqoViewModel, contexte: ContexteQinqo? = null): Boolean {
        val c = contexte ?: getContexteNow(viewModel)
        return getEtatScenarioBooleanNow("is_ambiance_deja_rencontree_$c", viewModel) != true
    }

    /**
     * Version lisant depuis un [EtatJoueur].
     */
    fun isPremiereFoisContexteDepuisEtat(etatJoueur: EtatJoueur?, contexte: ContexteQinqo): Boolean {
        // Reads the flag from a stored player state. Only "true" or "1", in any case, count as
        // already seen; a missing state or key counts as a first visit.
        val valeur = etatJoueur?.etatsScenario?.get("is_ambiance_deja_rencontree_$contexte")?.lowercase()
        return valeur != "true" && valeur != "1"
    }

    fun adapterMusiqueAuContexte(
        viewModel: QinqoViewModel,
        contexte: ContexteQinqo? = null,
        nePasLancerMusiqueRecursion: Boolean = false,
        etatJoueurSource: EtatJoueur? = null
    ) {
        // A forced ambiance locks the music, so place changes are ignored until
        // desactiverAmbianceForcee.
        if (ambianceForceeActive) return
        val ctx = contexte ?: getContexteNow(viewModel)
        // Re-entering the same place while music is chosen leaves the current track alone.
        if (ctx == contexteDambiance && musiqueActuelle != null) return
        contexteDambiance = ctx

        // When a stored player state is passed, it decides the first-visit check instead of the
        // live scenario state.
        val premiereFois = if (etatJoueurSource != null) {
            isPremiereFoisContexteDepuisEtat(etatJoueurSource, ctx)
        } else {
            isPremiereFoisContexte(viewModel, ctx)
        }
        val idsAmbiance: List<String> = when (ctx) {
            ContexteQinqo.CHAMPS -> ambianceChamps
            ContexteQinqo.BUREAUX -> ambianceBureau
            ContexteQinqo.LABRECHE -> ambianceLaBreche
            ContexteQinqo.EGLISE -> ambianceEglise
            ContexteQinqo.OBSERVATOIRE -> ambianceObservatoire
            ContexteQinqo.CITE_SANSLANGAGE -> ambianceCiteSansLangage
            ContexteQinqo.PLAGEEGOUT -> ambiancePlageEgout
            ContexteQinqo.CITE_ENFANTS -> ambianceCiteEnfants
            ContexteQinqo.PRISON -> ambiancePrison
            ContexteQinqo.VILLAGE_COPLI -> ambianceVillageCopli
            ContexteQinqo.VILLAGE_ALCHE -> ambianceVillageAlche
            ContexteQinqo.MINES -> ambianceMinesExterieur
            ContexteQinqo.SOUS_EGLISE -> ambianceSousEglise
            ContexteQinqo.GROTTE -> ambianceGrotte
            ContexteQinqo.CACHE_JUSTIN -> ambianceCacheJustin
            ContexteQinqo.CACHE_FELICIEN -> ambianceCacheFelicien
            ContexteQinqo.TUNNELS_MINES -> ambianceTunnelsMines
            ContexteQinqo.AUTEL_SACRIFICIEL -> ambianceAutelSacrificiel
            ContexteQinqo.AUCUN -> ambianceGeneraliste
        }
        // Ids missing from musiquesReferenciel are dropped.
        remplacerMusiquesAmbiancesParIds(idsAmbiance)

        // A known place only picks a random track from the new list. Because force is false, an
        // ambiance that is already playing carries on.
        if (!premiereFois && !nePasLancerMusiqueRecursion) {
            changerMusique(viewModel, force = false, premiereMusique = false)
            return
        }

        // The flag is written even when nePasLancerMusiqueRecursion suppresses playback below, so
        // such a call also counts as the first encounter.
        changerEtatScenario("is_ambiance_deja_rencontree_$ctx", true, viewModel)

        val idMusiqueSpecifique: String = when (ctx) {
            ContexteQinqo.CHAMPS -> premiereMusiqueChamps
            ContexteQinqo.BUREAUX -> premiereMusiqueBureau
            ContexteQinqo.LABRECHE -> premierMusiqueBreche
            ContexteQinqo.EGLISE -> premiereMusiqueEglise
            ContexteQinqo.OBSERVATOIRE -> premiereMusiqueObservatoire
            ContexteQinqo.CITE_SANSLANGAGE -> premiereMusiqueCiteSansLangage
            ContexteQinqo.PLAGEEGOUT -> premiereMusiquePlageEgout
            ContexteQinqo.CITE_ENFANTS -> premiereMusiqueCiteEnfants
            ContexteQinqo.PRISON -> premiereeMusiquePrison
            ContexteQinqo.VILLAGE_COPLI -> premiereeMusiqueVillageCopli
            ContexteQinqo.VILLAGE_ALCHE -> premiereMusiqueVillageAlche
            ContexteQinqo.MINES -> premiereeMusiqueMinesExterieur
            ContexteQinqo.SOUS_EGLISE -> premierMusiqueSousEglise
            ContexteQinqo.GROTTE -> premiereMusiqueGrotte
            ContexteQinqo.CACHE_JUSTIN -> premiereeMusiqueCacheJustin
            ContexteQinqo.CACHE_FELICIEN -> premiereeMusiqueCacheFelicien
            ContexteQinqo.TUNNELS_MINES -> premiereeMusiqueTunnelsMines
            ContexteQinqo.AUTEL_SACRIFICIEL -> premiereeMusiqueAutelSacrificiel
            ContexteQinqo.AUCUN -> musiqueArriveeApplication
        }

        // changerMusique passes true while it holds musicLock and then chooses the track itself.
        // Starting the opening piece here would recurse into it.
        if (!nePasLancerMusiqueRecursion) {
            musiqueTemporaire(idMusiqueSpecifique, viewModel, jouerImmediatement = true)
        }
    }

    fun getAmbianceActuelle(): List<Musique> = ambianceListe

    /**
     * While keyboard voice input is active, music and looping sound effects are paused and focus
     * is released. When it ends, resumeIfWanted asks for focus again.
     */
    fun onImeVoiceActiveChanged(active: Boolean) {
        SpeechManager.setImeVoiceActive(active)
        if (active) {
            pauseAll()
            abandonAudioFocus()
        } else {
            resumeIfWanted()
        }
    }

    /**
     * Unknown ids are skipped. An all-unknown list leaves ambianceListe empty, which makes the
     * next changerMusique rebuild the list from the place.
     */
    fun remplacerMusiquesAmbiancesParIds(ids: List<String>) {
        val referenciel = musiquesReferenciel
        ambianceListe = ids.mapNotNull { referenciel[it] }
    }

    fun remplacerMusiquesAmbiances(musiques: List<Musique>) {
        ambianceListe = musiques
    }

    /**
     * An id not found in musiquesReferenciel is ignored.
     */
    fun musiqueTemporaire(id: String, viewModel: QinqoViewModel, jouerImmediatement: Boolean = true) {
        val musique = musiquesReferenciel[id] ?: return
        musiqueTemporaire(musique, viewModel, jouerImmediatement)
    }

    /**
     * Suspensive pieces park the ambiance and resume it afterwards. Replacing pieces set the
     * override; with jouerImmediatement false and an ambiance playing, changerMusique returns
     * early and the piece waits until the current track ends and the chain picks it.
     */
    fun musiqueTemporaire(musique: Musique, viewModel: QinqoViewModel, jouerImmediatement: Boolean = true) {
        when (musique.typeTemporaire) {
            TypeMusiqueTemporaire.SUSPENDRE_ET_REPRENDRE -> {
                musiqueTemporaireSuspensive(musique, viewModel)
            }
            TypeMusiqueTemporaire.REMPLACER_ET_REPRENDRE_AMBIANCE -> {
                musiqueTemporaire = musique
                changerMusique(viewModel, force = jouerImmediatement, premiereMusique = false)
            }
        }
    }

    /**
     * Handles two cases: a temporary piece is already playing over a parked ambiance, or the
     * current ambiance must be parked first. Each case takes a new token, so the callbacks and
     * fades of the previous suspensive run give up.
     */
    private fun musiqueTemporaireSuspensive(musique: Musique, viewModel: QinqoViewModel, fondu: Boolean = true) {
        // stopAndReleasePlayer and jouerMusiqueTemporaireSuspensive are called without the lock.
        var activeToken: Long? = null
        var oldTempToStop: MediaPlayer? = null

        // A temporary piece is already playing over a parked ambiance, so only that piece is
        // swapped and the parked player stays parked.
        synchronized(musicLock) {
            if (playerTemporaireSuspensif != null && playerSuspendu != null) {
                temporarySuspensiveToken++
                activeToken = temporarySuspensiveToken
                oldTempToStop = playerTemporaireSuspensif
                playerTemporaireSuspensif = null
            }
        }

        if (activeToken != null) {
            stopAndReleasePlayer(oldTempToStop)
            jouerMusiqueTemporaireSuspensive(musique, viewModel, activeToken, fondu)
            return
        }

        var toTemporary: Long
        var ambPlayerSnapshot: MediaPlayer? = null
        var musiqueActuelleSnapshot: Musique? = null
        var capturedPosition = 0

        // Moves the current player into the parked slot with its track and position.
        // ambiancePlayer becomes null, so the controls act on the temporary player from now on.
        synchronized(musicLock) {
            toTemporary = temporarySuspensiveToken + 1
            temporarySuspensiveToken = toTemporary
            ambPlayerSnapshot = ambiancePlayer
            musiqueActuelleSnapshot = musiqueActuelle
            // Reading the position of a player in a bad state throws, so 0 is used instead.
            capturedPosition = try { ambiancePlayer?.currentPosition ?: 0 } catch (_: Throwable) { 0 }
            musiqueSuspendue = musiqueActuelle
            positionMusiqueSuspendueMs = capturedPosition
            playerSuspendu = ambiancePlayer
            ambiancePlayer = null
        }

        // Nothing is playing to park, so the piece is played as a forced one-shot override.
        if (ambPlayerSnapshot != null && musiqueActuelleSnapshot != null) {
            // With a fade, the temporary piece fades in from silence while the parked player fades
            // out and pauses, both over 3 s.
            if (fondu) {
                jouerMusiqueTemporaireSuspensive(musique, viewModel, toTemporary, fondu = true)
                fadeOutThenPauseSuspensive(ambPlayerSnapshot!!, toTemporary) { /* no extra */ }
            } else {
                try { ambPlayerSnapshot!!.pause() } catch (_: Throwable) {}
                jouerMusiqueTemporaireSuspensive(musique, viewModel, toTemporary, fondu = false)
            }
        } else {
            musiqueTemporaire = musique
            changerMusique(viewModel, force = true, premiereMusique = false)
        }
    }

    /**
     * Builds the temporary player, arms its end handling and starts it. The token ties every
     * callback to this suspensive run.
     */
    private fun jouerMusiqueTemporaireSuspensive(musique: Musique, viewModel: QinqoViewModel, token: Long, fondu: Boolean) {
        val targetVolume = getVolumeMusique(musique)
        val mp = MediaPlayer.create(context, musique.ressource)
        mp.setWakeMode(context, android.os.PowerManager.PARTIAL_WAKE_LOCK)
        mp.setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())

        // debut is in seconds. For example, debut = 12 seeks to 12000 ms.
        musique.debut?.let { mp.seekTo(it * 1000) }

        if (fondu) {
            mp.setVolume(0f, 0f)
        } else {
            mp.setVolume(targetVolume, targetVolume)
        }

        // Registering lets the sweeps in jouerMusique and arreterMusique find this player.
        registerMusicPlayer(mp)

        // Only one temporary player exists at a time; any other one is released.
        synchronized(musicLock) {
            val old = playerTemporaireSuspensif
            if (old !== mp) stopAndReleasePlayer(old)
            playerTemporaireSuspensif = mp
        }

        // Shared between the completion listener and the early crossfade, so that only one of them
        // brings back the parked ambiance.
        val hasEnded = AtomicBoolean(false)
        mp.setOnCompletionListener {
            if (!hasEnded.compareAndSet(false, true)) return@setOnCompletionListener
            // A newer suspensive run has taken over, so this player is only released.
            if (token != temporarySuspensiveToken) {
                stopAndReleasePlayer(mp)
                return@setOnCompletionListener
            }
            stopAndReleasePlayer(mp)
            synchronized(musicLock) { if (playerTemporaireSuspensif === mp) playerTemporaireSuspensif = null }
            reprendreMusiqueSuspendue(token, viewModel, fondu = true)
        }

        // The end is fin × 1000, or else the player duration. For example, debut 10 and fin 70
        // give duree = 60000 ms, which is above 3500. The crossfade back is then posted 57000 ms
        // from now.
        val fin = musique.fin?.times(1000) ?: try { mp.duration } catch (_: Throwable) { 0 }
        val duree = fin - (musique.debut?.times(1000) ?: 0)
        val minRequired = FADE_DURATION_MS + 500L
        // For a piece of 3500 ms or less, no early crossfade is scheduled, and the completion
        // listener resumes the ambiance instead.
        if (duree > minRequired) {
            val delayMs = (duree - FADE_DURATION_MS).coerceAtLeast(0L)
            handler.postDelayed(Runnable {
                if (token != temporarySuspensiveToken || hasEnded.get()) return@Runnable
                reprendreMusiqueSuspendueAvecCrossfade(token = token, viewModel = viewModel, tempPlayer = mp, hasEnded = hasEnded)
            }, delayMs)
        }

        // While keyboard voice input is active, the player is prepared but not started;
        // resumeIfWanted starts it later.
        if (imeBlocked()) return

        try { mp.start() } catch (_: Throwable) {}

        if (fondu) {
            fadeInSuspensive(mp, targetVolume, token)
        }
    }

    /**
     * Brings back the parked ambiance at once, without a crossfade, after the temporary piece has
     * ended. The parked player and its track become the current ones again.
     */
    private fun reprendreMusiqueSuspendue(token: Long, viewModel: QinqoViewModel, fondu: Boolean = true) {
        if (token != temporarySuspensiveToken) return

        var toResume: MediaPlayer? = null
        var musiqueReprise: Musique? = null
        var positionSauvee = 0
        synchronized(musicLock) {
            toResume = playerSuspendu
            musiqueReprise = musiqueSuspendue
            positionSauvee = positionMusiqueSuspendueMs
            playerSuspendu = null
            musiqueSuspendue = null
            positionMusiqueSuspendueMs = 0
            ambiancePlayer = toResume
            musiqueActuelle = musiqueReprise
        }

        // Nothing was parked, so a fresh track is chosen instead.
        if (toResume == null || musiqueReprise == null) {
            changerMusique(viewModel, force = true, premiereMusique = false)
            return
        }

        val targetVolume = getVolumeMusique(musiqueReprise!!)

        val failed = try {
            val duration = toResume.duration
            // Keeps the resume point at least 500 ms before the end. For example, duration 120000
            // and a saved 119800 give maxPos 119500, so the seek goes to 119500.
            val safePos = if (duration > 0) {
                val maxPos = (duration - 500).coerceAtLeast(0)
                positionSauvee.coerceIn(0, maxPos)
            } else {
                positionSauvee.coerceAtLeast(0)
            }
            toResume.seekTo(safePos)
            toResume.setVolume(targetVolume, targetVolume)
            if (!imeBlocked()) toResume.start()
            false
        } catch (_: Throwable) { true }
        // Any error during seek, volume or start discards that player and moves on to a new track.
        if (failed) {
            stopAndReleasePlayer(toResume)
            changerMusique(viewModel, force = true, premiereMusique = false)
        }
    }

    /**
     * The whole choice runs under musicLock. As a result, the empty-list rebuild, the track choice
     * and the start of playback do not interleave with other lock holders.
     */
    fun changerMusique(viewModel: QinqoViewModel, force: Boolean = true, premiereMusique: Boolean = false) {
        synchronized(musicLock) {
        // Without force, a track that is playing is never interrupted.
        if (!force && ambiancePlayer?.isPlaying == true) return

        // Rebuilds the list from the current place without starting the opening piece, because
        // playback is decided just below.
        if (ambianceListe.isEmpty()) {
            adapterMusiqueAuContexte(viewModel, nePasLancerMusiqueRecursion = true)
        }

        // Priority order: a pending musiqueTemporaire, then the first list entry when
        // premiereMusique is set, then a random pick.
        val prochaineMusique = musiqueTemporaire ?: if (premiereMusique) {
            val amb = ambianceListe.firstOrNull()
            // No-op guard
            if (amb != null && amb == musiqueActuelle && ambiancePlayer?.isPlaying == true) return
            amb
        } else {
            choisirMusiqueAleatoire()
        }
        // The override is used only once.
        musiqueTemporaire = null

        musiqueActuelle?.let { musiquePrecedente = it }
        musiqueActuelle = prochaineMusique
        // A null choice, from an empty list, leaves musiqueActuelle null. The surveillance loop
        // later retries from that state.
        prochaineMusique?.let { jouerMusique(it, viewModel) }
        }
    }

    /**
     * With [A, B, C], current A and previous B, the result is always C. With [A, B], current A and
     * previous B, the filter is empty and B is returned, so two-track lists alternate.
     */
    private fun choisirMusiqueAleatoire(): Musique? {
        if (ambianceListe.isEmpty()) return null
        if (ambianceListe.size == 1) return ambianceListe.firstOrNull()
        val filtrees = ambianceListe.filter { it != musiqueActuelle && it != musiquePrecedente }
        return if (filtrees.isEmpty()) musiquePrecedente ?: musiqueActuelle else filtrees[Random.nextInt(filtrees.size)]
    }

    /**
     * Builds the new player silent and releases stray players, then arms its end handling. It then
     * either starts it at once or crossfades from the previous player.
     */
    private fun jouerMusique(entreePotentielle: Musique?, viewModel: QinqoViewModel, fondu: Boolean = true) {
        entreePotentielle?.let { entree ->
            val targetVolume = getVolumeMusique(entree)

            // The new token makes the fades and polls of the previous transition give up. The
            // outgoing player is captured in the same critical section.
            val (token, ancien) = synchronized(musicLock) {
                musicTransitionToken++
                musicTransitionToken to ambiancePlayer
            }

            val mp = MediaPlayer.create(context, entree.ressource)
            mp.setWakeMode(context, android.os.PowerManager.PARTIAL_WAKE_LOCK)
            mp.setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
            entree.debut?.let { mp.seekTo(it * 1000) }

            // The player starts silent; either the fade or the direct start below sets its real
            // volume.
            mp.setVolume(0f, 0f)

            registerMusicPlayer(mp)
            synchronized(musicLock) { ambiancePlayer = mp }

            // Releases every live music player except the new and outgoing ones. This includes any
            // parked or temporary suspensive player, whose fields unregisterMusicPlayer then
            // clears.
            val keep = listOfNotNull(mp, ancien)
            val toStop = synchronized(musicLock) { aliveMusicPlayers.filter { it !in keep } }
            for (p in toStop) stopAndReleasePlayer(p)

            val hasEnded = AtomicBoolean(false)
            // A stale token only releases this player. Otherwise hasEnded, which is shared with
            // the end poll, lets only one of the two start the next track.
            mp.setOnCompletionListener {
                if (token != musicTransitionToken) {
                    stopAndReleasePlayer(mp)
                    return@setOnCompletionListener
                }
                if (!hasEnded.compareAndSet(false, true)) return@setOnCompletionListener
                stopAndReleasePlayer(mp)
                changerMusique(viewModel, force = true, premiereMusique = false)
            }

            // With a declared end, the position is polled every 200 ms. For example, fin = 95
            // stops the track at 95000 ms and chains the next one. The poll stops when the token
            // changes or the player throws.
            entree.fin?.let { fin ->
                val finMs = fin * 1000
                val intervalleVerification = 200L
                // Surveille la position pour couper la musique à sa fin déclarée.
                val runnable = object : Runnable {
                    override fun run() {
                        if (token != musicTransitionToken || hasEnded.get()) return
                        val position = try { mp.currentPosition } catch (_: Throwable) { return }
                        if (position >= finMs) {
                            if (hasEnded.compareAndSet(false, true)) {
                                stopAndReleasePlayer(mp)
                                changerMusique(viewModel, force = true, premiereMusique = false)
                            }
                        } else {
                            handler.postDelayed(this, intervalleVerification)
                        }
                    }
                }
                handler.postDelayed(runnable, intervalleVerification)
            }

            // There is no outgoing player to fade from, so the new one starts directly at full
            // volume. While keyboard voice input is active, it stays silent and not started.
            if (!fondu || ancien == null || ancien === mp) {
                stopAndReleasePlayer(ancien)
                if (!imeBlocked()) {
                    try { mp.setVolume(targetVolume, targetVolume); mp.start() } catch (_: Throwable) {}
                }
                return
            }

            fondreTransition(ancien = ancien, nouveau = mp, token = token, nouveauVolume = targetVolume)
        }
    }

    /**
     * User volume times the per-track factor, clamped. For example, 0.8 × 1.5 = 1.2 becomes 1.0.
     */
    private fun getVolumeMusique(musique: Musique): Float =
        (currentMusicVolume * AudioVolumes.musique(musique.nom)).coerceIn(0f, 1f)

    /**
     * Stoppe toute la musique et les ambiances après un court fondu.
     */
    fun arreterMusique() {
        var toStop = listOf<MediaPlayer>()
        synchronized(musicLock) {
            musicTransitionToken++
            temporarySuspensiveToken++
            musiqueSuspendue = null
            positionMusiqueSuspendueMs = 0
            playerSuspendu = null
            playerTemporaireSuspensif = null
            musiqueTemporaire = null
            toStop = aliveMusicPlayers.toList()
        }
        Thread {
            val steps = 10; val stepDurationMs = 200L
            for (i in 0 until steps) {
                // For i = 0 this gives 9/10 = 0.9, and for i = 9 it gives 0. These are absolute
                // volumes, not scaled by the track volume.
                val frac = ((steps - 1 - i).toFloat()) / steps.toFloat()
                for (mp in toStop) { try { mp.setVolume(frac, frac) } catch (_: Throwable) {} }
                Thread.sleep(stepDurationMs)
            }
            for (mp in toStop) { stopAndReleasePlayer(mp) }
        }.start()
    }

    /**
     * Active une ambiance forcée : remplace toute la logique d'ambiance classique par une seule musique en boucle.
     * @param nomMusique Nom exact de la musique dans le référentiel
     * @param viewModel ViewModel pour lancer la lecture si besoin
     */
    fun activerAmbianceForcee(nomMusique: String, viewModel: QinqoViewModel, loopUnique: Boolean = true) {
        // An unknown name is ignored, and re-forcing the same name does nothing.
        val musique = musiquesReferenciel[nomMusique] ?: return
        synchronized(musicLock) {
            if (ambianceForceeActive && ambianceForceeNom == nomMusique) return
            // The normal state is saved only on the first activation, so switching from one forced
            // track to another keeps the original ambiance for the restore.
            if (!ambianceForceeActive) {
                ambianceNormaleAvantOverride = ambianceListe.toList()
                musiqueTemporaireAvantOverride = musiqueTemporaire
                contexteAvantOverride = contexteDambiance
            }
            ambianceForceeActive = true
            ambianceForceeNom = nomMusique
            // A one-element list makes choisirMusiqueAleatoire return that same track each time it
            // ends. The forced track therefore repeats.
            ambianceListe = listOf(musique)
            musiqueTemporaire = musique
        }
        changerMusique(viewModel, force = true, premiereMusique = false)
    }

    /**
     * Désactive l'ambiance forcée et propose de relancer l'ambiance classique ou stopper la musique
     * @param reprendreAmbianceNormale Si true, relance la logique d'ambiance normale
     */
    fun desactiverAmbianceForcee(viewModel: QinqoViewModel, reprendreAmbianceNormale: Boolean = true) {
        // Either restores the list and override saved at activation and changes track, or empties
        // both and fades all music out.
        synchronized(musicLock) {
            if (!ambianceForceeActive) return
            ambianceForceeActive = false
            ambianceForceeNom = null
            if (reprendreAmbianceNormale) {
                ambianceListe = ambianceNormaleAvantOverride
                musiqueTemporaire = musiqueTemporaireAvantOverride
            } else {
                ambianceListe = emptyList()
                musiqueTemporaire = null
            }
            ambianceNormaleAvantOverride = emptyList()
            musiqueTemporaireAvantOverride = null
            contexteAvantOverride = null
        }
        if (reprendreAmbianceNormale) {
            changerMusique(viewModel, force = true, premiereMusique = false)
        } else {
            arreterMusique()
        }
    }

    /**
     * Runs the transition on its own thread: 20 steps of 150 ms, with overlap 1500 ms. It
     * re-checks the token at each step, so a newer transition stops it.
     */
    private fun fondreTransition(ancien: MediaPlayer?, nouveau: MediaPlayer, token: Long, nouveauVolume: Float) {
        val overlap = (FADE_DURATION_MS * OVERLAP_RATIO).toLong().coerceIn(0L, FADE_DURATION_MS)
        val duration = FADE_DURATION_MS
        val stepDelay = duration / 20L

        // Checked before the thread starts. If the outgoing player is not playing, for example
        // paused or in a bad state, only the new track fades in.
        val ancienEtaitLaIciEnCoursDeClose: Boolean = when {
            ancien == null -> false
            else -> try { ancien.isPlaying } catch (_: IllegalStateException) { false }
        }

        // musiquePrecedente was set by changerMusique just before, so this is the outgoing track's
        // own volume.
        val volumeAncien = musiquePrecedente?.let { getVolumeMusique(it) } ?: currentMusicVolume
        val steps = 20
        Thread {
            try {
                if (token != musicTransitionToken) {
                    stopAndReleasePlayer(nouveau)
                    return@Thread
                }

                // Fade-in only: 21 steps, k from 0 to 20, each at k/20 of the target volume, about
                // 3.15 s in total.
                if (!ancienEtaitLaIciEnCoursDeClose) {
                    if (imeBlocked()) {
                        try { nouveau.setVolume(nouveauVolume, nouveauVolume) } catch (_: Throwable) {}
                        return@Thread
                    }
                    try { nouveau.start() } catch (_: Throwable) {}
                    for (k in 0..steps) {
                        if (token != musicTransitionToken) {
                            stopAndReleasePlayer(nouveau)
                            return@Thread
                        }
                        val volNouv = (k.toFloat() / steps) * nouveauVolume
                        val clamped = volNouv.coerceIn(0f, nouveauVolume)
                        try { nouveau.setVolume(clamped, clamped) } catch (_: Throwable) {}
                        Thread.sleep(stepDelay)
                    }
                    try { nouveau.setVolume(nouveauVolume, nouveauVolume) } catch (_: Throwable) {}
                } else {
                    // Crossfade: preFin = 3000 − 1500 = 1500 ms. The outgoing player falls
                    // linearly, and the new one starts at k = 10, when tElapsed reaches 1500. At k
                    // = 15, overlapT = 750 gives half the target volume, and at k = 20 it gives
                    // the full target.
                    val preFin = duration - overlap
                    var nouveauStarted = false
                    try { nouveau.setVolume(0f, 0f) } catch (_: Throwable) {}
                    for (k in 0..steps) {
                        if (token != musicTransitionToken) {
                            stopAndReleasePlayer(ancien)
                            stopAndReleasePlayer(nouveau)
                            return@Thread
                        }
                        val tElapsed = k * stepDelay
                        val volAnc = ((1f - k.toFloat() / steps) * volumeAncien).coerceIn(0f, volumeAncien)
                        try { ancien?.setVolume(volAnc, volAnc) } catch (_: Throwable) {}
                        // While keyboard voice input is active, the start is retried at every
                        // step.
                        if (!nouveauStarted && tElapsed >= preFin) {
                            if (!imeBlocked()) {
                                try { nouveau.start() } catch (_: Throwable) {}
                                nouveauStarted = true
                            }
                        }
                        if (nouveauStarted && overlap > 0) {
                            val overlapT = (tElapsed - preFin).coerceAtLeast(0L)
                            val frac = overlapT.toFloat() / overlap.toFloat()
                            val volNouv = (frac.coerceIn(0f, 1f) * nouveauVolume).coerceIn(0f, nouveauVolume)
                            try { nouveau.setVolume(volNouv, volNouv) } catch (_: Throwable) {}
                        }
                        Thread.sleep(stepDelay)
                    }
                    // The outgoing player is always released here. The new one is kept only if
                    // this transition is still current.
                    stopAndReleasePlayer(ancien)
                    if (token == musicTransitionToken) {
                        if (nouveauStarted) {
                            try { nouveau.setVolume(nouveauVolume, nouveauVolume) } catch (_: Throwable) {}
                        } else {
                            // The new track never started and keyboard voice input is active, so
                            // it stays silent and paused until resumed.
                            if (imeBlocked()) { return@Thread }
                            try { nouveau.setVolume(nouveauVolume, nouveauVolume); nouveau.start() } catch (_: Throwable) {}
                        }
                    } else {
                        stopAndReleasePlayer(nouveau)
                    }
                }
            } catch (_: Exception) {
                if (token == musicTransitionToken) {
                    try { if (!imeBlocked()) { nouveau.setVolume(nouveauVolume, nouveauVolume); if (!nouveau.isPlaying) nouveau.start() } } catch (_: Throwable) {}
                    stopAndReleasePlayer(ancien)
                } else {
                    stopAndReleasePlayer(ancien)
                    stopAndReleasePlayer(nouveau)
                }
            }
        }.start()
    }

    /**
     * Runs on the handler about 3 s before the temporary piece ends. Claiming hasEnded makes the
     * completion listener return early. The parked player is resumed silent and crossfaded in.
     */
    private fun reprendreMusiqueSuspendueAvecCrossfade(
        token: Long,
        viewModel: QinqoViewModel,
        tempPlayer: MediaPlayer,
        hasEnded: AtomicBoolean
    ) {
        if (!hasEnded.compareAndSet(false, true)) return
        if (token != temporarySuspensiveToken) {
            stopAndReleasePlayer(tempPlayer)
            return
        }

        var toResume: MediaPlayer? = null
        var musiqueReprise: Musique? = null
        var positionSauvee = 0
        synchronized(musicLock) {
            toResume = playerSuspendu
            musiqueReprise = musiqueSuspendue
            positionSauvee = positionMusiqueSuspendueMs
            playerSuspendu = null
            musiqueSuspendue = null
            positionMusiqueSuspendueMs = 0
            ambiancePlayer = toResume
            musiqueActuelle = musiqueReprise
        }

        // Nothing was parked, so the temporary player is dropped and a new track is chosen.
        if (toResume == null || musiqueReprise == null) {
            stopAndReleasePlayer(tempPlayer)
            changerMusique(viewModel, force = true, premiereMusique = false)
            return
        }

        val targetVolume = getVolumeMusique(musiqueReprise!!)

        // The same 500 ms clamp as in reprendreMusiqueSuspendue, but the resumed player starts
        // silent for the crossfade.
        val failed = try {
            val duration = toResume.duration
            val safePos = if (duration > 0) {
                val maxPos = (duration - 500).coerceAtLeast(0)
                positionSauvee.coerceIn(0, maxPos)
            } else {
                positionSauvee.coerceAtLeast(0)
            }
            toResume.seekTo(safePos)
            toResume.setVolume(0f, 0f)
            if (!imeBlocked()) toResume.start()
            false
        } catch (_: Throwable) { true }
        if (failed) {
            stopAndReleasePlayer(toResume)
            stopAndReleasePlayer(tempPlayer)
            changerMusique(viewModel, force = true, premiereMusique = false)
            return
        }

        crossfadeTemporaireVersReprise(
            temporaire = tempPlayer,
            reprise = toResume,
            volumeReprise = targetVolume,
            token = token
        )
    }

    /**
     * 21 steps of 150 ms. The temporary player falls from the user volume to 0, while the resumed
     * one rises from 0 to its target. If the token changes, both players are left as they are.
     */
    private fun crossfadeTemporaireVersReprise(
        temporaire: MediaPlayer,
        reprise: MediaPlayer,
        volumeReprise: Float,
        token: Long
    ) {
        Thread {
            try {
                val steps = 20
                val duration = FADE_DURATION_MS
                val stepDelay = (duration / steps).coerceAtLeast(1L)
                val volumeDepart = currentMusicVolume.coerceIn(0f, 1f)

                for (k in 0..steps) {
                    if (token != temporarySuspensiveToken) {
                        return@Thread
                    }

                    val frac = k.toFloat() / steps
                    val volTemp = ((1f - frac) * volumeDepart).coerceIn(0f, volumeDepart)
                    val volReprise = (frac * volumeReprise).coerceIn(0f, volumeReprise)

                    try { temporaire.setVolume(volTemp, volTemp) } catch (_: Throwable) {}
                    try { reprise.setVolume(volReprise, volReprise) } catch (_: Throwable) {}

                    Thread.sleep(stepDelay)
                }

                // Once the temporary player is released, its slot is cleared, so that
                // resumeIfWanted targets ambiancePlayer again.
                if (token == temporarySuspensiveToken) {
                    try { reprise.setVolume(volumeReprise, volumeReprise) } catch (_: Throwable) {}
                    stopAndReleasePlayer(temporaire)
                    synchronized(musicLock) { if (playerTemporaireSuspensif === temporaire) playerTemporaireSuspensif = null }
                } else {
                    stopAndReleasePlayer(temporaire)
                }
            } catch (_: Exception) {
                stopAndReleasePlayer(temporaire)
                try { reprise.setVolume(volumeReprise, volumeReprise) } catch (_: Throwable) {}
            }
        }.start()
    }

    /**
     * Fades the parked player from its track volume to 0 over 21 steps, then pauses it. The fade
     * stops early if the token changes or the player leaves the parked slot, for example after a
     * resume or a sweep. onPaused runs on the main thread only if both conditions still hold.
     */
    private fun fadeOutThenPauseSuspensive(player: MediaPlayer, token: Long, onPaused: () -> Unit) {
        Thread {
            try {
                val steps = 20
                val duration = FADE_DURATION_MS
                val stepDelay = (duration / steps).coerceAtLeast(1L)
                val volumeDepart = synchronized(musicLock) { musiqueSuspendue?.let { getVolumeMusique(it) } } ?: currentMusicVolume.coerceIn(0f, 1f)

                for (k in steps downTo 0) {
                    if (token != temporarySuspensiveToken) return@Thread
                    val valid = synchronized(musicLock) {
                        playerSuspendu === player
                    }
                    if (!valid) return@Thread

                    val vol = (k.toFloat() / steps) * volumeDepart
                    val clamped = vol.coerceIn(0f, volumeDepart)
                    try { player.setVolume(clamped, clamped) } catch (_: Throwable) {}
                    Thread.sleep(stepDelay)
                }
                if (token != temporarySuspensiveToken) return@Thread
                val valid = synchronized(musicLock) {
                    playerSuspendu === player
                }
                if (!valid) return@Thread
                try { player.pause() } catch (_: Throwable) {}
                handler.post {
                    val ok = synchronized(musicLock) {
                        token == temporarySuspensiveToken && playerSuspendu === player
                    }
                    if (ok) onPaused()
                }
            } catch (_: Exception) {
                handler.post {
                    val ok = synchronized(musicLock) {
                        token == temporarySuspensiveToken && playerSuspendu === player
                    }
                    if (ok) onPaused()
                }
            }
        }.start()
    }

    /**
     * Raises the temporary player from 0 to its target over about 3.15 s. A stale token leaves the
     * volume where the ramp stopped.
     */
    private fun fadeInSuspensive(player: MediaPlayer, targetVolume: Float, token: Long) {
        Thread {
            try {
                val steps = 20
                val duration = FADE_DURATION_MS
                val stepDelay = (duration / steps).coerceAtLeast(1L)
                for (k in 0..steps) {
                    if (token != temporarySuspensiveToken) return@Thread
                    val vol = (k.toFloat() / steps) * targetVolume
                    val clamped = vol.coerceIn(0f, targetVolume)
                    try { player.setVolume(clamped, clamped) } catch (_: Throwable) {}
                    Thread.sleep(stepDelay)
                }
                if (token == temporarySuspensiveToken) {
                    try { player.setVolume(targetVolume, targetVolume) } catch (_: Throwable) {}
                }
            } catch (_: Exception) { try { player.setVolume(targetVolume, targetVolume) } catch (_: Throwable) {} }
        }.start()
    }

    /**
     * Created lazily by ensureSfxPool and dropped by releaseSfx.
     */
    private var bruitsSfxPool: SoundPool? = null
    /**
     * Maps a resource id to its SoundPool sample id. The entry is written as soon as loading
     * starts, so it may still be loading.
     */
    private val sfxSoundIdMap = mutableMapOf<Int, Int>()
    /**
     * Callbacks waiting for a sample. Having a key here means the load is still in progress.
     */
    private val sfxOnLoadQueue = mutableMapOf<Int, MutableList<(Int) -> Unit>>()
    /**
     * A separate handler, so that stopAllForAppExit can clear every sound-effect callback without
     * touching the music polls on handler.
     */
    internal val sfxHandler = Handler(Looper.getMainLooper())

    var narrationPlayer: MediaPlayer? = null
    /**
     * Resource id to stream id for endlessly looping sounds. Pausing keeps the entries so that
     * they can be resumed.
     */
    internal val loopingStreams = mutableMapOf<Int, Int>()
    /**
     * Resource id to the self-rescheduling runnable of a gapped cycle. A runnable stops once it is
     * no longer the registered one.
     */
    private val cycleRunnables = mutableMapOf<Int, Runnable>()

    /**
     * Joue un son immédiat unique (Single Shot)
     */
    fun jouerBruit(resId: Int?, volume: Float = 1f, rate: Float = 1f, action: (() -> Unit)? = null) {
        if (resId == null) {
            action?.invoke()
            return
        }
        if (!canPlaySfx()) {
            action?.invoke()
            return
        }
        // Optional delay from bruitActionMap before the action runs. The delay is counted from the
        // moment the sound starts.
        val delayMs = BruitProprietes.bruitActionMap[resId]

        // loadSfx may call back now, for a loaded sample, or later from the load listener. The
        // conditions are therefore checked again.
        loadSfx(resId) { loadedId ->
            if (!canPlaySfx()) {
                action?.invoke()
                return@loadSfx
            }
            val pool = bruitsSfxPool
            if (pool == null) {
                action?.invoke()
            } else {
                val vol = getVolumeBruit(resId, volume)
                pool.play(loadedId, vol, vol, 1, 0, rate)

                if (action != null) {
                    if (delayMs == null) {
                        action.invoke()
                    } else {
                        // A negative delay is treated as 0, which runs the action at once.
                        val safeDelay = delayMs.coerceAtLeast(0)
                        if (safeDelay <= 0) {
                            action.invoke()
                        } else {
                            var invoked = false
                            sfxHandler.postDelayed({
                                if (invoked) return@postDelayed
                                invoked = true
                                action.invoke()
                            }, safeDelay.toLong())
                        }
                    }
                }
            }
        }
    }

    /**
     * Gère les sons cycliques (comme l'écoulement d'eau).
     * @param silenceEntreCycle Temps de silence entre chaque boucle jouée (en ms)
     */
    fun jouerBruitCyclique(resId: Int, volume: Float = 1f, rate: Float = 1f, silenceEntreCycle: Int = 0) {
        if (!canPlaySfx()) return
        loadSfx(resId) { loadedId ->
            if (!canPlaySfx()) return@loadSfx
            val pool = bruitsSfxPool ?: return@loadSfx

            val vol = getVolumeBruit(resId, volume)

            cycleRunnables.remove(resId)?.let { sfxHandler.removeCallbacks(it) }
            loopingStreams.remove(resId)?.let { pool.stop(it) }

            if (silenceEntreCycle <= 0) {
                // loop = −1 repeats endlessly. A stream id of 0 means the play failed, so nothing
                // is recorded.
                val streamId = pool.play(loadedId, vol, vol, 1, -1, rate)
                if (streamId != 0) loopingStreams[resId] = streamId
            } else {
                // Rejoue le son puis se reprogramme tant qu'il reste enregistré pour ce resId.
                val runnable = object : Runnable {
                    override fun run() {
                        if (!canPlaySfx() || cycleRunnables[resId] !== this) return
                        pool.play(loadedId, vol, vol, 1, 0, rate)
                        sfxHandler.postDelayed(this, silenceEntreCycle.toLong())
                    }
                }
                cycleRunnables[resId] = runnable
                runnable.run()
            }
        }
    }

    private fun getVolumeBruit(resId: Int, volumeDemande: Float): Float =
        (volumeDemande * AudioVolumes.bruitage(resId)).coerceIn(0f, 1f)

    /**
     * Gapped cycles removed from the map stop at their next run through the identity check, even
     * without removeCallbacks.
     */
    fun arreterBruitCyclique(resId: Int? = null) {
        val pool = bruitsSfxPool ?: return
        if (resId == null) {
            loopingStreams.values.forEach { streamId -> pool.stop(streamId) }
            cycleRunnables.clear(); loopingStreams.clear()
        } else {
            loopingStreams.remove(resId)?.let { streamId -> pool.stop(streamId) }
            cycleRunnables.remove(resId)?.let { sfxHandler.removeCallbacks(it) }
        }
    }

    /**
     * Looping streams are paused but kept, so replayBruitCyclique can resume them. Gapped cycles
     * are dropped and do not come back through replayBruitCyclique.
     */
    fun pauseBruitCyclique(resId: Int? = null) {
        val pool = bruitsSfxPool ?: return
        if (resId == null) {
            loopingStreams.values.forEach { streamId -> pool.pause(streamId) }
            cycleRunnables.clear()
        } else {
            loopingStreams[resId]?.let { streamId -> pool.pause(streamId) }
            cycleRunnables.remove(resId)?.let { sfxHandler.removeCallbacks(it) }
        }
    }

    /**
     * Resumes only the looping streams kept in loopingStreams.
     */
    fun replayBruitCyclique(resId: Int? = null) {
        val pool = bruitsSfxPool ?: return
        if (resId == null) {
            loopingStreams.values.forEach { streamId -> pool.resume(streamId) }
        } else {
            loopingStreams[resId]?.let { streamId -> pool.resume(streamId) }
        }
    }

    /**
     * Applies at once to ambiancePlayer only. The temporary player and running fades keep the
     * volumes they captured.
     */
    fun setVolumeMusique(vol: Float) {
        currentMusicVolume = vol.coerceIn(0f, 1f)
        val volAmbiance = musiqueActuelle?.let { getVolumeMusique(it) } ?: currentMusicVolume
        ambiancePlayer?.setVolume(volAmbiance, volAmbiance)
    }

    fun setVolumeVoix(vol: Float) { SpeechManager.setVolume(vol) }

    // Appelés par QinqoViewModel.actionDecisive et decade
    fun stopAndCleanMusique() = arreterMusique()
    fun jouer(resId: Int) = jouerBruit(resId)
    /**
     * Reads and writes the user music volume through setVolumeMusique.
     */
    var volumePresentation: Float
        get() = currentMusicVolume
        set(value) = setVolumeMusique(value)

    /**
     * Returns false without asking while keyboard voice input is active, and true if focus is
     * already held. On API 26+, delayed focus is accepted but not recorded here; when it arrives,
     * the listener's GAIN branch resumes playback.
     */
    fun requestAudioFocus(): Boolean {
        if (imeBlocked()) return false
        if (hasAudioFocus) return true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val attrs = AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build()
            val req = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN).setAudioAttributes(attrs).setAcceptsDelayedFocusGain(true).setOnAudioFocusChangeListener(focusChangeListener).build()
            val res = audioManager.requestAudioFocus(req)
            if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) { focusRequest = req; hasAudioFocus = true; return true }
            return false
        } else {
            hasAudioFocus = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED
            return hasAudioFocus
        }
    }

    fun abandonAudioFocus() {
        if (!hasAudioFocus) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { focusRequest?.let { audioManager.abandonAudioFocusRequest(it) }; focusRequest = null }
        else audioManager.abandonAudioFocus(focusChangeListener)
        hasAudioFocus = false
    }

    /**
     * Pauses the current and temporary music players and the looping sound effects. A parked
     * player is not touched.
     */
    fun pauseAll() {
        ambiancePlayer?.pause()
        playerTemporaireSuspensif?.pause()
        pauseBruitCyclique()
    }

    /** Coupe toute la musique / bruitages / voix sans garantie de reprise. */
    fun stopAllForAppExit() {
        userWantedPlay = false
        isAppInForeground = false
        // Stop ambient cycles and poller first.
        arreterSurveillanceJukebox()
        runCatching { pauseBruitCyclique() }
        runCatching { arreterBruitCyclique() }
        runCatching { sfxHandler.removeCallbacksAndMessages(null) }

        // Stop ambient playback and any temporary suspend/resume players (may be null at startup).
        runCatching { ambiancePlayer?.stop() }
        runCatching { playerTemporaireSuspensif?.stop() }
        runCatching { playerSuspendu?.stop() }
        runCatching { narrationPlayer?.stop() }
        stopAndReleaseAllPlayersExcept(keep = null)

        ambiancePlayer = null
        playerTemporaireSuspensif = null
        playerSuspendu = null
        narrationPlayer = null

        releaseSfx()
        abandonAudioFocus()
    }

    /**
     * During a suspension, ambiancePlayer is null, so the temporary player is the one started.
     */
    fun resumeIfWanted() {
        if (!imeBlocked() && userWantedPlay && requestAudioFocus()) {
            (playerTemporaireSuspensif ?: ambiancePlayer)?.start()
            replayBruitCyclique()
        }
    }

    /**
     * Works like resumeIfWanted, but ignores userWantedPlay and swallows start errors.
     */
    fun playAll() {
        if (!imeBlocked() && requestAudioFocus()) {
            try {
                (playerTemporaireSuspensif ?: ambiancePlayer)?.start()
            } catch (_: Throwable) {}
            replayBruitCyclique()
        }
    }

    /**
     * Ducking uses 20% of the current track volume; for example, 0.8 becomes 0.16. The same value
     * goes to both music players and to the looping sound streams. Clearing cycleRunnables makes
     * each gapped cycle stop at its next run.
     */
    fun duckAll(duck: Boolean) {
        val volAmbiance = musiqueActuelle?.let { getVolumeMusique(it) } ?: currentMusicVolume
        val v = if (duck) (volAmbiance * 0.2f).coerceIn(0f, 1f) else volAmbiance.coerceIn(0f, 1f)
        ambiancePlayer?.setVolume(v, v); playerTemporaireSuspensif?.setVolume(v, v)
        bruitsSfxPool?.let { pool -> loopingStreams.values.forEach { id -> pool.setVolume(id, v, v) }; cycleRunnables.clear() }
    }

    /**
     * The pool allows 8 streams at once. The load listener finds the resource id by searching for
     * the sample id. A failed load drops the mapping, so the next loadSfx reloads, and the waiting
     * callbacks are drained in both cases.
     */
    private fun ensureSfxPool() {
        if (bruitsSfxPool != null) return
        val pool = SoundPool.Builder().setMaxStreams(8).setAudioAttributes(AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_GAME).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build()).build()
        pool.setOnLoadCompleteListener { _, sampleId, status ->
            val resId = sfxSoundIdMap.entries.find { it.value == sampleId }?.key
            if (status != 0 && resId != null) sfxSoundIdMap.remove(resId)
            if (resId != null) sfxOnLoadQueue.remove(resId)?.forEach { it.invoke(sampleId) }
        }
        bruitsSfxPool = pool
    }

    /**
     * A sample that is known and not queued is used at once. Otherwise the callback is queued, and
     * only the first queued callback starts pool.load.
     */
    private fun loadSfx(resId: Int, onReady: (Int) -> Unit) {
        ensureSfxPool()
        val pool = bruitsSfxPool ?: return
        sfxSoundIdMap[resId]?.let { if (resId !in sfxOnLoadQueue) { onReady(it); return } }
        val queue = sfxOnLoadQueue.getOrPut(resId) { mutableListOf() }; queue.add(onReady)
        if (queue.size == 1) sfxSoundIdMap[resId] = pool.load(context, resId, 1)
    }

    /**
     * Runnables that are already posted stop at their identity check, because cycleRunnables is
     * emptied.
     */
    fun releaseSfx() {
        bruitsSfxPool?.release()
        bruitsSfxPool = null
        sfxSoundIdMap.clear(); sfxOnLoadQueue.clear()
        loopingStreams.clear(); cycleRunnables.clear()
    }

    /**
     * Loads the samples ahead of time with callbacks that do nothing, so that later plays are
     * immediate.
     */
    fun preloadBruits(vararg resIds: Int) { resIds.forEach { id -> loadSfx(id) {} } }

    private var lancementDiffereEcoulementTuyau: Runnable? = null

    /**
     * Any pending flow start is cancelled first, so quick toggles do not stack. When opening
     * during initialisation, the flow loop starts directly. Otherwise the opening sound plays and
     * the loop starts 1.5 s later. Closing stops the loop and, outside initialisation, plays the
     * closing sound.
     */
    fun majSonCanalisation(ouvert: Boolean, volume: Float = 1f, rate: Float = 1f, isInitialisation: Boolean = false) {
        val (ecoulementTuyau, ouvrirEau, arreterEau) = Triple(R.raw.ecoulement_tuyau, R.raw.ouvrir_eau, R.raw.arreter_eau)
        lancementDiffereEcoulementTuyau?.let { sfxHandler.removeCallbacks(it); lancementDiffereEcoulementTuyau = null }
        if (ouvert) {
            if (!canPlaySfx()) return
            if (isInitialisation) {
                jouerBruitCyclique(ecoulementTuyau, volume, rate, silenceEntreCycle = 0)
            } else {
                jouerBruit(ouvrirEau, volume, rate, action = null)
                lancementDiffereEcoulementTuyau = Runnable {
                    lancementDiffereEcoulementTuyau = null
                    if (canPlaySfx()) jouerBruitCyclique(ecoulementTuyau, volume, rate, silenceEntreCycle = 0)
                }
                sfxHandler.postDelayed(lancementDiffereEcoulementTuyau!!, 1500L)
            }
        } else {
            arreterBruitCyclique(ecoulementTuyau)
            if (!isInitialisation && canPlaySfx()) jouerBruit(arreterEau, volume, rate, action = null)
        }
    }

    /**
     * Retourne des informations sur la musique en cours de lecture.
     */
    fun getInfosMusiqueCourante(): InfosMusiqueCourante? {
        return synchronized(musicLock) {
            val musique = musiqueActuelle ?: return@synchronized null
            val coeff = AudioVolumes.musique(musique.nom)
            InfosMusiqueCourante(
                musique.nom ?: "Musique sans nom",
                currentMusicVolume,
                coeff,
                getVolumeMusique(musique),
                musique.debut,
                musique.fin,
                try { ambiancePlayer?.currentPosition } catch (_: Throwable) { null }
            )
        }
    }


    // Ambiance propre à un lieu (AfficherLieu) : la liste en cours est gardée pour la sortie du lieu.
    private var ambianceAvantLieu: List<Musique>? = null

    /**
     * Only swaps the list; the playing track continues, and the place list takes effect at the
     * next changerMusique. A second call before arreterAmbiances saves the place list as the list
     * to restore.
     */
    fun jouerAmbiances(ids: List<String>) {
        // A place without its own ambiance leaves the music alone.
        if (ids.isEmpty()) return
        ambianceAvantLieu = ambianceListe
        remplacerMusiquesAmbiancesParIds(ids)
    }

    /**
     * Restores the list saved by jouerAmbiances, if any, without changing the current track.
     */
    fun arreterAmbiances() {
        ambianceAvantLieu?.let { ambianceListe = it }
        ambianceAvantLieu = null
    }
}

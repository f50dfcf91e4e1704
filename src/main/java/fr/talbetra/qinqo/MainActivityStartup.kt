package fr.talbetra.qinqo

import android.util.Log
import androidx.lifecycle.lifecycleScope
import fr.talbetra.qinqo.audio.SpeechManager
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.ScreenStateTracker
import fr.talbetra.qinqo.ui.interactivite.StatLogger
import fr.talbetra.qinqo.ui.interactivite.VeilleInstantannee
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Cycle de vie de MainActivity au premier plan :
 *  - détection écran éteint + gestion audio lors du passage en arrière-plan / premier plan
 *  - configuration du jukebox (focus audio, surveillance)
 *  - démarrage de la musique adaptée au contexte courant
 *  - création du VeilleManager (veille instantannée) et ses observateurs
 */
class MainActivityStartup(
    private val activity: MainActivity,
    private val etat: EtatJoueur
) {

    // veilleManager est lateinit : null tant qu'il n'a pas été initialisé
    private fun veilleManagerOrNull(): VeilleInstantannee? =
        try {
            // Reading a lateinit before assignment throws UninitializedPropertyAccessException.
            // Here that case becomes null, because the callbacks below can run before
            // veilleManager is assigned further down in run.
            activity.veilleManager
        } catch (e: UninitializedPropertyAccessException) {
            null
        }

    fun run(scope: CoroutineScope) {
        val appContext = activity.applicationContext

        // Détecteur écran éteint
        val screenTracker = ScreenStateTracker(appContext)

        // This tracker is wired and stored before veilleManager exists, so both callbacks reach it
        // only through veilleManagerOrNull.
        screenTracker.onAppBackgrounded = {
            StatLogger.log("cycle_vie", "Passage arrière-plan", 2)
            StatLogger.flushNow()

            // Lire la préférence continueMusicOnScreenOff
            val preferences = activity.viewModel.etatJoueur.value
            val continueMusicOnScreenOff = preferences?.continueMusicOnScreenOff == true
            Log.d("ScreenState", "onAppBackgrounded isScreenOff=${screenTracker.isScreenOff} continueMusicOnScreenOff=$continueMusicOnScreenOff")

            // - préférence activée + écran éteint → la musique continue, la narration est coupée
            //   et la veille est informée du passage en arrière-plan
            // - sinon → audio mis en arrière-plan
            if (screenTracker.isScreenOff && continueMusicOnScreenOff) {
                // Signaler au jukebox le passage en arrière-plan sans arrêter la musique
                activity.jukebox.updateAppInForeground(false)
                // Couper la narration immédiatement
                SpeechManager.interruptNarration()
                // The standby manager is told about backgrounding only in this branch. Otherwise
                // mettreAudioEnArrierePlan(false) handles everything.
                veilleManagerOrNull()?.onAppBackgrounded()
            } else {
                activity.mettreAudioEnArrierePlan(false)
            }
        }

        // Audio focus is requested before resuming, in the same order as the startup path.
        // Surveillance is restarted just as at launch.
        screenTracker.onAppForegrounded = {
            // Signaler au jukebox le retour au premier plan
            activity.jukebox.updateAppInForeground(true)
            activity.jukebox.requestAudioFocus()
            activity.jukebox.resumeIfWanted()
            // Relancer la surveillance du jukebox
            activity.jukebox.demarrerSurveillanceJukebox(activity.viewModel)
            StatLogger.log("cycle_vie", "Retour au premier plan", 2)
            StatLogger.flushNow()
            veilleManagerOrNull()?.onAppForegrounded()
        }

        activity.screenStateTracker = screenTracker

        // Adapter la musique au contexte si défini
        val contexte = parseContexteQinqoOrNull(etat.etatsScenario["contexte"])
        // A missing or unparsable "contexte" entry gives null, which means no music at launch.
        Log.d("MainActivity", "avant adapterMusiqueAuContexte contexte=$contexte")

        if (contexte != null) {
            // Focus is taken before adapting the music. Jukebox surveillance still starts below
            // even without a context.
            activity.viewModel.jukebox.requestAudioFocus()
            activity.viewModel.jukebox.adapterMusiqueAuContexte(activity.viewModel, contexte, etatJoueurSource = etat)
        } else {
            Log.d("MainActivity", "Aucun contexte disponible au lancement : pas de musique")
        }

        // Démarrer la surveillance du jukebox
        activity.jukebox.demarrerSurveillanceJukebox(activity.viewModel)

        Log.d("MainActivity", "apres adapterMusiqueAuContexte")

        // Veille instantannée basée sur la pose du téléphone
        activity.veilleManager = VeilleInstantannee(
            activity = activity,
            poseDetector = activity.telPoseDetector,
            scope = activity.lifecycleScope,
            onSleepStateChanged = { activity.viewModel.setPseudoSleep(it) }
        ).also {
            // Initial settings come from the etat snapshot. Later changes arrive through the
            // view-model listeners and the quickSleepEnabled flow below.
            it.quickSleepEnabled = etat.quickSleepEnabled
            it.inactivityDelaySeconds = etat.inactivityDelaySeconds
            it.immobilityDelaySeconds = etat.immobilityDelaySeconds
            it.documentImmobilityDelaySeconds = etat.documentImmobilityDelaySeconds
        }
        // Each listener forwards one setting. A call made while the manager is unassigned is
        // dropped.
        activity.viewModel.onImmobilityDelayChanged = { it ->
            veilleManagerOrNull()?.immobilityDelaySeconds = it
        }
        activity.viewModel.onInnactivityDelayChanged = { it ->
            veilleManagerOrNull()?.inactivityDelaySeconds = it
        }
        activity.viewModel.onDocumentImmobilityDelayChanged = { it ->
            veilleManagerOrNull()?.documentImmobilityDelaySeconds = it
        }
        activity.viewModel.onLongReadingScreenChanged = { it ->
            veilleManagerOrNull()?.longReadingScreenActive = it
        }
        // Suivre les changements de la préférence quickSleepEnabled
        scope.launch {
            // Direct access is fine here because veilleManager is assigned before this coroutine
            // is launched.
            activity.gameDataStore.getEtatJoueur()
                .map { it.quickSleepEnabled }
                .distinctUntilChanged()
                .collect {
                    // The first emitted value can equal the one set at construction, so the
                    // property is written only on a real change.
                    if (activity.veilleManager.quickSleepEnabled != it) {
                        activity.veilleManager.quickSleepEnabled = it
                    }
                }
        }

    }

}

/**
 * Fin du démarrage de MainActivity, une fois l'état du joueur lu : lance MainActivityStartup.
 */
fun onCreateBlock(context: MainActivity, etatJoueur: EtatJoueur) {
    MainActivityStartup(context, etatJoueur).run(context.lifecycleScope)
}

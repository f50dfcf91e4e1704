/*
 * Holds the player's progress and applies every change to it through
 * qinqoDataStore.saveEtatJoueur, which takes a function that maps the current EtatJoueur to a new
 * one. Places and successes are added only when no entry with the same nom exists. Each addition
 * then goes to ReactionScenario together with a flag saying whether the state really changed. A
 * success that is actually added also shows a toast, is pushed to Play Games when possible and is
 * logged. Klipoc wins are counted in the etatsScenario string map, and the thresholds that trigger
 * the matching successes are checked after each count.
 */
package fr.talbetra.qinqo.ui.interactivite

import android.app.Activity
import android.app.Application
import android.util.Log
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import com.google.android.gms.games.AchievementsClient
import com.google.android.gms.games.PlayGames
import fr.talbetra.qinqo.ReactionScenario
import fr.talbetra.qinqo.data.Reconnaissables
import fr.talbetra.qinqo.data.getSuccesPossibles
import fr.talbetra.qinqo.data.model.Lieu
import fr.talbetra.qinqo.data.model.Personnage
import fr.talbetra.qinqo.data.model.Succes
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class QinqoViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Read-only snapshot source for hasSucces and hasSuccesByNom, which answer false while it
     * holds no value yet.
     */
    private lateinit var etatJoueur: LiveData<EtatJoueur>

    private lateinit var _ongletSucces: MutableStateFlow<Int>

    /**
     * Set by registerPlayGames; until then every Play Games unlock stops at the null check.
     */
    private var achievementsClientProvider: (() -> AchievementsClient?)? = null

    //FONCTIONS de CRUD commandes
    fun mettreAJourPersonnage(
        personnage: Personnage?
    ) {
        // A null character is ignored, so nothing is written.
        if (personnage == null) return

        viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { etat ->
                val personnagesRencontres = etat.personnagesRencontres.map {
                    // Entries are matched by nom only. If the character is not in the met list,
                    // the map leaves the list unchanged, so this call never adds anyone.
                    if (it.nom == personnage.nom) personnage else it
                }
                etat.copy(personnagesRencontres = personnagesRencontres)
            }
        }

    }


    fun ajouterLieu(
        lieu : Lieu,
        navController: QinqoNavController
    ) {
        viewModelScope.launch {
            // Set inside the save lambda so the reaction below learns whether the place was new.
            // The reaction runs even for a duplicate, with false.
            var lieuAjoute = false
            qinqoDataStore.saveEtatJoueur { etat ->
                if (etat.lieuxAccessibles.any { it.nom == lieu.nom }) {
                    etat
                } else {
                    lieuAjoute = true
                    etat.copy(lieuxAccessibles = etat.lieuxAccessibles + lieu)
                }
            }
            // Reagir au lieu ajouté
            val reactionScenario = ReactionScenario()
            reactionScenario.reagirEvenement(
                lieu.nom,
                lieu,
                lieuAjoute,
                "AJOUTER_LIEU",
                this@QinqoViewModel,
                navController
            )
        }
    }

    fun ajouterLieuByNom(nom: String, navController: QinqoNavController) {
        // An unknown name silently does nothing, and only the first Reconnaissables place with
        // that name is used.
        val lieu = Reconnaissables.lieux.firstOrNull { it.nom == nom } ?: return

        ajouterLieu(lieu, navController)
    }

    //FONCTIONS de CRUD commandes
    fun ajouterSucces(
        succes: Succes,
        navController: QinqoNavController
    ) {
        viewModelScope.launch {
            var succesAjoute = false
            qinqoDataStore.saveEtatJoueur { etat ->
                if (etat.succesObtenus.any { it.nom == succes.nom }) {
                    etat
                } else {
                    succesAjoute = true
                    etat.copy(succesObtenus = etat.succesObtenus + succes)
                }
            }

            // A duplicate success stops here, so there is no toast, no Play Games unlock, no
            // reaction and no log, and repeated threshold checks stay harmless.
            if (!succesAjoute) return@launch

            triggerScenario("TOAST", "Succès remporté\n${succes.nom}")

            // The local save has already happened, so a Play Games problem never undoes the
            // success.
            unlockPlayGamesAchievementForSucces(succes)

            // Reagir au succes débloqué
            val reactionScenario = ReactionScenario()
            reactionScenario.reagirEvenement(
                succes.nom,
                succes,
                true,
                "AJOUTER_SUCCES",
                this@QinqoViewModel,
                navController
            )

            StatLogger.logCritical(
                clef = "succes/obtenu",
                valeur = succes.nom,
                version = 3
            )
        }
    }

    fun ajouterSuccesByNom(nom: String, navController: QinqoNavController) {
        // Looks the name up in getSuccesPossibles(). An unknown name is ignored.
        val succe = getSuccesPossibles().firstOrNull { it.nom == nom } ?: return
        ajouterSucces(succe, navController)
    }

    private fun verifierSuccesKlipoc(
        nombreVictoires: Int,
        navController: QinqoNavController
    ) {
        // The checks are cumulative, not exclusive. At 5 wins both names are requested, and the
        // one already held is dropped by the duplicate check in ajouterSucces.
        if (nombreVictoires >= 1) ajouterSuccesByNom("Débutant Klipoc", navController)
        if (nombreVictoires >= 5) ajouterSuccesByNom("Expert Klipoc", navController)
    }

    private fun verifierSuccesTraduction(
        nombreSymbolesCorrects: Int,
        navController: QinqoNavController
    ) {
        // Also cumulative. For example, 44 correct symbols requests the first two successes, and
        // 85 or more requests all three.
        if (nombreSymbolesCorrects >= 10) ajouterSuccesByNom("Traducteur débutant", navController)
        if (nombreSymbolesCorrects >= 44) ajouterSuccesByNom("Locuteur qinqois", navController)
        if (nombreSymbolesCorrects >= 85) ajouterSuccesByNom("Bilingue", navController)
    }

    fun enregistrerVictoireKlipoc(navController: QinqoNavController) {
        viewModelScope.launch {
            var victoires = 0
            // A missing or non-numeric stored value counts as 0. For example, a stored "4" becomes
            // "5", and victoires carries that 5 out of the lambda.
            qinqoDataStore.saveEtatJoueur { etat ->
                val valeurActuelle = etat
                    .etatsScenario["nombre_victoires_klipoc"]
                    ?.toIntOrNull()
                    ?: 0

                val nouvelleValeur = valeurActuelle + 1
                victoires = nouvelleValeur
                val etatsScenario = etat.etatsScenario.toMutableMap()

                etatsScenario["nombre_victoires_klipoc"] =
                    victoires.toString()

                etat.copy(etatsScenario = etatsScenario)
            }

            StatLogger.log(
                clef = "klipoc/victoire",
                valeur = victoires.toString(),
                version = 2
            )

            // Runs after the save, so the thresholds see the updated count.
            verifierSuccesKlipoc(victoires, navController)
        }
    }

    fun hasSucces(succes: Succes?): Boolean {
        if (succes == null) return false

        val etat = etatJoueur.value ?: return false

        return etat.succesObtenus.any { it.nom == succes.nom }
    }

    fun hasSuccesByNom(nom: String?): Boolean {
        // Null, empty and whitespace-only names all answer false without reading the state.
        if (nom.isNullOrBlank()) return false

        val etat = etatJoueur.value ?: return false

        return etat.succesObtenus.any { it.nom == nom }
    }

    fun setOngletSucces(indexNouvelOnglet: Int) {
        // The flow is updated synchronously, before the suspending changerOngletSucces runs in the
        // coroutine.
        _ongletSucces.value = indexNouvelOnglet
        viewModelScope.launch {
            changerOngletSucces(indexNouvelOnglet, this@QinqoViewModel)
        }
    }

    fun registerPlayGames(activity: Activity) {
        // Only a provider lambda is stored. PlayGames.getAchievementsClient runs later, on each
        // unlock, using the activity captured here.
        try {
            // On ne s'authentifie pas ici, juste l'enregistrement
            achievementsClientProvider = {
                PlayGames.getAchievementsClient(activity)
            }
            Log.d("PlayGames", "AchievementsClientProvider initialisé")
        } catch (e: Exception) {
            Log.e("PlayGames", "Erreur init AchievementsClientProvider", e)
        }
    }

    private fun unlockPlayGamesAchievementForSucces(succes: Succes) {
        // Authentication is checked first, so unauthenticated players only get a warning and the
        // success stays local.
        if (!isPlayGamesAuthenticated()) {
            Log.w("QinqoVM", "Succès local obtenu mais Play Games non authentifié : ${succes.nom}")
            return
        }

        // Successes without an idGoogle exist only locally.
        val idGoogle = succes.idGoogle ?: run {
            Log.w("QinqoVM", "Succès sans idGoogle : ${succes.nom}")
            return
        }

        val client = achievementsClientProvider?.invoke() ?: run {
            Log.w("QinqoVM", "AchievementsClient indisponible pour : ${succes.nom}")
            return
        }

        Log.d("QinqoVM", "Tentative unlock Play Games : ${succes.nom} / $idGoogle")

        // unlockImmediate returns a Task. Success is only logged, and a failure is handed to
        // onUnlockFailure with the success, its id and the exception.
        client.unlockImmediate(idGoogle)
            .addOnSuccessListener {
                Log.d("QinqoVM", "OK unlock Play Games : ${succes.nom}")
            }
            .addOnFailureListener { e ->
                onUnlockFailure(succes, idGoogle, this, e)
            }
    }

}

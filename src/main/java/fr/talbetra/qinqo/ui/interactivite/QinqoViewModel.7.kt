package fr.talbetra.qinqo.ui.interactivite

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import fr.talbetra.qinqo.ReactionScenario
import fr.talbetra.qinqo.data.Reconnaissables
import fr.talbetra.qinqo.data.model.QinqoSymbolRules
import fr.talbetra.qinqo.data.model.Symbole
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class QinqoViewModel(
    application: Application,
    private val qinqoDataStore: QinqoDataStore
) : AndroidViewModel(application) {
    fun ajouterSymbole(symbole: Symbole, navController: QinqoNavController) {
        viewModelScope.launch {
            var estNouveauSymbole = false
            qinqoDataStore.saveEtatJoueur { etat ->
                if (etat.symboblesConnus.contains(symbole)) {
                    etat
                } else {
                    estNouveauSymbole = true
                    etat.copy(symboblesConnus = etat.symboblesConnus + symbole)
                }
            }
            ReactionScenario()
                .reagirEvenement(
                    symbole.caractere.toString(),
                    symbole,
                    estNouveauSymbole,
                    "AJOUTER_SYMBOLE",
                    this@QinqoViewModel,
                    navController
                )
        }
    }

    fun ajouterSymboles(
        symboles: List<Symbole>,
        navController: QinqoNavController,
        animer: Boolean = false
    ) {
        viewModelScope.launch {
            ajouterSymbolesEnCoroutine(symboles, this@QinqoViewModel, animer, navController)
        }
    }

    fun ajouterSymboleByChar(
        caractere: Char,
        navController: QinqoNavController,
        animer: Boolean = false
    ) {
        val symbole = Reconnaissables.symboles.firstOrNull { it.caractere == caractere }
        if(symbole != null) {
            ajouterSymbole(symbole, navController)
            if (animer) {
                animateSymbole(caractere)
            }
        }
    }

    fun mettreAJourSymbole(
        caractere: Char,
        nouvelleTraduction: String,
        nouvelleCouleur: Int,
        navController: QinqoNavController
    ) {
        if (!QinqoSymbolRules.isTranslatable(caractere)) {
            return
        }
        viewModelScope.launch {
            var estUnBonneTraduction = false
            var nombreCorrects = 0
            qinqoDataStore.saveEtatJoueur { etat ->
                val updatedSymboles = etat.symboblesConnus.map {
                    if (it.caractere == caractere) it.copy(
                        traduction = nouvelleTraduction,
                        couleur = nouvelleCouleur
                    ) else it
                }
                val possedeVisionTraducteur = etat.sortilegesConnus.any {
                    it.nom == "Vision du Traducteur"
                } || etat.etatsScenario["Sortilège connu : Vision du Traducteur"]
                    .equals("true", ignoreCase = true)
                nombreCorrects = updatedSymboles.count {
                    QinqoSymbolRules.isTranslatable(it.caractere) &&
                        it.isBienTraduit(etat.activerValidateurTraduction)
                }
                // Le tutoriel se déclenche à chaque nouveau palier de 3 symboles corrects
                val palierCourant = nombreCorrects / 3
                val palierPrecedent = etat.etatsScenario["tuto_vision_traducteur_palier_symboles_corrects"]?.toIntOrNull() ?: 0
                estUnBonneTraduction = etat.activerTutoriels &&
                    !possedeVisionTraducteur &&
                    nombreCorrects > 0 &&
                    nombreCorrects % 3 == 0 &&
                    palierCourant > palierPrecedent

                val etatsTuto = etat.etatsScenario.toMutableMap()
                if (estUnBonneTraduction) {
                    etatsTuto["tuto_vision_traducteur_palier_symboles_corrects"] = palierCourant.toString()
                }

                etat.copy(
                    symboblesConnus = updatedSymboles,
                    etatsScenario = etatsTuto
                )
            }
            verifierSuccesTraduction(nombreCorrects, navController)
            if (estUnBonneTraduction) {
                triggerScenario(
                    "TUTO",
                    "Bien joué ! Mais tu te faciliteras la vie en maîtrisant la Vision du Traducteur. Le sortilège est dans le Carnet de l’Explorateur, dans la partie sur les sortilèges.",
                    "Vision du Traducteur"
                )
            }
        }
    }

    fun marquerSymbolesNonLus(chars: Collection<Char>): Job {
        return viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { etat ->
                val deja = etat.nouveauxSymboles.map { it.caractere }.toMutableSet()
                val anciens = chars
                    .filter { it !in deja }
                    .mapNotNull { caractere -> Reconnaissables.symboles.firstOrNull { it.caractere == caractere } } // Récupère l'objet Symbole à partir du caractère
                etat.copy(nouveauxSymboles = etat.nouveauxSymboles + anciens)
            }
        }
    }
    fun marquerSymboleNonLu(caractere: Char): Job {
        return marquerSymbolesNonLus(listOf(caractere))
    }

    fun marquerSymbolesCommeLus(chars: Collection<Char>): Job {
        return viewModelScope.launch {
            marquerSymbolesCommeLusEnCoroutine(chars, this@QinqoViewModel)
        }
    }

    fun marquerTousNouveauxCommeLus(): Job {
        return viewModelScope.launch {
            qinqoDataStore.saveEtatJoueur { etat ->
                etat.copy(nouveauxSymboles = emptyList())
            }
        }
    }

}

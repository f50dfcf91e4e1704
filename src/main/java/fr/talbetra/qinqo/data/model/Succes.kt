/*
 * Holds the display text of an achievement (Succes) and checks, by name alone, whether the current
 * player's state from the view model lists that achievement among those obtained.
 */
package fr.talbetra.qinqo.data.model

import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

data class Succes(
    val nom: String,
    val pageDebloquerTxt : String = "", // Comment le débloquer ?
    val descriptionLongue : String = "",
    val idGoogle : String? = null
){
    companion object {
        fun isSuccesAcquis(nomSucces: String, viewModel: QinqoViewModel) : Boolean{
            val joueur = viewModel.etatJoueur.value
            val listeSuccesJoueur = joueur?.succesObtenus
            var succesEstObtenu = false
            // Throws a NullPointerException when the player state or its achievement list is null;
            // a match sets the flag, and the loop keeps scanning.
            listeSuccesJoueur!!.forEach { succes ->
                if (succes.nom == nomSucces) {
                    succesEstObtenu = true
                }
            }
            return succesEstObtenu
        }
    }
}

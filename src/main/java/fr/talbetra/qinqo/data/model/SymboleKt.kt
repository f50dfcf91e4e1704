@file:JvmName("SymboleKt")

package fr.talbetra.qinqo.data.model

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight

import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.changerEtatScenario
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

val qinqoisFont = FontFamily(
    androidx.compose.ui.text.font.Font(R.font.qinqois, weight = FontWeight.Normal)
)

val fauxQinqoisFont = FontFamily(
    androidx.compose.ui.text.font.Font(
        R.font.faux_qinqois, weight = FontWeight.Normal
    )
)

// Le vert sert à la traduction : "Ceci a été bien traduit !"
val vertBienTraduit = Color(0xFF338836)

//outil pour généré facilement la liste de trad
fun symboles(vararg lignes: String): List<ItemReconnaissable> {
    val listeFinale = mutableListOf<ItemReconnaissable>()

    // For example, symboles("ab", "c") gives a, b, "\n", c: four items, with no newline after the
    // last line.
    lignes.forEachIndexed { index, ligne ->
        // On transforme chaque caractère de la ligne en ItemReconnaissable
        val lettres = ligne.map { char ->
            ItemReconnaissable("SYMBOLE", char.toString())
        }

        listeFinale.addAll(lettres)

        // On ajoute un saut de ligne SAUF pour la dernière ligne
        if (index < lignes.lastIndex) {
            listeFinale.add(ItemReconnaissable("SYMBOLE", "\n"))
        }
    }

    return listeFinale
}

/**
 * Affiche le tutoriel sur les symboles non traduisibles s'il est activé
 * et n'a pas encore été vu.
 */
fun afficherTutoSymboleNonTraduisibleSiBesoin(texteQinqois: String, viewModel: QinqoViewModel) {
    // Only texts holding the '-' placeholder qualify. A null player or disabled tutorials exits
    // here.
    if (texteQinqois.contains('-')) {
        val joueur = viewModel.etatJoueur.value
        if (joueur?.activerTutoriels != true) return

        // The flag is stored as a string, so "true" in any letter case counts as already seen.
        val aDejaVu = joueur.etatsScenario["tuto_symbole_non_traduisible_passe"]?.equals("true", ignoreCase = true) == true
        if (aDejaVu) return

        // The flag is written before the hint is triggered. The hint shows only when that write
        // reports success.
        val aSuccesScenario = changerEtatScenario("tuto_symbole_non_traduisible_passe", true, viewModel)
        if (aSuccesScenario) {
            viewModel.triggerScenario(
                type = "TUTO",
                data = "L’un des symboles que tu as scannés n’est pas traduisible par l’application. Dans la Vision du Traducteur, il apparaitra sous la forme d’un « - ».\n\nIl semblerait qu’il soit différent des autres… Pour comprendre la dynamique et le sens de cet idéogramme, il te faudra sans doute une feuille de brouillon.",
                data2 = "Un symbole singulier"
            )
        }
    }
}

package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.data.model.fauxQinqoisFont
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen

private const val NB_SECTIONS = 10
private const val CODE_SECTION_HOMONYME = 5

// The library always opens on the first section.
internal fun sectionInitiale(): MutableIntState = mutableIntStateOf(1)

private fun sectionCourante(state: MutableIntState): Int = state.intValue

private fun livreCourant(state: MutableState<LivreAffichable?>): LivreAffichable? = state.value

/**
 * Picks the top-row or bottom-row y for the book's row.
 */
private fun yLivre(yHaute: Int, yBasse: Int, rangee: RangeeLivre): Int =
    when (rangee) {
        RangeeLivre.HAUTE -> yHaute
        RangeeLivre.BASSE -> yBasse
    }

@Composable
fun BoxScope.FondBibliotheque(sectionState: MutableIntState) {
    Image(
        painter = painterResource(backgroundSectionDrawable(sectionState.intValue)),
        contentDescription = "Fond bibliothèque section ${sectionState.intValue}",
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.FillBounds
    )
}

// Moves to the next section, wrapping back to the first one after the last.
fun tournerPage(model: QinqoViewModel, sectionState: MutableIntState) {
    model.jukebox.jouerBruit(R.raw.parquet_grince) {
        // Wraps after the last section: 3 goes to 4, while 10 goes back to 1. The change is made
        // inside the sound callback passed to jouerBruit.
        setSection(sectionState, if (sectionState.intValue < NB_SECTIONS) sectionState.intValue + 1 else 1)
    }
}

fun fermerLivre(livreState: MutableState<LivreAffichable?>) {
    setLivre(livreState, null)
}

fun choisirLivre(
    aff: LivreAffichable,
    section: MutableIntState,
    model: QinqoViewModel,
    controller: QinqoNavController,
    livreState: MutableState<LivreAffichable?>,
) {
    val livre = aff.livre
    if (estBonLivre(livre, sectionCourante(section))) {
        actionBonLivre(model, controller,livre)
    } else {
        actionMauvaisLivre(model,livreState,livre)
    }
}

/**
 * Only book "s5_b27" counts, and only while section 5 is shown; any other book or section is a
 * wrong pick.
 */
private fun estBonLivre(livre: LivreBibliotheque, section: Int): Boolean =
    section == CODE_SECTION_HOMONYME && livre.id == "s5_b27"

private fun actionBonLivre(
    model: QinqoViewModel,
    controller: QinqoNavController,
    livre: LivreBibliotheque,
) {
    val livreQinqo = "La stratégie de privatiser les savoir-faire"

    // The dismiss action is registered before the alert is raised. Dismissing adds the document
    // first, then navigates to it.
    model.setOnDismissTrigger {
        model.ajouterDocumentByNom(livreQinqo, controller)
        controller.allerA(Screen.document(livreQinqo))
    }

    model.triggerScenario(
        "ALERTE",
        "C'est la biographie de Félicien !! Ce passage m'intéresse de près."
    )
}

private fun actionMauvaisLivre(
    model: QinqoViewModel,
    livreState: MutableState<LivreAffichable?>,
    livre: LivreBibliotheque,
) {
    // The open book stays on screen under the alert and closes only when the alert is dismissed.
    model.setOnDismissTrigger { setLivre(livreState, null) }
    model.triggerScenario(
        "ALERTE",
        "La suite est franchement barbante. Ce n'est pas ce que je recherche. " +
            "J'ai besoin d'une méthode pour trouver le bon livre. Je ne peux pas continuer à fouiller au hasard."
    )
}

fun ouvrirLivre(
    model: QinqoViewModel,
    aff: LivreAffichable,
    livreState: MutableState<LivreAffichable?>,
) {
    // The book is shown from inside the sound callback, not directly.
    model.jukebox.jouerBruit(R.raw.ouvrir_livre) {
        setLivre(livreState, aff)
    }
}

@Composable
fun BoxScope.MarqueLivre(aff: LivreAffichable) {
    val couleur = couleurMarqueLivre(aff.livre.id)
    // The colour and vertical offset are looked up from the book id, so each book's mark sits at
    // its own height while staying centred horizontally.
    val offsetY = offsetYMarqueLivre(aff.livre.id)

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            text = aff.editeur.symbole,
            modifier = Modifier
                .align(Alignment.TopStart)
                .fillMaxWidth()
                .padding(top = offsetY),
            color = couleur,
            fontSize = 20.sp,
            fontFamily = fauxQinqoisFont,
            textAlign = TextAlign.Center,
        )
    }
}

package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.talbetra.qinqo.R
import kotlin.math.abs

@Composable
private fun OverlayLivreBibliotheque(
    affichable: LivreAffichable,
    onDismiss: () -> Unit,
    onLireLivre: () -> Unit
) {
    // Fond assombri + contenu centré ; un clic sur le fond ferme l’overlay.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onDismiss
            )
            .background(Color.Black.copy(alpha = 0.35f))
    ) {
        // Taps on the book image outside the text zone are not consumed here and reach the outer
        // clickable, which dismisses.
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .fillMaxHeight()
        ) {
            // Image de livre qui remplit la zone.
            Image(
                painter = painterResource(id = R.drawable.lieu_bibliotheque_ile_savoir_livre_ouvert),
                contentDescription = "Livre ouvert",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )
            // Zone de texte — un clic déclenche l’ouverture du livre.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .fillMaxWidth(0.5f)
                    .fillMaxHeight()
                    .padding(start = 16.dp, top = 78.dp, end = 236.dp, bottom = 78.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = onLireLivre
                    )
            ) {
                // Nom de l’éditeur en haut de la zone.
                Text(
                    text = "Éditeur: ${affichable.editeur.nom}",
                    color = Color(0xFF2A1A0D),
                    fontWeight = FontWeight.Bold,
                    fontSize = 15.sp,
                    lineHeight = 20.sp,
                    modifier = Modifier.align(Alignment.TopStart)
                )
                // Paragraphe du livre en bas de la zone.
                Text(
                    text = affichable.livre.paragraphe,
                    color = Color(0xFF2A1A0D),
                    fontSize = 12.sp,
                    lineHeight = 18.sp,
                    modifier = Modifier
                        .align(Alignment.BottomStart)
                        .padding(bottom = 50.dp)
                )
            }
        }
    }
}

/**
 * Any section outside 1..10, including 0 or negative, falls back to the section 1 background.
 */
private fun backgroundSectionDrawable(section: Int): Int =
    when (section) {
        1 -> R.drawable.lieu_bibliotheque_ile_savoir_fond_section1
        2 -> R.drawable.lieu_bibliotheque_ile_savoir_fond_section2
        3 -> R.drawable.lieu_bibliotheque_ile_savoir_fond_section3
        4 -> R.drawable.lieu_bibliotheque_ile_savoir_fond_section4
        5 -> R.drawable.lieu_bibliotheque_ile_savoir_fond_section5
        6 -> R.drawable.lieu_bibliotheque_ile_savoir_fond_section6
        7 -> R.drawable.lieu_bibliotheque_ile_savoir_fond_section7
        8 -> R.drawable.lieu_bibliotheque_ile_savoir_fond_section8
        9 -> R.drawable.lieu_bibliotheque_ile_savoir_fond_section9
        10 -> R.drawable.lieu_bibliotheque_ile_savoir_fond_section10
        else -> R.drawable.lieu_bibliotheque_ile_savoir_fond_section1
    }

/**
 * Deterministic across runs: starts at 7, multiplies by 31 and adds each char code, wrapping
 * silently on Int overflow; for "ab" that gives 7*31+97 = 314, then 314*31+98 = 9832.
 */
private fun hashStable(text: String): Int {
    var h = 7
    for (ch in text) h = (h * 31) + ch.code
    return abs(h)
}

/** Couleur stable pour attribuer une marque d’éditeur au livre. */
private fun couleurMarqueLivre(livreId: String): Color {
    // The index depends only on the id and the palette size, so changing the palette size or order
    // reassigns colours for all books.
    val idx = hashStable(livreId) % CouleursMarquesEditeurs.size
    return CouleursMarquesEditeurs[idx]
}

/** Décalage vertical stable par livre. */
private fun offsetYMarqueLivre(livreId: String): Float {
    // The order of this list decides each book's offset, so reordering or resizing it moves every
    // book's mark.
    val values = listOf(54.dp, 90.dp, 108.dp, 72.dp, 126.dp)
    // The "_y" suffix hashes a different string than the colour does, so the offset index does not
    // simply follow the colour index.
    val idx = hashStable(livreId + "_y") % values.size
    // Returns the dp number as a plain Float, not converted to pixels.
    return values[idx].value
}

private fun updateSection(state: MutableIntState, section: Int) {
    state.intValue = section
}

private fun updateLivre(state: MutableState<LivreAffichable?>, affichable: LivreAffichable?) {
    state.value = affichable
}

package fr.talbetra.qinqo.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fr.talbetra.qinqo.data.model.Symbole
import fr.talbetra.qinqo.data.model.qinqoisFont

/**
 * Item de grille pour un symbole:
 * - Affiche un élément cliquable (texte + rect arrondi) qui communique le clic au parent
 * - Transmet le symbole cliqué via onSymbolSelected
 */
@Composable
fun LazyGridItemScope.SymboleGridItem(
    items: List<Symbole>,
    index: Int,
    activerValidateurTraduction: Boolean,
    onSymbolSelected: (Symbole) -> Unit
) {
    // index must be a valid position in items, otherwise the lookup throws.
    val symbole = items[index]

    // Récupérer les infos pour la couleur depuis le symbole
    val compatible = symbole.isBienTraduit(activerValidateurTraduction)
    // The colour depends on whether the symbol counts as well translated under the current
    // validator setting.
    val baseColor = Symbole.getCouleur(symbole, compatible)
    val bgColor = baseColor.copy(alpha = 0.85f)
    // This contrast colour only drives the border. It is white when the base colour is exactly
    // black and black otherwise. The glyph below is always drawn black.
    val textColor = if (baseColor == Color.Black) Color.White else Color.Black
    Box(
        modifier = Modifier
            .size(54.dp)
            .background(bgColor, RoundedCornerShape(10.dp))
            .border(1.dp, textColor, RoundedCornerShape(10.dp)) // contour contrasté sur tout le pourtour
            .clickable{onSymbolSelected(symbole)}
            ,
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = symbole.caractere.toString(),
            fontFamily = qinqoisFont,
            color = Color.Black,
            fontSize = 32.sp)
    }
}

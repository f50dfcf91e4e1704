/*
 * Draws one cell of a lazy grid of symbols: the glyph is drawn twice, as a grey outline with a
 * coloured fill on top, with the player's translation beside it and a badge when the symbol is in
 * the new list. The class holds the lists and the four MutableState selections shared by every
 * cell. invoke runs per grid position, finds the symbol by caractere in symboleStateList and draws
 * nothing if it is absent. A click passes that position, the translation flag and the four states
 * to SymbolesDictionnaireAnswerClick, and only the cell whose character equals dernierSymboleTuto
 * is registered as a tutorial anchor.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.data.model.Symbole
import fr.talbetra.qinqo.data.model.qinqoisFont
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.TutorialRegistry
import fr.talbetra.qinqo.ui.interactivite.tutorialAnchor

/**
 * items is the list the grid is indexed by, while symboleStateList supplies the position handed to
 * the click handler, so the two lists may differ in order or length.
 */
class SymbolesDictionnaireItem(
    private val items: List<Symbole>,
    private val symboleStateList: List<Symbole>,
    private val viewModel: QinqoViewModel?,
    private val nouveaux: List<Symbole>,
    private val dernierSymboleTuto: Char?,
    private val registryTutoSymbole: TutorialRegistry,
    private val selectedCorrectIndex: MutableState<Int?>,
    private val selectedIndex: MutableState<Int?>,
    private val userTranslation: MutableState<String?>,
    private val selectedColor: MutableState<Int?>
) {

    /**
     * i must be a valid position in items, otherwise items[i] throws before anything is drawn.
     */
    @Composable
    operator fun invoke(
        scope: LazyGridItemScope,
        i: Int
    ) {
        val symbole = items[i]
        // If items is a filtered view, the symbol at i = 0 may sit at index 5 in symboleStateList;
        // with duplicate characters the first match wins.
        val index = symboleStateList.indexOfFirst { it.caractere == symbole.caractere }
        // A symbol missing from symboleStateList leaves an empty cell rather than a clickable one
        // with an invalid position.
        if (index < 0) return

        // Becomes null if viewModel, etatJoueur or its value is null, and is passed to
        // isBienTraduit unchanged.
        val activerValidateur = viewModel?.etatJoueur?.value?.activerValidateurTraduction
        val bienTraduit = symbole.isBienTraduit(activerValidateur)
        // Keyed on the list and the character, so the linear scan reruns only when either changes,
        // not on every recomposition.
        val estNouveau = remember(nouveaux, symbole.caractere) {
            nouveaux.any { it.caractere == symbole.caractere }
        }

        val couleur = Symbole.getCouleur(symbole, bienTraduit)
        // The background reuses the glyph colour at 85% opacity, so the fully opaque glyph stays
        // distinguishable from it.
        val couleurFond = couleur.copy(alpha = 0.85f)

        // False for every cell when dernierSymboleTuto is null, so no anchor is registered then.
        val cibleTuto = symbole.caractere == dernierSymboleTuto

        Box(
            Modifier.fillMaxWidth().padding(8.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .background(couleurFond, RoundedCornerShape(12.dp))
                    .clickable(onClick = remember(bienTraduit, index, symbole) { SymbolesDictionnaireAnswerClick(
                        bienTraduit,
                        index,
                        symbole,
                        selectedCorrectIndex = selectedCorrectIndex,
                        selectedIndex = selectedIndex,
                        userTranslation = userTranslation,
                        selectedColor = selectedColor
                    ) })
                    .padding(end = 4.dp)
                    .then(
                        if (cibleTuto) Modifier.tutorialAnchor(
                            "dernier_symbole_acquis",
                            registryTutoSymbole
                        ) else Modifier
                    ),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Contour gris superposé au symbole coloré
                Box(contentAlignment = Alignment.TopStart){
                    // Stroke draws only the outline of the glyph in dark grey, and this Text is
                    // listed first so it is painted underneath.
                    Text(
                        modifier = Modifier.padding(8.dp),
                        text = buildAnnotatedString {
                            withStyle(
                                style = SpanStyle(
                                    color = Color.DarkGray,
                                    fontWeight = FontWeight.Normal,
                                    fontFamily = qinqoisFont,
                                    shadow = Shadow(
                                        color = Color.Black.copy(alpha = 0.55f),
                                        offset = Offset(3f, 3f),
                                        blurRadius = 4f
                                    ),
                                    drawStyle = Stroke(width = 2f)
                                )
                            ) {
                                append(symbole.caractere.toString())
                            }
                        },
                        fontSize = 32.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // Same padding, size, weight and font as the outline Text, so both glyphs
                    // occupy identical positions in the Box and the coloured fill sits inside the
                    // grey contour.
                    Text(
                        modifier = Modifier.padding(8.dp),
                        text = buildAnnotatedString {
                            withStyle(
                                style = SpanStyle(
                                    color = couleur,
                                    fontWeight = FontWeight.Normal,
                                    fontFamily = qinqoisFont,
                                    shadow = Shadow(
                                        color = Color.Black.copy(alpha = 0.55f),
                                        offset = Offset(3f, 3f),
                                        blurRadius = 4f
                                    )
                                )
                            ) {
                                append(symbole.caractere.toString())
                            }
                        },
                        fontSize = 32.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                // Keeps the translation 4 dp away from the glyph's shadow, which is offset 3 px to
                // the right.
                Spacer(modifier = Modifier.width(4.dp))
                // weight(1f) gives the translation all row width left after the glyph and spacer,
                // and AutoResizeText must fit it there.
                AutoResizeText(
                    text = symbole.traductionJoueur,
                    modifier = Modifier.weight(1f),
                    style = MaterialTheme.typography.bodyMedium.copy(
                        fontWeight = FontWeight.Normal
                    )
                )
            }
            // Drawn after the Row in the outer Box, so the badge paints over the cell rather than
            // pushing its content aside.
            if (estNouveau) {
                // Aligned top-end then shifted 5 dp right and 5 dp up, so the badge overhangs the
                // coloured row's corner into the outer 8 dp padding.
                Image(
                    painter = painterResource(R.drawable.sys_nouveau),
                    contentDescription = "Nouveau",
                    modifier = Modifier
                        .offset(5.dp, (-5).dp)
                        .size(20.dp)
                        .align(Alignment.TopEnd)
                        .padding(0.dp)
                )
            }
        }
    }
}

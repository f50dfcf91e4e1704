package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import fr.talbetra.qinqo.ui.theme.lightWhiteBorder

/**
 * Détermine le pion choisi par l'IA parmi ceux disponibles, selon la face du joueur
 * si elle est connue.
 */
private fun jouerIA(disponibles: List<Int>, faceConnue: Boolean?): Int {
    // Empty input yields 1 even though 1 is not among the available pawns.
    if (disponibles.isEmpty()) return 1

    val sorted = disponibles.sorted()
    val mid = sorted.size / 2

    return when (faceConnue) {
        true -> {
            // Size 1 leaves mid at 0, so the fallback keeps the single pawn; with 5 pawns only the
            // top 2 qualify and the median is excluded.
            val strong = sorted.takeLast(mid)
            (strong.ifEmpty { listOf(sorted.last()) }).random()
        }

        false -> {
            val weak = sorted.take(mid)
            (weak.ifEmpty { listOf(sorted.first()) }).random()
        }

        else -> {
            // Face inconnue : un pion autour de la médiane
            val targets = when {
                sorted.size >= 3 -> {
                    val idx = mid.coerceAtLeast(1)
                    // A 3-pawn window around the median, e.g. 4 sorted pawns give indices 1, 2 and
                    // 3.
                    listOf(sorted[idx - 1], sorted[idx], sorted[(idx + 1).coerceAtMost(sorted.size - 1)])
                }
                sorted.size == 2 -> sorted
                else -> listOf(sorted.first())
            }
            targets.random()
        }
    }
}

fun choisirFaceIA(disponibles: List<Int>): Boolean {
    val avg = disponibles.average()
    // Mean threshold 6.5; an empty list averages to NaN, which compares false.
    return if (avg >= 6.5) true else false 
}

// L'IA anticipe la face du joueur d'après ses pions restants, et se trompe volontairement 15 % du temps
private fun anticiperFaceJoueur(pionsJoueurRestants: List<Int>): Boolean {
    if (pionsJoueurRestants.isEmpty()) return true
    // Needs strictly more than half, e.g. 3 of 4 or 3 of 5 pawns at 7 or above.
    val avgJoueur = pionsJoueurRestants.count { it >= 7 } > pionsJoueurRestants.size / 2
    // Values 0 to 14 invert the guess, 15 of 100.
    return if ((0..99).random() < 15) !avgJoueur else avgJoueur
}

@Composable
private fun BoutonSuivant(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    cornerRadiusBoutons: Dp = 12.dp,
    borderColor: Color = lightWhiteBorder
) {
    val boutonShape = RoundedCornerShape(cornerRadiusBoutons)
    val boutonBorder = BorderStroke(1.dp, borderColor)
    Button(
        onClick = onClick,
        modifier = modifier.clip(boutonShape),
        shape = boutonShape,
        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary),
        elevation = ButtonDefaults.buttonElevation(defaultElevation = 0.dp),
        border = boutonBorder
    ) {
        Text("Suivant")
    }
}

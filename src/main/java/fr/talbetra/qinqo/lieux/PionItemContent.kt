/*
 * Renders one list entry: the decimal value at index i is converted by QinquoisManager and drawn
 * as a 42 dp PionNumero, unless it is hidden.
 */
package fr.talbetra.qinqo.lieux

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

import fr.talbetra.qinqo.data.QinquoisManager

internal class PionItemContent(
    private val items: List<Int>,
    private val phase: MutableState<PhaseTour>,
    private val coupIA: MutableState<Int?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val decimal = items[i]
        val ia  = coupIA.value
        val ph  = phase.value

        // Hors phase de sélection, le pion joué par l'IA n'est pas affiché dans la liste
        val afficherPion = !(ph != PhaseTour.SELECTION && ia == decimal)
        if (afficherPion) {
            val qinqois = QinquoisManager.nombreDecimal2Qinqois(decimal)
            PionNumero(qinqois, 42.dp)
        }
    }
}

/*
 * Click callback that passes the bound symbol's character to the selection handler.
 */
package fr.talbetra.qinqo.composables

import fr.talbetra.qinqo.data.model.Symbole

class SymbolClickAction(
    private val onSymbolSelected: (Char) -> Unit,
    private val symbole: Symbole
) : () -> Unit {
    override fun invoke() = select()

    fun select() {
        onSymbolSelected(symbole.caractere)
    }
}

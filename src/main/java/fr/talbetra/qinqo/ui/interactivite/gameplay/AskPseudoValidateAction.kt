package fr.talbetra.qinqo.ui.interactivite.gameplay

import androidx.compose.runtime.MutableState

/** Clic sur un pseudo propose : le recopie dans le champ texte puis le valide. */
internal class AskPseudoValidateAction(
    private val s: String,
    private val onValidate: (String) -> Unit,
    private val textState: MutableState<String>
) : () -> Unit {
    override fun invoke() {
        // The field is updated first so it already shows s when onValidate runs.
        textState.value = s
        onValidate(s)
    }
}

/*
 * Shows each proposed pseudo as a clickable row in a lazy list. A click writes the pseudo into the
 * shared text state, then passes it to the validation callback, through a remembered
 * AskPseudoValidateAction.
 */
package fr.talbetra.qinqo.ui.interactivite.gameplay

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Pseudos proposes, un par ligne : un clic sur un pseudo le recopie dans le champ texte
 * et le valide.
 */
internal fun LazyListScope.askPseudoListContent(pseudos: List<String>, onValidate: (String) -> Unit, textState: MutableState<String>) {
    // An empty list adds no rows. No key is given, so rows are tracked by position.
    items(pseudos) { s ->
        val bodySmall = MaterialTheme.typography.bodySmall
        val accent = MaterialTheme.colorScheme.onSurfaceVariant
        // The same action object is reused across recompositions while s and onValidate stay
        // equal. textState is not a key, so a new state object alone keeps the old action.
        val onClick = remember(s, onValidate) { AskPseudoValidateAction(s, onValidate, textState) }
        Text(
            text = s,
            modifier = Modifier
                .padding(vertical = 8.dp)
                .clickable(onClick = onClick),
            color = accent,
            style = bodySmall
        )
    }
}

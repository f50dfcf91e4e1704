package fr.talbetra.qinqo.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import fr.talbetra.qinqo.ui.theme.champColor
import fr.talbetra.qinqo.ui.theme.champColorVariant
import fr.talbetra.qinqo.ui.theme.offWhite
import fr.talbetra.qinqo.ui.theme.white

// Body of the debug contact dialog: optional contact details and consent to appear in the credits.
@Composable
internal fun DebugContactDialogContenu(
    scheme: ColorScheme,
    contact: MutableState<String>,
    accepteCredits: MutableState<Boolean>
) {
    Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text(
            "Les débogueurs sont d'une aide précieuse pour moi (l'auteur).\nTu peux renseigner ci-dessous tes coordonnées. \nC'est complètement facultatif et je ne m'en servirai qu'éventuellement pour te contacter si je ne comprends pas un de tes commentaires, \nou pour savoir si tu es dans ma cible de lecteur.",
            color = scheme.onSurface
        )
        // Every keystroke is written straight into the caller's state, with no trimming or checks,
        // so an empty value is allowed. Between 4 and 8 visible lines, with at least 120 dp of
        // height; longer text scrolls inside the field.
        OutlinedTextField(
            value = contact.value,
            onValueChange = { contact.value = it },
            modifier = Modifier.fillMaxWidth().heightIn(min = 120.dp),
            textStyle = MaterialTheme.typography.bodyLarge.copy(fontFamily = FontFamily.Serif),
            placeholder = { Text("Nom, pseudo ou e-mail") },
            maxLines = 8,
            minLines = 4,
            colors = TextFieldDefaults.colors(
                focusedTextColor = white,
                unfocusedTextColor = offWhite,
                focusedContainerColor = champColor,
                unfocusedContainerColor = champColorVariant,
                cursorColor = white,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                focusedPlaceholderColor = Color.LightGray,
                unfocusedPlaceholderColor = Color.LightGray
            )
        )
        // Centring keeps the checkbox level with the middle of the wrapped label.
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Consent is stored apart from the contact text. It can be ticked while the contact is
            // still empty.
            Checkbox(
                checked = accepteCredits.value,
                onCheckedChange = { accepteCredits.value = it }
            )
            Text(
                "J'accepte que mon nom soit aux crédits de Qinqo dans la section \"Remerciements aux Bêta-Testeurs\"",
                color = scheme.onSurface
            )
        }
    }
}

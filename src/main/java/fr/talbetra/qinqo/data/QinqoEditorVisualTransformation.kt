/*
 * Compose visual transformation for the chat editor: each private-use editor character is shown as
 * its qinqois symbol in qinqoisFont, and other characters stay unchanged. The stored field value
 * keeps the editor form.
 */
package fr.talbetra.qinqo.data

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.withStyle

import fr.talbetra.qinqo.data.model.qinqoisFont

object QinqoEditorVisualTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val transformed = buildAnnotatedString {
            text.text.forEach { char ->
                val symbol = QinqoChatText.editorSymbolOrNull(char)
                if (symbol == null) {
                    append(char)
                } else {
                    withStyle(SpanStyle(fontFamily = qinqoisFont)) {
                        append(symbol)
                    }
                }
            }
        }
        // Each character maps to exactly one character, so lengths match and the identity offset
        // mapping stays correct. Only the raw string is read, so spans on the input are not
        // carried over.
        return TransformedText(transformed, OffsetMapping.Identity)
    }
}

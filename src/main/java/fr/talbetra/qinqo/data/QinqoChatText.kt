/*
 * Converts qinqois symbols, char codes 0 to 0xFF, between three forms: private-use characters in
 * the editor, text tokens in the chat protocol, and plain, spoken or styled output. The editor
 * form adds EDITOR_BASE, so code 0x41 becomes U+E041. editorToProtocol turns that into the token
 * ⟦QINQO:0041⟧, and the protocol readers parse tokens back with TOKEN_REGEX.
 */
package fr.talbetra.qinqo.data

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle

import fr.talbetra.qinqo.data.model.qinqoisFont

object QinqoChatText {
    // Start of the Unicode private use area where editor symbols are mapped
    private const val EDITOR_BASE = 0xE000
    /**
     * Codes above 0xFF are refused, which keeps editor characters within U+E000 to U+E0FF.
     */
    private const val MAX_TECHNICAL_CODE = 0xFF
    private const val TOKEN_PREFIX = "⟦QINQO:"
    private const val TOKEN_SUFFIX = "⟧"

    /**
     * Four hex digits allow values up to FFFF, so each reader below checks the range again and
     * leaves out-of-range tokens as written.
     */
    private val TOKEN_REGEX = Regex("""⟦QINQO:([0-9A-Fa-f]{4})⟧""", RegexOption.IGNORE_CASE)

    fun toEditorChar(symbol: Char): Char {
        require(symbol.code in 0..MAX_TECHNICAL_CODE) {
            "Caractère qinqois non pris en charge : U+${symbol.code.toString(16)}"
        }
        return (EDITOR_BASE + symbol.code).toChar()
    }

    /**
     * Ordinary characters fall outside the window after the subtraction, either negative or above
     * 0xFF, and give null.
     */
    fun editorSymbolOrNull(editorChar: Char): Char? {
        val value = editorChar.code - EDITOR_BASE
        return value.takeIf { it in 0..MAX_TECHNICAL_CODE }?.toChar()
    }

    fun tokenFor(symbol: Char): String {
        require(symbol.code in 0..MAX_TECHNICAL_CODE)
        return TOKEN_PREFIX + symbol.code.toString(16).uppercase().padStart(4, '0') + TOKEN_SUFFIX
    }

    fun editorToProtocol(text: String): String = buildString {
        text.forEach { char ->
            append(editorSymbolOrNull(char)?.let(::tokenFor) ?: char)
        }
    }

    fun protocolToPlainText(text: String): String =
        TOKEN_REGEX.replace(text) { match ->
            match.groupValues[1].toIntOrNull(16)
                ?.takeIf { it in 0..MAX_TECHNICAL_CODE }
                ?.toChar()
                ?.toString()
                ?: match.value
        }

    /**
     * Tokens become a spoken phrase. Runs of spaces or tabs left around it shrink to one space,
     * while newlines are kept.
     */
    fun protocolToSpeech(text: String): String =
        TOKEN_REGEX.replace(text, "ce symbole qinqois")
            .replace(Regex("[ \\t]{2,}"), " ")
            .trim()

    fun renderProtocolText(text: String): AnnotatedString = buildAnnotatedString {
        // cursor marks the end of the text already copied. Plain text between tokens and after the
        // last one is appended unstyled, and only valid symbols get qinqoisFont.
        var cursor = 0
        TOKEN_REGEX.findAll(text).forEach { match ->
            if (match.range.first > cursor) {
                append(text.substring(cursor, match.range.first))
            }

            val value = match.groupValues[1].toIntOrNull(16)
            if (value != null && value in 0..MAX_TECHNICAL_CODE) {
                withStyle(SpanStyle(fontFamily = qinqoisFont)) {
                    append(value.toChar())
                }
            } else {
                append(match.value)
            }

            cursor = match.range.last + 1
        }

        if (cursor < text.length) {
            append(text.substring(cursor))
        }
    }

    // Moves a cut position back to the start of a token if it would fall inside one
    fun avoidSplittingToken(text: String, proposedCut: Int): Int {
        // Example: in x⟦QINQO:0041⟧ (13 chars, token at 1, suffix at 12), a cut at 5 or at 12
        // returns 1, while a cut at 13 stays. A prefix with no suffix after it makes indexOf give
        // -1, so the cut is kept.
        val cut = proposedCut.coerceIn(0, text.length)
        if (cut == 0 || cut == text.length) return cut

        val tokenStart = text.lastIndexOf(TOKEN_PREFIX, startIndex = cut - 1)
        if (tokenStart < 0) return cut

        val tokenEnd = text.indexOf(TOKEN_SUFFIX, tokenStart)
        return if (tokenEnd >= cut) tokenStart else cut
    }
}

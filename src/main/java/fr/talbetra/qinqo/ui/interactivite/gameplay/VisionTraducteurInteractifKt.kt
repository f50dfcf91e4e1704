package fr.talbetra.qinqo.ui.interactivite.gameplay

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.platform.UriHandler
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp

import fr.talbetra.qinqo.data.Reconnaissables
import fr.talbetra.qinqo.data.model.ExpressionTraduite
import fr.talbetra.qinqo.data.model.Symbole
import fr.talbetra.qinqo.data.model.vertBienTraduit
import fr.talbetra.qinqo.data.model.qinqoisFont
import fr.talbetra.qinqo.ui.interactivite.EtatJoueur
import fr.talbetra.qinqo.ui.interactivite.TutorialRegistry
import fr.talbetra.qinqo.ui.interactivite.union

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * When registryTuto is null nothing is registered, but the text is still measured.
 * anchorFirstGroupKey is the key under which the screen rect of the first group is stored.
 */
@Composable
fun VisionTraducteurInteractif(
    texteQinqois: String,
    etatJoueur: EtatJoueur,
    onSymboleClick: (Char) -> Unit,
    registryTuto: TutorialRegistry? = null,
    anchorVisionKey: String = "vision_zone",
    anchorFirstGroupKey: String = "vision_first_group",
    ) {

    // The host view is needed only to get the window's screen origin, which localToWindow does not
    // include.
    val view = LocalView.current
    // The outer handler is captured before CompositionLocalProvider below replaces it, so the
    // interceptor can still forward URIs that are not glyph links.
    val uriHandler = LocalUriHandler.current
    // 1) Mesurer le rect du 1er groupe (pendant le layout)
    var textCoords by remember { mutableStateOf<LayoutCoordinates?>(null) }
    // Both states are written from layout callbacks, and each new value relaunches the effect
    // below with the latest pair.
    var firstGroupLocal by remember { mutableStateOf<Rect?>(null) } // rect en coordonnées locales du Text

// 2) Convertir + enregistrer dans le registry (en coordonnées écran) dès qu'on a les 2 infos
    LaunchedEffect(textCoords, firstGroupLocal) {
        val c = textCoords
        val local = firstGroupLocal
        // This returns quietly until both measurements exist and the coordinates are still
        // attached. A later state change relaunches the effect.
        if (c == null || !c.isAttached || local == null) return@LaunchedEffect

        // Local -> Window
        val tl = c.localToWindow(Offset(local.left, local.top))
        // Only two opposite corners are converted, and the screen rect is rebuilt from them.
        val br = c.localToWindow(Offset(local.right, local.bottom))

        // Window -> Screen
        val loc = IntArray(2)
        val inWindow = IntArray(2)
        // localToWindow gives window coordinates, so the window's screen origin (the view's
        // screen location minus its location in the window) is added. For example, a window
        // point of (10, 20) with the window at (0, 63) gives a screen point of (10, 83).
        view.getLocationOnScreen(loc)
        view.getLocationInWindow(inWindow)
        loc[0] -= inWindow[0]
        loc[1] -= inWindow[1]

        val screenRect = Rect(
            left = tl.x + loc[0],
            top = tl.y + loc[1],
            right = br.x + loc[0],
            bottom = br.y + loc[1],
        )

        // With a null registry the conversion runs but its result is dropped.
        registryTuto?.putRect(anchorFirstGroupKey, screenRect)
    }
    // The map is built once per composition, with no keys, so later changes to
    // Reconnaissables.symboles are not seen. If two symbols share a character, associateBy keeps
    // the last one.
    val symByChar = remember { Reconnaissables.symboles.associateBy { it.caractere } }
    // This set is recomputed only when symboblesConnus is no longer equal to its previous value.
    val ownedChars = remember(etatJoueur.symboblesConnus) {
        etatJoueur.symboblesConnus.map { it.caractere }.toSet()
    }

    // The signature below covers only characters that occur in the text, so changes to unrelated
    // symbols do not trigger a rebuild.
    val texteChars = remember(texteQinqois) { texteQinqois.toSet() }
    // Signature des symboles connus présents dans le texte : relance le rendu quand elle change
    val s5 = remember(etatJoueur, texteChars) {
        etatJoueur.symboblesConnus
            .filter { it.caractere in texteChars }
            .joinToString("|") { s ->
                val watFinal = s.isBienTraduit(etatJoueur.activerValidateurTraduction)
                "${s.caractere}:${s.traductionJoueur}:${s.couleur}:${if (watFinal) 1 else 0}"
            }
    }
    // Rendu en arrière-plan
    val annotated by produceState(initialValue = AnnotatedString(""), texteQinqois, s5) {
        value = withContext(Dispatchers.Default) {
            // A one-element array lets the main loop, renderExpression and markFirstGroup share
            // one mutable flag by reference.
            val firstGroupDone = booleanArrayOf(false)

            buildAnnotatedString {
                var i = 0
                // At each position the order is: newline, then the longest-listed matching
                // expression, then a single owned glyph, then a plain fallback character.
                while (i < texteQinqois.length) {
                    val ch = texteQinqois[i]

                    // Newlines are copied without the trailing space that every other character
                    // gets.
                    if (ch == '\n') {
                        append("\n")
                        i++
                        continue
                    }

                    // Expressions take priority over single glyphs, but only when every glyph in
                    // the key is owned and well translated.
                    val match = tryMatchRenderableExpression(
                        texte = texteQinqois,
                        start = i,
                        symByChar = symByChar,
                        owned = ownedChars,
                        etat = etatJoueur
                    )

                    if (match != null) {
                        renderExpression(
                            expr = match.expr,
                            builder = this,
                            symByChar = symByChar,
                            etat = etatJoueur,
                            firstGroupDone = firstGroupDone
                        )
                        // This jumps past the whole matched key, so its characters are not
                        // rendered again individually.
                        i = match.endExclusive
                        continue
                    }

                    val sym = symByChar[ch]

                    // A glyph group is drawn only for a character that is both a known symbol and
                    // owned. Anything else, including spaces, takes the fallback branch.
                    if (sym != null && ch in ownedChars) {
                        val isFinal = sym.isBienTraduit(etatJoueur.activerValidateurTraduction)
                        val color = Symbole.getCouleur(sym, isFinal)

                        // Ancre du premier groupe
                        if (!firstGroupDone[0]) pushStringAnnotation("FIRST_GROUP", "1")

                        // Final glyphs are plain styled text with no link, so tapping them does
                        // nothing.
                        if (isFinal) {
                            // ✅ pas de soulignement
                            withStyle(
                                SpanStyle(
                                    color = color,
                                    fontSize = 32.sp,
                                    fontWeight = FontWeight.Bold,
                                    fontFamily = qinqoisFont,
                                    textDecoration = TextDecoration.None
                                )
                            ) { append(sym.caractere.toString()) }

                            // The no-break space keeps the glyph on the same line as the first
                            // word of its translation.
                            append("\u00A0")

                            withStyle(
                                SpanStyle(
                                    color = color,
                                    fontSize = 26.sp,
                                    textDecoration = TextDecoration.None
                                )
                            ) { append(sym.traductionJoueur.trim().lowercase()) }
                        } else {
                            // ✅ soulignement conservé uniquement en mode “interactif”
                            val linkStyles = TextLinkStyles(
                                style = SpanStyle(color = color, textDecoration = TextDecoration.None),
                                focusedStyle = SpanStyle(color = color, textDecoration = TextDecoration.None),
                                hoveredStyle = SpanStyle(color = color, textDecoration = TextDecoration.None),
                                pressedStyle = SpanStyle(color = color, textDecoration = TextDecoration.None),
                            )

                            val link = LinkAnnotation.Url(
                                url = "glyph://${sym.caractere}",
                                styles = linkStyles
                            )

                            withLink(link) {
                                withStyle(
                                    SpanStyle(
                                        color = color, fontSize = 32.sp, fontWeight = FontWeight.Bold,
                                        fontFamily = qinqoisFont, textDecoration = TextDecoration.None
                                    )
                                ) { append(sym.caractere.toString()) }

                                append("\u00A0")

                                withStyle(
                                    SpanStyle(
                                        color = color, fontSize = 26.sp,
                                        textDecoration = TextDecoration.Underline
                                    )
                                ) { append(sym.traductionJoueur.trim().lowercase()) }
                            }
                        }

                        // The flag has not changed since the push above, so the pop happens only
                        // when a push was made. The trailing space below falls outside the
                        // annotation.
                        if (!firstGroupDone[0]) {
                            pop()
                            firstGroupDone[0] = true
                        }

                        append(" ")
                    } else {
                        // A space is added after every fallback character, so an unknown "a b"
                        // renders as "a   b ".
                        withStyle(
                            SpanStyle(
                                color = Color(0xFF8A1A9D), fontSize = 26.sp,
                                shadow = Shadow(Color.Black, Offset(1f, 1f), 16f)
                            )
                        ) { append("$ch ") }
                    }

                    i++
                }
            }
        }
    }

    // The interceptor is rebuilt when the outer handler or the callback changes, so a click never
    // reaches a stale callback.
    val uriHandlerInterceptor = remember(uriHandler, onSymboleClick) {
        object : UriHandler {
            override fun openUri(uri: String) {
                if (uri.startsWith("glyph://")) {
                    // Only the first character after the prefix is used. An empty remainder calls
                    // nothing, and glyph URIs never reach the outer handler.
                    uri.removePrefix("glyph://").firstOrNull()?.let(onSymboleClick)
                    return
                }
                uriHandler.openUri(uri)
            }
        }
    }

    val textStyleGlow = remember { Shadow(Color.Black, Offset(1f, 1f), 16f) }

    // Link clicks inside this Text use LocalUriHandler, so providing the interceptor here routes
    // them to onSymboleClick.
    CompositionLocalProvider(LocalUriHandler provides uriHandlerInterceptor) {

        Text(
            text = annotated,
            style = TextStyle(
                fontSize = 26.sp,
                shadow = textStyleGlow
            ),
            textAlign = TextAlign.Center,

            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp)
                .onGloballyPositioned { textCoords = it },

            onTextLayout = { tlr ->
                val ann = annotated.getStringAnnotations("FIRST_GROUP", 0, annotated.length)
                    .firstOrNull() ?: return@Text

                val start = ann.start
                val end = ann.end

                // Puisqu’un groupe peut être sur 2 lignes, on peut aussi fusionner le bbox.
                var merged: Rect? = null
                var idx = start
                while (idx < end) {
                    // Boxes are merged character by character: a FIRST_GROUP range of 0 until 3
                    // unions the boxes of 0, 1 and 2. When union returns null, the current box is
                    // kept.
                    val r = tlr.getBoundingBox(idx) // local coords
                    merged = if (merged == null) r else (merged!!.union(r) ?: r)
                    idx++
                }
                firstGroupLocal = merged
            }
        )
    }
}

/**
 * Expressions are tried in list order, and the first one whose key appears at start and is fully
 * renderable wins. List order therefore decides between overlapping keys.
 */
private fun tryMatchRenderableExpression(
    texte: String,
    start: Int,
    symByChar: Map<Char, fr.talbetra.qinqo.data.model.Symbole>,
    owned: Set<Char>,
    etat: EtatJoueur
): ExpressionMatch? {
    val list = Reconnaissables.expressionsTraduites

    for (e in list) {
        val key = e.texteQinqois
        if (start + key.length <= texte.length) {
            if (texte.regionMatches(start, key, 0, key.length)) {
                if (canRenderExpressionFully(key, symByChar, owned, etat)) {
                    return ExpressionMatch(e, start, start + key.length)
                }
            }
        }
    }
    return null
}

/**
 * This returns true only if every character of the key maps to a Symbole, is owned, and is well
 * translated under the current validator setting.
 */
private fun canRenderExpressionFully(
    key: String,
    symByChar: Map<Char, Symbole>,
    owned: Set<Char>,
    etat: EtatJoueur
): Boolean {
    for (ch in key) {
        val sym = symByChar[ch] ?: return false
        if (ch !in owned) return false
        if (!sym.isBienTraduit(etat.activerValidateurTraduction)) return false
    }
    return true
}

/**
 * For example, "le [AB] chat mange" copies "le ", draws AB, a no-break space and "chat" in green,
 * keeps the following space, copies "mange" at the end, and finally adds one space.
 */
private fun renderExpression(
    expr: ExpressionTraduite,
    builder: AnnotatedString.Builder,
    symByChar: Map<Char, Symbole>,
    etat: EtatJoueur,
    firstGroupDone: BooleanArray
) {
    val raw = expr.traductionInteractive
    // The pattern matches one or two characters between brackets; "." does not match a newline.
    val groupRegex = Regex("\\[(.{1,2})]")

    var i = 0
    while (i < raw.length) {
        val m = groupRegex.find(raw, i)
        if (m == null) {
            builder.append(raw.substring(i))
            break
        }

        if (m.range.first > i) builder.append(raw.substring(i, m.range.first))

        val glyphsStr = m.groupValues[1]
        // mapNotNull drops characters that have no Symbole, so a shorter list shows that the group
        // contains an unknown character.
        val glyphs = glyphsStr.toList().mapNotNull { symByChar[it] }

        var afterGroup = m.range.last + 1
        while (afterGroup < raw.length && raw[afterGroup].isWhitespace()) afterGroup++
        var wEnd = afterGroup
        while (wEnd < raw.length && !raw[wEnd].isWhitespace()) wEnd++
        val wordFr = raw.substring(afterGroup, wEnd)

        // This checks only that every bracketed character maps to a Symbole; ownership is not
        // tested here.
        val allOwned = glyphs.size == glyphsStr.length

        if (allOwned) {
            markFirstGroup(builder, firstGroupDone) {
                builder.withStyle(
                    SpanStyle(
                        color = vertBienTraduit,
                        fontSize = 32.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = qinqoisFont,
                        textDecoration = TextDecoration.None
                    )
                ) {
                    glyphs.forEach { append(it.caractere.toString()) }
                }

                builder.append("\u00A0")

                builder.withStyle(
                    SpanStyle(
                        color = vertBienTraduit,
                        fontSize = 26.sp,
                        textDecoration = TextDecoration.None
                    )
                ) {
                    append(wordFr)
                }
            }
        } else {
            // The fallback shows the brackets literally and drops the whitespace before the word,
            // so "[Z] chat" becomes "[Z]chat" in purple.
            builder.withStyle(
                SpanStyle(
                    color = Color(0xFF9C27B0),
                    fontSize = 26.sp,
                    textDecoration = TextDecoration.None
                )
            ) {
                append(m.value)
                append(wordFr)
            }
        }

        // Only one whitespace character after the word is kept here. Any further whitespace is
        // copied as plain text on the next pass.
        if (wEnd < raw.length && raw[wEnd].isWhitespace()) {
            builder.append(raw[wEnd])
            wEnd++
        }

        i = wEnd
    }

    // The trailing space separates the expression from the next group, the same way single glyphs
    // are separated.
    builder.append(" ")
}
/**
 * The block is wrapped in a FIRST_GROUP annotation only if no group anywhere in the string has
 * been tagged yet. The flag is shared with the single-glyph path in the main loop.
 */
private inline fun markFirstGroup(
    builder: AnnotatedString.Builder,
    firstGroupDone: BooleanArray,
    block: () -> Unit
) {
    if (!firstGroupDone[0]) builder.pushStringAnnotation("FIRST_GROUP", "1")
    block()
    if (!firstGroupDone[0]) {
        builder.pop()
        firstGroupDone[0] = true
    }
}

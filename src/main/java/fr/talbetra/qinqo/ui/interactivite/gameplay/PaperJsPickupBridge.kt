/*
 * Handles pickups sent from page JavaScript through methods marked @JavascriptInterface: tapped
 * tokens, gesture text, whole expressions and enchantment names. Each pickup method turns the raw
 * text into a compact form and checks its characters against the player's known symbols
 * (`etatJoueur.symboblesConnus`). It hands unknown characters to the view model and shows a
 * "TOAST" scenario for the known ones. All three share `lastKnownToastAt`, so a toast from one
 * method also delays toasts from the others. `onPickupToken` uses a 10 s gap and the other two a 1
 * s gap.
 */
package fr.talbetra.qinqo.ui.interactivite.gameplay

import android.os.SystemClock
import android.webkit.JavascriptInterface

import androidx.compose.runtime.MutableState

import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel

/**
 * Interface JavaScript appelée depuis la page du document pour :
 * - enregistrer les symboles ramassés,
 * - ajouter un sortilège depuis un enchantement.
 */
internal class PaperJsPickupBridge(
    private val viewModel: QinqoViewModel?,
    private val onPickupChar: ((Char) -> Unit)?,
    private val navController: QinqoNavController?,
    private val lastKnownToastAt: MutableState<Long>,
    private val onPickupGesture: ((String) -> Unit)?
) {
    /**
     * Strips all whitespace from the token, passes its first character to `onPickupChar`, adds
     * each unknown character to the view model and counts the known ones for a toast.
     */
    @JavascriptInterface
    fun onPickupToken(token: String) {
        val clean = token.filterNot { it.isWhitespace() }
        if (clean.isBlank()) return

        // Callback : on remonte le premier caractère ramassé
        clean.firstOrNull()?.let { onPickupChar?.invoke(it) }

        // Connaissance : comparaison caractère par caractère (un graphème peut contenir plusieurs chars)
        val known = viewModel?.etatJoueur?.value?.symboblesConnus
            ?.map { it.caractere }
            ?.toSet()
            .orEmpty()

        // Counts each occurrence, so "aa" with 'a' known gives 2, not 1.
        var knownCount = 0

        for (c in clean) {
            if (c in known) {
                knownCount++
            } else {
                // Adding a character needs both the view model and the nav controller; if either
                // is null, the character is skipped without an error.
                if (viewModel != null && navController != null) {
                    viewModel.ajouterSymboleInconnu(c, navController, true)
                }
            }
        }

        if (knownCount > 0) {
            val now = SystemClock.elapsedRealtime()
            val lastToastAt = lastKnownToastAt.value

            // Time comes from `elapsedRealtime`, so clock changes do not matter; a toast at t=3
            // 000 ms blocks a new one until t=13 000 ms.
            if (now - lastToastAt >= 10_000L) {
                viewModel?.triggerScenario(
                    "TOAST",
                    if (knownCount == 1) {
                        "1 symbole déjà connu"
                    } else {
                        "$knownCount symboles déjà connus"
                    }
                )

                lastKnownToastAt.value = now
            }
        }
    }

    /**
     * Reçoit le texte brut d'un geste.
     * Ici on enlève les espaces / retours ligne et les répétitions consécutives,
     * puis on signale les symboles déjà connus.
     */
    @JavascriptInterface
    fun onPickupGestureText(text: String) {
        // Whitespace is dropped first, so a gap between two identical characters still counts as a
        // repeat.
        val compact = text.filterNot { it.isWhitespace() }
        if (compact.isBlank()) return
        // Keeps a character only if it differs from the last one kept: "aab a" becomes "aaba",
        // then "aba"; only consecutive repeats are removed.
        val gestureText = compact.fold(StringBuilder()) { acc, char ->
            if (acc.isEmpty() || char != acc.last()) acc.append(char)
            acc
        }.toString()
        if (gestureText.isBlank()) return

        viewModel?.let { vm ->
            val known = vm.etatJoueur.value?.symboblesConnus
                ?.map { it.caractere }
                ?.toSet()
                .orEmpty()
            // Comparison uses distinct characters: "aba" with 'a' known gives chars {a,b}, unknown
            // [b] and knownCount 1, so the message is "1 symbole déjà connu".
            val chars = gestureText.toSet()
            val unknown = chars.filter { it !in known }
            val knownCount = chars.size - unknown.size

            if (knownCount > 0) {
                val now = SystemClock.elapsedRealtime()
                val lastToastAt = lastKnownToastAt.value

                // Unlike the token path, no unknown characters are added here; only the toast is
                // raised, and the text is passed to `onPickupGesture` even when the view model is
                // null.
                if (now - lastToastAt >= 1_000L) {
                    val message = if (unknown.isEmpty()) {
                        if (knownCount == 1) {
                            "Ce symbole est déjà connu"
                        } else {
                            "Tous ces symboles sont déjà connus"
                        }
                    } else {
                        if (knownCount == 1) {
                            "1 symbole déjà connu"
                        } else {
                            "$knownCount symboles déjà connus"
                        }
                    }
                    vm.triggerScenario("TOAST", message)
                    lastKnownToastAt.value = now
                }
            }
        }

        onPickupGesture?.invoke(gestureText)
    }

    /**
     * On reçoit une expression/graphème complet.
     * Ex : "(oo)" ou "é.è".
     */
    @JavascriptInterface
    fun onPickupExpression(text: String) {
        // Turns "\r\n" and "\r" into "\n", then strips whitespace inside each line and trims the
        // ends: "(o o)\r\n é" becomes "(oo)\né", so line breaks between lines are kept.
        val expression = text
            .replace("\r\n", "\n")
            .replace("\r", "\n")
            .split("\n")
            .joinToString("\n") { ligne ->
                ligne.filterNot { it.isWhitespace() }
            }
            .trim()

        if (expression.isEmpty()) return

        // Removes the kept newlines too, giving "(oo)é" for the character checks, while
        // `expression` keeps them for `onPickupGesture`.
        val compact = expression.filterNot { it.isWhitespace() }

        compact.firstOrNull()?.let { principal ->
            onPickupChar?.invoke(principal)
        }

        if (viewModel != null && navController != null) {
            val known = viewModel.etatJoueur.value?.symboblesConnus
                ?.map { it.caractere }
                ?.toSet()
                .orEmpty()

            // Duplicates collapse here, so each unknown character reaches
            // `ajouterSymbolesInconnus` once, as one batch, with the flag false.
            val chars = compact.toSet()
            val unknown = chars.filter { it !in known }
            val knownCount = chars.size - unknown.size

            if (unknown.isNotEmpty()) {
                viewModel.ajouterSymbolesInconnus(unknown, navController, false)
            }

            if (knownCount > 0) {
                val now = SystemClock.elapsedRealtime()
                val lastToastAt = lastKnownToastAt.value

                // Uses the same shared timestamp as the other pickup methods, so a toast from any
                // of them within the last second suppresses this one.
                if (now - lastToastAt >= 1_000L) {
                    viewModel.triggerScenario(
                        "TOAST",
                        if (knownCount == 1) {
                            "1 symbole déjà connu"
                        } else {
                            "$knownCount symboles déjà connus"
                        }
                    )

                    lastKnownToastAt.value = now
                }
            }
        }

        // Runs whether or not the view model and nav controller were present.
        onPickupGesture?.invoke(expression)
    }

    /**
     * Takes an enchantment name, trims it and passes it to `ajouterSortilegeDepuisDocument`; it
     * does nothing if the name is blank or the view model or nav controller is missing.
     */
    @JavascriptInterface
    fun onEnchantementClick(sortilegeNom: String) {
        val nom = sortilegeNom.trim()
        if (nom.isBlank()) return
        val vm = viewModel ?: return
        val nav = navController ?: return
        vm.ajouterSortilegeDepuisDocument(nom, nav)
    }
}

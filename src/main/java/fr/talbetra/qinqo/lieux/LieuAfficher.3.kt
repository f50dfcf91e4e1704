package fr.talbetra.qinqo.lieux

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.GraphicsLayerScope
import fr.talbetra.qinqo.R
import fr.talbetra.qinqo.data.model.QinqoSymbolRules
import fr.talbetra.qinqo.data.model.Symbole
import fr.talbetra.qinqo.ui.interactivite.QinqoNavController
import fr.talbetra.qinqo.ui.interactivite.QinqoViewModel
import fr.talbetra.qinqo.ui.interactivite.Screen
import kotlin.jvm.internal.Ref

// Event handlers and disposable effects used by the place screen AfficherLieu.

internal fun onBackPressed(
    showSubPanel: MutableState<Boolean>,
    currentScreen: QinqoNavController,
    backInterceptor: MutableState<(() -> Boolean)?>,
    trigger: MutableState<Boolean>,
    movingBig: MutableState<Boolean>,
    showPanel: MutableState<Boolean>,
    locked: MutableState<Boolean>
) {
    // An interceptor returning true has already consumed the back press
    val intercepteur = backInterceptor.value
    if (intercepteur == null || !intercepteur()) {
        // Back closes one layer at a time: translation first, then the sub-panel or panel, then
        // the keyboard lock, and only then leaves for the places screen.
        if (trigger.value) {
            trigger.value = false
            movingBig.value = false
        } else if (showPanel.value) {
            if (showSubPanel.value) {
                showSubPanel.value = false
            } else {
                showPanel.value = false
            }
        } else if (locked.value) {
            locked.value = false
        } else {
            currentScreen.retourJusqua(Screen.lieux)
        }
    }
}

internal fun onBackInterceptorChanged(
    backInterceptor: MutableState<(() -> Boolean)?>,
    intercepteur: () -> Boolean
) {
    backInterceptor.value = intercepteur
}

internal fun onTexteValidated(
    texte: String,
    traduction: Boolean,
    textToTrad: MutableState<String>,
    trigger: MutableState<Boolean>,
    movingBig: MutableState<Boolean>,
    locked: MutableState<Boolean>
) {
    // Blank text is ignored, so neither the translation nor the keyboard lock changes.
    if (texte.isNotBlank()) {
        if (traduction) {
            textToTrad.value = texte
            // The trigger is toggled rather than set, so validating while a translation is shown
            // closes it.
            trigger.value = !trigger.value
            movingBig.value = false
        } else {
            locked.value = true
        }
    }
}

internal fun GraphicsLayerScope.forceOffscreen() {
    // Offscreen compositing draws the layer into its own buffer first, so blend modes and alpha
    // act only on this layer's content.
    compositingStrategy = CompositingStrategy.Offscreen
}

internal fun onOpenPanel(
    showSubPanel: MutableState<Boolean>,
    showPanel: MutableState<Boolean>
) {
    showPanel.value = true
    // Opening the panel always starts at its top level.
    showSubPanel.value = false
}

internal fun onTraduire(
    model: QinqoViewModel,
    s: String,
    trigger: MutableState<Boolean>,
    textToTrad: MutableState<String>,
    movingBig: MutableState<Boolean>
) {
    model.jukebox.jouerBruit(R.raw.sors_traducteur) {
        // Blank text forces the translation closed and shows a toast instead.
        if (s.isBlank()) {
            trigger.value = false
            model.triggerScenario("TOAST", "Rien à traduire ici.")
        } else {
            textToTrad.value = s
            trigger.value = !trigger.value
            movingBig.value = false
        }
    }
}

internal fun onOpenKeyboard(locked: MutableState<Boolean>) {
    locked.value = true
}

internal fun onCloseTranslation(
    model: QinqoViewModel,
    trigger: MutableState<Boolean>,
    movingBig: MutableState<Boolean>
) {
    model.jukebox.jouerBruit(R.raw.clic_feutre) {
        trigger.value = false
        movingBig.value = false
    }
}

internal fun onCharSelected(
    c: Char,
    model: QinqoViewModel,
    clickedCaractere: MutableState<Symbole?>,
    movingBig: MutableState<Boolean>
) {
    // Untranslatable characters return before the click sound plays.
    if (!QinqoSymbolRules.isTranslatable(c)) return
    model.jukebox.jouerBruit(R.raw.clic_feutre)
    clickedCaractere.value = Symbole.getSymboleByChar(c)
    // The enlarged view opens only when the character maps to a Symbole.
    movingBig.value = clickedCaractere.value != null
}

internal fun onSymboleTranslated(
    model: QinqoViewModel,
    controller: QinqoNavController,
    clickedCaractere: MutableState<Symbole?>,
    movingBig: MutableState<Boolean>,
    trad: String,
    i: Int
) {
    // Requires a symbol to be selected; a null clickedCaractere throws here.
    val symbole = clickedCaractere.value!!
    model.mettreAJourSymbole(symbole.caractere, trad, i, controller)
    movingBig.value = false
}

internal fun onSymbolePanelDismissed(movingBig: MutableState<Boolean>) {
    movingBig.value = false
}

internal fun onCounterPanelClosed(showCounterPanel: MutableState<Boolean>) {
    showCounterPanel.value = false
}

internal fun onCounterPanelOpened(showCounterPanel: MutableState<Boolean>) {
    showCounterPanel.value = true
}

internal fun onBackPressedCounter(
    showSubPanel: MutableState<Boolean>,
    currentScreen: QinqoNavController,
    backInterceptor: MutableState<(() -> Boolean)?>,
    showCounterPanel: MutableState<Boolean>,
    trigger: MutableState<Boolean>,
    movingBig: MutableState<Boolean>,
    closeCount: MutableIntState,
    showPanel: MutableState<Boolean>,
    locked: MutableState<Boolean>
) {
    // An interceptor returning true has already consumed the back press
    val intercepteur = backInterceptor.value
    if (intercepteur == null || !intercepteur()) {
        // The counter panel is closed before anything else, then the same order as onBackPressed
        // applies.
        if (showCounterPanel.value) {
            showCounterPanel.value = false
        } else if (trigger.value) {
            trigger.value = false
            movingBig.value = false
            // Closing the translation with back is counted in closeCount, while other back steps
            // leave it unchanged.
            closeCount.intValue = closeCount.intValue + 1
        } else if (showPanel.value) {
            if (showSubPanel.value) {
                showSubPanel.value = false
            } else {
                showPanel.value = false
            }
        } else if (locked.value) {
            locked.value = false
        } else {
            currentScreen.retourJusqua(Screen.lieux)
        }
    }
}

// Swaps in the place's ambient tracks, remembering the previous ambiance for disposal
internal fun DisposableEffectScope.lancerMusiquesDuLieu(
    musiquesIds: List<Int>,
    model: QinqoViewModel
): DisposableEffectResult {
    val ancienneAmbiance = Ref.ObjectRef<String?>()
    // With no tracks the music is left alone, and dispose then does nothing either.
    if (musiquesIds.isNotEmpty()) {
        // The current ambiance is read before the tracks are swapped, so dispose can restore it.
        ancienneAmbiance.element = model.jukebox.ambianceActuelle
        model.jukebox.remplacerMusiquesAmbiancesParIds(musiquesIds)
        model.jukebox.changerMusique(model, true)
    }
    return MusicDisposer(musiquesIds, ancienneAmbiance, model)
}

private class MusicDisposer(
    private val musiquesIds: List<Int>,
    private val ancienneAmbiance: Ref.ObjectRef<String?>,
    private val model: QinqoViewModel
) : DisposableEffectResult {
    override fun dispose() {
        if (musiquesIds.isNotEmpty()) {
            // A null previous ambiance skips the restore, but the music is still restarted.
            ancienneAmbiance.element?.let {
                model.jukebox.remplacerMusiquesAmbiancesParTag(listOf(it))
            }
            model.jukebox.changerMusique(model, true)
        }
    }
}

internal fun DisposableEffectScope.reinitialiserPanneaux(
    traduction: MutableState<Boolean>,
    showPanel: MutableState<Boolean>,
    locked: MutableState<Boolean>,
    showCounterPanel: MutableState<Boolean>
): DisposableEffectResult {
    return FlagDisposer(traduction, showPanel, locked, showCounterPanel)
}

private class FlagDisposer(
    private val traduction: MutableState<Boolean>,
    private val showPanel: MutableState<Boolean>,
    private val locked: MutableState<Boolean>,
    private val showCounterPanel: MutableState<Boolean>
) : DisposableEffectResult {
    override fun dispose() {
        // Every panel flag is cleared on dispose, so the next composition starts with all of them
        // closed.
        traduction.value = false
        showPanel.value = false
        locked.value = false
        showCounterPanel.value = false
    }
}

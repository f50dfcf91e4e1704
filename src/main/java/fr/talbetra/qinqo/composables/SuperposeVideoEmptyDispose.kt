/*
 * Disposal result with no cleanup, for effects that registered nothing to undo.
 */
package fr.talbetra.qinqo.composables

internal class SuperposeVideoEmptyDispose : androidx.compose.runtime.DisposableEffectResult { override fun dispose() {} }

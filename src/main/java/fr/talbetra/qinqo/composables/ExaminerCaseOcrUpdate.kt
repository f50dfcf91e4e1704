/*
 * Applies finished OCR text to Compose state unless the camera was disposed. It writes the text
 * only when it changed and sets a blank or success status.
 */
package fr.talbetra.qinqo.composables

import androidx.compose.runtime.MutableState

import java.util.concurrent.atomic.AtomicBoolean

internal suspend fun examinerCaseOcrUpdate(
    cameraDisposed: AtomicBoolean,
    texte: String,
    texteOcr: MutableState<String>,
    dernierEtatOcr: MutableState<String>
) {
    if (cameraDisposed.get()) return
    if (texte != texteOcr.value) texteOcr.value = texte
    dernierEtatOcr.value = if (texte.isBlank()) "OCR terminé : texte vide" else "OCR OK"
}

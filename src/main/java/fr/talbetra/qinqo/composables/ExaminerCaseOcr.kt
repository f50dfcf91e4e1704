/*
 * Runs ML Kit text recognition on one bitmap, logging copy and recognition timings, then hands the
 * text to examinerCaseOcrUpdate on the main dispatcher.
 */
package fr.talbetra.qinqo.composables

import android.graphics.Bitmap
import android.os.SystemClock
import android.util.Log

import androidx.compose.runtime.MutableState

import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognizer

import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.tasks.await

// --- OCR ---
internal suspend fun runOcr(
    bitmapForOcr: Bitmap,
    rotation: Int,
    tStart: Long,
    recognizer: TextRecognizer,
    cameraDisposed: AtomicBoolean,
    dernierEtatOcr: MutableState<String>,
    texteOcr: MutableState<String>
) {
    try {

        // tStart is taken by the caller, so the "Copy+close" log covers the work before this point
        // as well as building the InputImage.
        val inputImage = InputImage.fromBitmap(bitmapForOcr, rotation)
        val tCopy = SystemClock.elapsedRealtime()
        Log.d("Perf", "Copy+close: ${tCopy - tStart} ms")

        dernierEtatOcr.value = "OCR en cours"
        val text = recognizer.process(inputImage).await()
        val texte = text.text
        Log.d("IdentificationCase", "OCR lu brut : « $texte »")
        val tOcr = SystemClock.elapsedRealtime()
        Log.d("Perf", "MLKit OCR: ${tOcr - tCopy} ms")

        // Compose state is written on the main thread, and examinerCaseOcrUpdate checks the
        // disposed flag again there.
        withContext(Dispatchers.Main) {examinerCaseOcrUpdate(cameraDisposed, texte, texteOcr, dernierEtatOcr)}
    } catch (e: CancellationException) { throw e
    } catch (e: Throwable) {
        // Cancellation is rethrown above so the coroutine still stops. Any other failure is logged
        // and shown only if the camera is still live; without a message, the exception's class
        // name is shown.
        Log.e("CameraX", "Analyse OCR échouée", e)
        if (!cameraDisposed.get()) {dernierEtatOcr.value = "Erreur OCR : ${e.message ?: e.javaClass.simpleName}"}
    }
    }

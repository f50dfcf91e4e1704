/*
 * Tears down a camera text-recognition pipeline when the Compose effect that returned it leaves
 * composition. dispose first raises the shared disposed flag, which the OCR functions check before
 * writing state. It then detaches the analyzer, unbinds both use cases, cancels the OCR scope,
 * closes the recognizer and shuts down both executors.
 */
package fr.talbetra.qinqo.composables

import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.compose.runtime.DisposableEffectResult

import com.google.mlkit.vision.text.TextRecognizer

import java.util.concurrent.ExecutorService
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.cancel

class CameraDisposableEffect(
    private val cameraDisposed: AtomicBoolean,
    private val imageAnalyzer: ImageAnalysis,
    private val boundCameraProvider: AtomicReference<ProcessCameraProvider?>,
    private val preview: Preview,
    private val ocrScope: CoroutineScope,
    private val recognizer: TextRecognizer,
    private val cameraExecutor: ExecutorService,
    private val ocrDispatcher: ExecutorCoroutineDispatcher
) : DisposableEffectResult {
    override fun dispose() {
        cameraDisposed.set(true)
        imageAnalyzer.clearAnalyzer()
        // getAndSet(null) lets only one dispose call unbind, and skips unbinding when no provider
        // was stored.
        boundCameraProvider.getAndSet(null)?.unbind(preview, imageAnalyzer)
        ocrScope.cancel()
        recognizer.close()
        cameraExecutor.shutdown()
        ocrDispatcher.close()
    }
}

/*
 * Runs ML Kit's Latin text recognizer on a bitmap and returns the recognized text, either through
 * a callback or as a suspend result. Both versions create a recognizer for each call and close it
 * afterwards. Both log a failure and turn it into an empty string, so callers cannot tell a
 * failure from a bitmap with no text.
 */
package fr.talbetra.qinqo.data

import android.graphics.Bitmap
import android.util.Log

import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions

import kotlinx.coroutines.tasks.await

class OCR {
    companion object {
        fun image2Texte(bitmap: Bitmap, onResult: (String) -> Unit) {
            val image = InputImage.fromBitmap(bitmap, 0)
            val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
            // Task listeners added without an executor run on the main thread, so onResult is
            // called there. Rotation is fixed at 0 here, while the suspend version takes it in
            // degrees.
            recognizer.process(image).addOnSuccessListener { visionText ->
                recognizer.close()
                onResult(visionText.text)
            }.addOnFailureListener { e ->
                Log.e("OCR", "Erreur OCR", e)
                recognizer.close()
                onResult("")
            }
        }

        suspend fun image2TexteSuspend(bitmap: Bitmap, rotation: Int = 0): String {
            val image = InputImage.fromBitmap(bitmap, rotation)
            val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
            return try {
                recognizer.process(image).await().text
            } catch (e: Exception) {
                Log.e("OCR", "Erreur OCR", e)
                ""
            } finally {
                recognizer.close()
            }
        }
    }
}

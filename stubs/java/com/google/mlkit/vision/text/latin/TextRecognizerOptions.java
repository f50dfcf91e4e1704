// Replacement for ML Kit's Latin text recogniser options (ML Kit cannot load on the JVM): only the default
// the app passes to TextRecognition.getClient.
package com.google.mlkit.vision.text.latin;

public final class TextRecognizerOptions {
    public static final TextRecognizerOptions DEFAULT_OPTIONS = new TextRecognizerOptions();

    private TextRecognizerOptions() {
    }
}

// Replacement for ML Kit's recognised Text (ML Kit cannot load on the JVM): the text Tesseract read.
package com.google.mlkit.vision.text;

public final class Text {
    private final String text;

    Text(String text) {
        this.text = text;
    }

    /** The lines read, top to bottom, separated by "\n"; empty when the image has no text. */
    public String getText() {
        return text;
    }
}

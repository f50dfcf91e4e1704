// Replacement for ML Kit's TextRecognizer (ML Kit cannot load on the JVM): the members the app calls.
// TextRecognition.getClient gives one that hands the image to Debian's tesseract.
package com.google.mlkit.vision.text;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import java.io.Closeable;

public interface TextRecognizer extends Closeable {
    Task<Text> process(InputImage image);

    @Override
    void close();
}

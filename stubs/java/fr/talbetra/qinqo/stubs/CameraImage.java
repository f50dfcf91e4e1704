// Stand-in for the device's camera (there is none under Robolectric or on the JVM): it gives the
// frames that the panel screen (ExaminerCase) analyses from an image file, whose path the system
// property `qinqo.camera` names. The host installs it into the screen's SourceImageSubstitut.
package fr.talbetra.qinqo.stubs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class CameraImage {
    private CameraImage() {
    }

    /** The current frame: the image the setting names, or none when nothing is set or it cannot be read. */
    public static Bitmap image(Context context) {
        String chemin = System.getProperty("qinqo.camera");
        if (chemin == null || chemin.isEmpty()) return null;
        try {
            byte[] octets = Files.readAllBytes(Paths.get(chemin));
            return BitmapFactory.decodeByteArray(octets, 0, octets.length);
        } catch (IOException e) {
            return null;
        }
    }
}

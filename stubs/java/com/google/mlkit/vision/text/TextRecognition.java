// Replacement for ML Kit's TextRecognition (ML Kit cannot load on the JVM): its recogniser writes the
// image to a temporary PNG and runs Debian's `tesseract <png> stdout -l fra` (packages tesseract-ocr and
// tesseract-ocr-fra; English when the French data is missing), and returns the text it reads.
package com.google.mlkit.vision.text;

import android.graphics.Bitmap;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.text.latin.TextRecognizerOptions;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class TextRecognition {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "tesseract");
        t.setDaemon(true);
        return t;
    });
    /** Set once tesseract has no French data, so later images go straight to English. */
    private static volatile boolean sansFrancais;

    private TextRecognition() {
    }

    /**
     * The options are ignored here, so every client runs the same tesseract pass, in French or
     * else English. ML Kit's getClient instead builds the recogniser for the script that the
     * options name.
     */
    public static TextRecognizer getClient(TextRecognizerOptions options) {
        return new TextRecognizer() {
            private volatile boolean closed;

            @Override
            public Task<Text> process(InputImage image) {
                if (closed) return Tasks.forException(new IllegalStateException("This detector is already closed!"));
                TaskCompletionSource<Text> source = new TaskCompletionSource<>();
                EXECUTOR.execute(() -> {
                    try {
                        source.setResult(new Text(lire(image.getBitmapInternal(), image.getRotationDegrees())));
                    } catch (Exception e) {
                        source.setException(e);
                    }
                });
                return source.getTask();
            }

            @Override
            public void close() {
                closed = true;
            }
        };
    }

    private static String lire(Bitmap bitmap, int rotation) throws IOException, InterruptedException {
        File png = File.createTempFile("ocr", ".png");
        try {
            try (FileOutputStream out = new FileOutputStream(png)) {
                out.write(png(bitmap, rotation));
            }
            String[] lu = tesseract(png, sansFrancais ? "eng" : "fra");
            if (!sansFrancais && !lu[0].equals("0") && lu[2].contains("fra")) {
                sansFrancais = true;
                lu = tesseract(png, "eng");
            }
            if (!lu[0].equals("0")) throw new IOException("tesseract a échoué (" + lu[0] + ") : " + lu[2].trim());
            // Tesseract ends pages with a form feed and separates paragraphs with blank lines.
            return lu[1].replace('\f', '\n').replaceAll("[ \\t]+\\n", "\n").replaceAll("\\n{2,}", "\n").trim();
        } finally {
            png.delete();
        }
    }

    /** Runs tesseract; gives its exit code, its output and its error output. */
    private static String[] tesseract(File png, String langue) throws IOException, InterruptedException {
        Process p = new ProcessBuilder("tesseract", png.getPath(), "stdout", "-l", langue).start();
        p.getOutputStream().close();
        String sortie = lireTout(p.getInputStream()), erreurs = lireTout(p.getErrorStream());
        return new String[]{String.valueOf(p.waitFor()), sortie, erreurs};
    }

    private static String lireTout(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The bitmap turned upright (clockwise by rotation degrees) as an RGB PNG, transparency laid on white. */
    private static byte[] png(Bitmap bitmap, int rotation) throws IOException {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        for (int r = ((rotation % 360) + 360) % 360; r >= 90; r -= 90) {
            int[] tourne = new int[w * h];
            for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) tourne[x * h + (h - 1 - y)] = px[y * w + x];
            px = tourne;
            int t = w;
            w = h;
            h = t;
        }
        ByteArrayOutputStream lignes = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(lignes)) {
            byte[] ligne = new byte[1 + 3 * w];   // filter byte 0, then R, G, B
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int c = px[y * w + x], a = c >>> 24;
                    for (int k = 0; k < 3; k++) ligne[1 + 3 * x + k] = (byte) ((((c >> (16 - 8 * k)) & 0xff) * a + 255 * (255 - a)) / 255);
                }
                z.write(ligne);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(ihdr);
        d.writeInt(w);
        d.writeInt(h);
        d.write(new byte[]{8, 2, 0, 0, 0});   // 8 bits, RGB, deflate, no filter, no interlace
        chunk(png, "IHDR", ihdr.toByteArray());
        chunk(png, "IDAT", lignes.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(png);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}

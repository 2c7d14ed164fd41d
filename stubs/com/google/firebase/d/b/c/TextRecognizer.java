// Stand-in for ML Kit's on-device text recognizer: a working replacement that hands the picture on
// to Debian's tesseract (packages tesseract-ocr, tesseract-ocr-eng) and answers with the text it
// reads, or fails when it reads none.
package com.google.firebase.d.b.c;

import android.graphics.Bitmap;

import com.google.android.gms.b.g;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class TextRecognizer {
    public g<String> processImage(final a_2 image) {
        final g<String> task = new g<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File png = null;
                try {
                    png = File.createTempFile("ocr", ".png");
                    try (FileOutputStream out = new FileOutputStream(png)) {
                        image.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    Process p = new ProcessBuilder("tesseract", png.getPath(), "stdout", "-l", "eng")
                            .redirectError(new File("/dev/null")).start();
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    try (InputStream in = p.getInputStream()) {
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) text.write(buf, 0, n);
                    }
                    int rc = p.waitFor();
                    // Every line break and run of spaces becomes a single space, so the answer is
                    // one line. ML Kit's text keeps its lines.
                    String result = text.toString("UTF-8").trim().replaceAll("\\s+", " ");
                    // ML Kit completes with empty text for a picture with none; this fails
                    // instead.
                    if (rc != 0 || result.isEmpty()) {
                        task.fail(new Exception("No text found in the picture"));
                    } else {
                        task.complete(result);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    task.fail(e instanceof Exception ? (Exception) e : new Exception(e));
                } finally {
                    if (png != null) png.delete();
                }
            }
        }).start();
        return task;
    }
}

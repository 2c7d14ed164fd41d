// Stand-in for ML Kit's FirebaseVisionImage (named as the tree calls it): a picture to read, from a
// Bitmap or from an NV21 camera frame.
package com.google.firebase.d.b.c;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class a_2 {
    private final Bitmap bitmap;

    private a_2(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static a_2 a(Bitmap bitmap) {
        return new a_2(bitmap);
    }

    /**
     * A camera frame in NV21 (format 17): the Y plane, then one interleaved V,U pair for each 2x2
     * block. It is turned to RGB pixel by pixel.
     */
    public static a_2 a(ByteBuffer data, b_2 metadata) {
        // Only width and height are read from the metadata. The bytes are taken as NV21 and no
        // rotation is applied, while ML Kit honours the metadata's format and rotation.
        int width = metadata.width, height = metadata.height;
        byte[] bytes = new byte[data.remaining()];
        data.duplicate().get(bytes);
        int[] argb = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int vu = width * height + (y / 2) * width + (x & ~1);
                float l = 1.164f * Math.max(0, (bytes[y * width + x] & 0xff) - 16);
                int v = (bytes[vu] & 0xff) - 128, u = (bytes[vu + 1] & 0xff) - 128;
                argb[y * width + x] = 0xff000000 | clamp(l + 1.596f * v) << 16
                        | clamp(l - 0.813f * v - 0.391f * u) << 8 | clamp(l + 2.018f * u);
            }
        }
        return new a_2(Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888));
    }

    private static int clamp(float channel) {
        return Math.min(255, Math.max(0, Math.round(channel)));
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}

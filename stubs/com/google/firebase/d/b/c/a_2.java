// Stand-in for ML Kit's FirebaseVisionImage (named as the tree calls it): a picture to read, from a
// Bitmap or from an NV21 camera frame.
package com.google.firebase.d.b.c;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class a_2 {
    private final Bitmap bitmap;

    private a_2(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public static a_2 a(Bitmap bitmap) {
        return new a_2(bitmap);
    }

    /** A camera frame in the format the metadata names (17 = NV21). */
    public static a_2 a(ByteBuffer data, b_2 metadata) {
        byte[] bytes = new byte[data.remaining()];
        data.duplicate().get(bytes);
        YuvImage yuv = new YuvImage(bytes, ImageFormat.NV21, metadata.width, metadata.height, null);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        yuv.compressToJpeg(new Rect(0, 0, metadata.width, metadata.height), 90, jpeg);
        byte[] out = jpeg.toByteArray();
        return new a_2(BitmapFactory.decodeByteArray(out, 0, out.length));
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}

package com.solvonex.translator.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;

public final class BitmapUtils {

    /**
     * Compresses a {@link Bitmap} into JPEG and returns a byte array.
     *
     * @param bitmap  the bitmap
     * @param recycle if recycle using the bitmap after compressing it
     * @return a byte array that contains the bitmap in form of JPEG
     */
    public static byte[] bitmapToJpegBytes(Bitmap bitmap, boolean recycle) {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (recycle) {
            bitmap.recycle();
        }
        final byte[] res = baos.toByteArray();
        IoUtils.close(baos);
        return res;
    }

    /**
     * Decode the {@link android.graphics.Bitmap} object from a image file on disk.
     *
     * @param filePath the file path which the image stored
     * @param maxDimen the image maximum dimension, the output image will scale down that ensures both width and height are the same with or smaller than this.
     *                 If equals or smaller than 0, null will be returned
     * @return the expected result, null if any error occur.
     */
    public static Bitmap decodeScaledBitmap(String filePath, int maxDimen) {
        // A positive maxDimen is required, because computeSampleOptions divides by it.
        if (TextUtils.isEmpty(filePath) || maxDimen <= 0) {
            return null;
        }
        Bitmap bitmap = null;

        File file = new File(filePath);

        if (file.exists()) {
            try {
                // Sampling shrinks by whole steps and the matrix below trims to the exact limit.
                // For example, 3000x2000 with maxDimen 1000 asks for sample size 3; the decoder
                // may round this to 2, giving 1500x1000, which the matrix then scales to 1000x667.
                FileInputStream in = new FileInputStream(filePath);
                bitmap = BitmapFactory.decodeStream(in, null, computeSampleOptions(filePath, maxDimen));
                IoUtils.close(in);

                if (bitmap == null) {
                    return null;
                }

                int w = bitmap.getWidth();
                int h = bitmap.getHeight();

                float scale = 1.0f;

                if (w > maxDimen || h > maxDimen) {
                    float sw, sh;
                    sw = (float) maxDimen / w;
                    sh = (float) maxDimen / h;

                    // The smaller factor is taken so both sides fit. With 1500x1000 and a limit of
                    // 1000, sw is 0.667 and sh is 1.0, so 0.667 is used.
                    scale = sw > sh ? sh : sw;
                }

                if (scale != 1.0f) { // Scale down if needed
                    final Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    // The original is recycled once the scaled copy exists, so only the returned
                    // bitmap stays alive.
                    final Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    return transformed;
                }
            } catch (Exception e) {
                return null;
            }
        }

        return bitmap;
    }

    /**
     * Only the bounds are decoded here. If that decode fails, outWidth and outHeight are -1 and
     * the sample size stays at 1. The longer side decides: a 4000x3000 image with maxDimen 1000
     * gets a sample size of 4.
     */
    public static BitmapFactory.Options computeSampleOptions(String imagePath, int maxDimen) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        int width = options.outWidth, height = options.outHeight;
        int sampleSize = 1;
        if (height >= width) {
            if (height > maxDimen) {
                sampleSize = height / maxDimen;
            }
        } else {
            if (width > maxDimen) {
                sampleSize = width / maxDimen;
            }
        }
        options.inSampleSize = sampleSize;
        return options;
    }
}

/*
 * Base for frame processors: it turns raw camera frames or bitmaps into the image type that
 * detectInImage takes, runs the subclass's detector on them and sends the outcome to onSuccess or
 * onFailure. Both entry points share the processing flag, so frames and bitmaps that arrive while
 * a detection is pending are dropped, not queued.
 */
package com.solvonex.translator.picturetranslate;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.support.annotation.NonNull;

import com.google.android.gms.b.d;
import com.google.android.gms.b.e;
import com.google.android.gms.b.g;
import com.solvonex.translator.picturetranslate.common.FrameMetadata;
import com.solvonex.translator.picturetranslate.common.FrameProcessor;
import com.solvonex.translator.picturetranslate.common.GraphicOverlay;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Abstract base class for frame processors. Subclasses need to implement {@link
 * #onSuccess(Object, FrameMetadata, GraphicOverlay)} to define what they want to with the detection
 * results and {@link #detectInImage(com.google.firebase.d.b.c.a_2)} to specify the detector object.
 *
 */
public abstract class VisionProcessorBase<T> implements FrameProcessor {

    /**
     * True from the start of a detection until its success or failure listener runs; process and
     * processBitmap both check it.
     */
    private final AtomicBoolean processing = new AtomicBoolean(false);

    @Override
    public void process(
            ByteBuffer data, final FrameMetadata frameMetadata, final GraphicOverlay graphicOverlay) {
        // A frame that arrives while a detection is pending is skipped, not buffered.
        if (processing.get()) {
            return;
        }

        // The image is described as NV21 with the width, height and rotation from frameMetadata,
        // so the buffer must be in that format and size.
        com.google.firebase.d.b.c.a_2 image =
                com.google.firebase.d.b.c.a_2.a(
                        data,
                        new com.google.firebase.d.b.c.b_2.a_2()
                                .d(ImageFormat.NV21)
                                .a(frameMetadata.getWidth())
                                .b(frameMetadata.getHeight())
                                .c(frameMetadata.getRotation())
                                .a());
        detectInVisionImage(image, frameMetadata, graphicOverlay);
    }

    public void processBitmap(Bitmap bitmap, final GraphicOverlay graphicOverlay) {
        if (processing.get()) {
            return;
        }
        // Bitmaps carry no frame metadata, so on this path onSuccess receives null as
        // frameMetadata despite its annotation, and subclasses must allow for that.
        detectInVisionImage(com.google.firebase.d.b.c.a_2.a(bitmap), null, graphicOverlay);
    }

    private void detectInVisionImage(
            com.google.firebase.d.b.c.a_2 image,
            final FrameMetadata metadata,
            final GraphicOverlay graphicOverlay) {
        // Both listeners clear the flag, so exactly one completion path ends the busy state. It is
        // set before the task starts, so a task that completes at once still clears it.
        processing.set(true);
        detectInImage(image)
                .a(
                        new e<T>() {
                            @Override
                            public void a(T results) {
                                processing.set(false);
                                // The flag is cleared before onSuccess runs, so a new frame or
                                // bitmap can be accepted while the subclass is still handling this
                                // result.
                                VisionProcessorBase.this.onSuccess(results, metadata, graphicOverlay);
                            }
                        })
                .a(
                        new d() {
                            @Override
                            public void a(@NonNull Exception e) {
                                processing.set(false);
                                VisionProcessorBase.this.onFailure(e);
                            }
                        });
    }

    /**
     * Does nothing: it neither resets the processing flag nor detaches the listeners of a pending
     * detection.
     */
    @Override
    public void stop() {
    }

    /**
     * Subclasses return the object on which detectInVisionImage calls a(...) twice: first with the
     * listener that gets the results, then with the one that gets the exception.
     */
    protected abstract g<T> detectInImage(
            com.google.firebase.d.b.c.a_2 image);

    protected abstract void onSuccess(
            @NonNull T results,
            @NonNull FrameMetadata frameMetadata,
            @NonNull GraphicOverlay graphicOverlay);

    protected abstract void onFailure(@NonNull Exception e);
}

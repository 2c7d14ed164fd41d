/*
 * Implementations get each frame buffer with its metadata and the overlay; CameraSource calls stop
 * when a processor is replaced or released.
 */
package com.solvonex.translator.picturetranslate.common;

import java.nio.ByteBuffer;

/**
 * Receives the camera frames that CameraSource hands on.
 */
public interface FrameProcessor {
    void process(ByteBuffer data, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay);

    void stop();
}

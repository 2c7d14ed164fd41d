/*
 * Drives the legacy android.hardware.Camera API: start finds the first camera whose facing
 * matches, binds its preview to the given surface and installs a callback that passes each frame,
 * its size and rotation and the overlay to the current FrameProcessor. stop clears the callback
 * and frees the camera, and release also stops the processor.
 */
package com.solvonex.translator.picturetranslate.common;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Opens the camera (facing 0 back, 1 front), shows its preview on a surface and hands every
 * preview frame (NV21) to its FrameProcessor.
 */
@SuppressWarnings("deprecation")
public class CameraSource {
    private final Activity activity;
    private final GraphicOverlay graphicOverlay;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private FrameProcessor frameProcessor;
    /**
     * Non-null exactly from a successful open in start until stop.
     */
    private Camera camera;

    public CameraSource(Activity activity, GraphicOverlay graphicOverlay) {
        this.activity = activity;
        this.graphicOverlay = graphicOverlay;
    }

    public void setFacing(int facing) {
        this.facing = facing;
    }

    public void setFrameProcessor(FrameProcessor processor) {
        // The old processor is stopped before it is replaced; the preview callback reads this
        // field on each frame, so the swap takes effect without restarting the camera.
        if (frameProcessor != null) {
            frameProcessor.stop();
        }
        this.frameProcessor = processor;
    }

    public synchronized void start(SurfaceHolder holder) throws IOException {
        // Starting while a camera is open is a no-op; the old surface and settings stay.
        if (camera != null) {
            return;
        }
        int id = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        // E.g. asking for facing 1 on a device with only a back camera ends here with an
        // IOException and camera still null.
        if (id < 0) {
            throw new IOException("No camera facing " + facing);
        }
        camera = Camera.open(id);
        if (camera == null) {
            throw new IOException("The camera could not be opened");
        }
        // Rotation and size are captured once per start, so rotating the display while running
        // leaves every frame's metadata at the old rotation.
        final int rotation = frameRotation(info);
        final Camera.Size size = camera.getParameters().getPreviewSize();
        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                if (frameProcessor != null && data != null) {
                    frameProcessor.process(ByteBuffer.wrap(data), new FrameMetadata(size.width, size.height, rotation), graphicOverlay);
                }
            }
        });
        camera.startPreview();
    }

    /** The frame's rotation in quarter turns, as the vision metadata wants it. */
    private int frameRotation(Camera.CameraInfo info) {
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
            default: break;
        }
        // Front cameras are mirrored, so the display angle is added; back cameras subtract it.
        // E.g. a back sensor at 90 with the display at 270 gives (90-270+360)%360 = 180, which is
        // 2 quarter turns.
        int angle = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? (info.orientation + degrees) % 360 : (info.orientation - degrees + 360) % 360;
        return angle / 90;
    }

    public synchronized void stop() {
        if (camera != null) {
            // Clearing the callback first stops frames from reaching the processor while the
            // camera shuts down.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void release() {
        stop();
        if (frameProcessor != null) {
            frameProcessor.stop();
        }
    }
}

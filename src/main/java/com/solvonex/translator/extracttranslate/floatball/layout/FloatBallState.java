/*
 * One static flag and three factories for WindowManager layout params that differ only in size and
 * flags. All three share the overlay window type for the running Android version, RGBA_8888 and a
 * top-left origin.
 */
package com.solvonex.translator.extracttranslate.floatball.layout;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

/**
 * The overlay windows of the floating ball, its menu and the status-bar probe, and whether the
 * ball is on.
 */
public class FloatBallState {
    /**
     * Static, so every component in the process sees one value.
     */
    public static boolean enabled;

    private static WindowManager.LayoutParams overlay(int width, int height, int flags) {
        // From Android O (API 26) overlays must use TYPE_APPLICATION_OVERLAY, because TYPE_PHONE
        // is no longer allowed there; older versions use TYPE_PHONE.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // A new params object is built on every call, so a caller can change its own without
        // affecting the others.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, type, flags, PixelFormat.RGBA_8888);
        // With LEFT|TOP gravity, the params' x and y are pixel offsets from the screen's top-left
        // corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        return params;
    }

    /** The ball: its own size, not focusable, may sit half off screen. */
    public static WindowManager.LayoutParams createLayoutParams(Context context) {
        return overlay(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /** The menu: full width, not focusable. */
    public static WindowManager.LayoutParams createWindowParams(Context context) {
        return overlay(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /** A zero-width, full-height probe that measures the status bar: it never takes touches. */
    public static WindowManager.LayoutParams createStatusBarParams(Context context) {
        return overlay(0, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}

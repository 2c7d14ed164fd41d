/*
 * Keeps every call to Settings.canDrawOverlays behind the API 23 check, because that method does
 * not exist on older systems.
 */
package com.solvonex.translator.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * The overlay permission as the system reports it from API 23 on.
 */
public class OverlayPermission {

    /** True where the system has a runtime overlay permission (API 23 and later). */
    public static boolean isOverlayApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /** Whether the app may draw over other apps; true below API 23. */
    public static boolean canDraw(Context context) {
        // The short-circuit means canDrawOverlays is reached only on API 23 and later.
        return !isOverlayApi() || Settings.canDrawOverlays(context);
    }
}

/*
 * Static helpers over display metrics. The first three read the given context's resources, while
 * getDeviceDensity reads the system resources and so needs no context.
 */
package com.solvonex.translator.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Converts dp to pixels and reads the screen size.
 */
public class DensityUtil {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px rather than 27.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** The display density, for the log. */
    public static String getDeviceDensity() {
        DisplayMetrics m = android.content.res.Resources.getSystem().getDisplayMetrics();
        return "density=" + m.density + " dpi=" + m.densityDpi + " " + m.widthPixels + "x" + m.heightPixels;
    }
}

/*
 * Thin wrappers over android.util.Log that pass "" + text, so a null text is logged as the word
 * null; verbose output also needs the public verboseEnabled flag and gets a verbose/ tag prefix.
 */
package com.solvonex.translator.util;

import android.util.Log;

public class Logger {

    public static boolean verboseEnabled = false;

    public static void logVerbose(String tag, String text) {
        if (verboseEnabled) {
            Log.v("verbose/" + tag, "" + text);
        }
    }

    public static void logDebug(String tag, String text) {
        Log.d(tag, "" + text);
    }

    public static void logError(String tag, String text) {
        Log.e(tag, "" + text);
    }

}

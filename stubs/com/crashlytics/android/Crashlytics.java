// Plain stand-in for Crashlytics: logged exceptions go to logcat.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {
    public static void logException(Throwable e) {
        Log.w("Crashlytics", "logged exception", e);
    }
}

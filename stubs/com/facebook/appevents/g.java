// Plain stand-in for the Facebook SDK's AppEventsLogger (named as the tree calls it): events go to
// logcat.
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class g {
    public static g a(Context context) {
        return new g();
    }

    /** Logs an event. */
    public void a(String name, Bundle params) {
        Log.d("AppEventsLogger", name + " " + params);
    }
}

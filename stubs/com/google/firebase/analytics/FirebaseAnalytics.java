// Plain stand-in for Firebase Analytics (a remote service: not rebuilt). Events are logged to
// logcat; the app instance id is empty.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.b.g;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    /** Logs an event. */
    public void a(String name, Bundle params) {
        Log.d("FirebaseAnalytics", name + " " + params);
    }

    /** Sets a user property. */
    public void a(String name, String value) {
        Log.d("FirebaseAnalytics", name + "=" + value);
    }

    /** The app instance id: none here. */
    public g<String> a() {
        g<String> task = new g<>();
        task.complete("");
        return task;
    }
}

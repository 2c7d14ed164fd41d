// Stand-in for Permissions4M (named as the tree calls it): a working replacement that hands on to
// the framework's permission calls. Each permission is asked for under its own code; one already
// granted is reported at once.
package com.joker.api;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.joker.api.d.e;

import java.util.HashMap;
import java.util.Map;

public class a_2 {
    private static final Map<Integer, e.c> PENDING = new HashMap<>();
    private final Activity activity;
    private String[] permissions = new String[0];
    private int[] codes = new int[0];
    private e.c listener;

    private a_2(Activity activity) {
        this.activity = activity;
    }

    /** Starts a request from an activity. */
    public static a_2 a(Activity activity) {
        return new a_2(activity);
    }

    /** Forced requests are not offered: kept for the call. */
    public a_2 a(boolean force) {
        return this;
    }

    public a_2 a(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public a_2 a(int[] codes) {
        this.codes = codes;
        return this;
    }

    public a_2 a(e.c listener) {
        this.listener = listener;
        return this;
    }

    /** Asks for the permissions. */
    public void m() {
        for (int k = 0; k < permissions.length; k++) {
            int code = k < codes.length ? codes[k] : k;
            if (ContextCompat.checkSelfPermission(activity, permissions[k]) == PackageManager.PERMISSION_GRANTED) {
                listener.a(code);
            } else {
                PENDING.put(code, listener);
                ActivityCompat.requestPermissions(activity, new String[]{permissions[k]}, code);
            }
        }
    }

    /** onRequestPermissionsResult: tells the waiting listener. */
    public static void a(Activity activity, int code, int[] grantResults) {
        e.c listener = PENDING.remove(code);
        if (listener == null) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listener.a(code);
        } else {
            listener.b(code);
        }
    }
}

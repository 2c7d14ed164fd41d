// Stand-in for Permissions4M (named as the tree calls it): a working replacement that hands on to
// the framework's permission calls. One already granted is reported at once; the missing ones are
// asked for in one request, and each result is handed on under that permission's own code.
package com.joker.api;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.joker.api.d.e;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class a_2 {
    private static final Map<Integer, e.c> PENDING = new HashMap<>();
    private static final Map<Integer, int[]> PENDING_CODES = new HashMap<>();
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
        List<String> missing = new ArrayList<>();
        List<Integer> missingCodes = new ArrayList<>();
        for (int k = 0; k < permissions.length; k++) {
            int code = k < codes.length ? codes[k] : k;
            if (ContextCompat.checkSelfPermission(activity, permissions[k]) == PackageManager.PERMISSION_GRANTED) {
                listener.a(code);
            } else {
                missing.add(permissions[k]);
                missingCodes.add(code);
            }
        }
        if (missing.isEmpty()) return;
        int[] asked = new int[missingCodes.size()];
        for (int k = 0; k < asked.length; k++) asked[k] = missingCodes.get(k);
        PENDING.put(asked[0], listener);
        PENDING_CODES.put(asked[0], asked);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), asked[0]);
    }

    /** onRequestPermissionsResult: tells the waiting listener of each permission, in the order asked. */
    public static void a(Activity activity, int code, int[] grantResults) {
        e.c listener = PENDING.remove(code);
        int[] asked = PENDING_CODES.remove(code);
        if (listener == null) return;
        for (int k = 0; k < asked.length; k++) {
            if (k < grantResults.length && grantResults[k] == PackageManager.PERMISSION_GRANTED) {
                listener.a(asked[k]);
            } else {
                listener.b(asked[k]);
            }
        }
    }
}

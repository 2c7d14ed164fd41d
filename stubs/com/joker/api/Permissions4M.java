// Stand-in for Permissions4M: a working replacement that hands on to the framework's permission
// calls. One already granted is reported at once. From an activity the missing ones are asked for
// in one request, and each result is handed on under that permission's own code; from a fragment
// each permission is asked for under its own code.
package com.joker.api;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.joker.api.wrapper.Wrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Permissions4M {
    private static final Map<Integer, Wrapper.PermissionRequestListener> PENDING = new HashMap<>();
    private static final Map<Integer, int[]> PENDING_CODES = new HashMap<>();
    private final Activity activity;
    private final Fragment fragment;
    private String[] permissions = new String[0];
    private int[] codes = new int[0];
    private Wrapper.PermissionRequestListener listener;

    private Permissions4M(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    public static Permissions4M get(Activity activity) {
        return new Permissions4M(activity, null);
    }

    public static Permissions4M get(Fragment fragment) {
        return new Permissions4M(null, fragment);
    }

    /** Forced requests are not offered: kept for the call. */
    public Permissions4M requestForce(boolean force) {
        return this;
    }

    public Permissions4M requestPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public Permissions4M requestCodes(int... codes) {
        this.codes = codes;
        return this;
    }

    public Permissions4M requestListener(Wrapper.PermissionRequestListener listener) {
        this.listener = listener;
        return this;
    }

    /** Asks for the permissions. */
    public void request() {
        List<String> missing = new ArrayList<>();
        List<Integer> missingCodes = new ArrayList<>();
        for (int k = 0; k < permissions.length; k++) {
            int code = k < codes.length ? codes[k] : k;
            if (ContextCompat.checkSelfPermission(activity != null ? activity : fragment.getContext(), permissions[k])
                    == PackageManager.PERMISSION_GRANTED) {
                listener.permissionGranted(code);
            } else if (activity != null) {
                missing.add(permissions[k]);
                missingCodes.add(code);
            } else {
                PENDING.put(code, listener);
                fragment.requestPermissions(new String[]{permissions[k]}, code);
            }
        }
        if (missing.isEmpty()) return;
        int[] asked = new int[missingCodes.size()];
        for (int k = 0; k < asked.length; k++) asked[k] = missingCodes.get(k);
        PENDING.put(asked[0], listener);
        PENDING_CODES.put(asked[0], asked);
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), asked[0]);
    }

    /** Tells the waiting listener of each permission, in the order asked. */
    public static void onRequestPermissionsResult(Activity activity, int code, int[] grantResults) {
        Wrapper.PermissionRequestListener listener = PENDING.remove(code);
        int[] asked = PENDING_CODES.remove(code);
        if (listener == null) return;
        for (int k = 0; k < asked.length; k++) {
            if (k < grantResults.length && grantResults[k] == PackageManager.PERMISSION_GRANTED) {
                listener.permissionGranted(asked[k]);
            } else {
                listener.permissionDenied(asked[k]);
            }
        }
    }

    public static void onRequestPermissionsResult(Fragment fragment, int code, int[] grantResults) {
        Wrapper.PermissionRequestListener listener = PENDING.remove(code);
        if (listener == null) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            listener.permissionGranted(code);
        } else {
            listener.permissionDenied(code);
        }
    }
}

// Stand-in for Permissions4M's fragment API: a working replacement that hands on to the
// framework's permission calls. Each permission is asked for under its own code.
package com.joker.api;

import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.joker.api.wrapper.Wrapper;

import java.util.HashMap;
import java.util.Map;

public class Permissions4M {
    private static final Map<Integer, Wrapper.PermissionRequestListener> PENDING = new HashMap<>();
    private final Fragment fragment;
    private String[] permissions = new String[0];
    private int[] codes = new int[0];
    private Wrapper.PermissionRequestListener listener;

    private Permissions4M(Fragment fragment) {
        this.fragment = fragment;
    }

    public static Permissions4M get(Fragment fragment) {
        return new Permissions4M(fragment);
    }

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
        for (int k = 0; k < permissions.length; k++) {
            int code = k < codes.length ? codes[k] : k;
            if (ContextCompat.checkSelfPermission(fragment.getContext(), permissions[k]) == PackageManager.PERMISSION_GRANTED) {
                listener.permissionGranted(code);
            } else {
                PENDING.put(code, listener);
                fragment.requestPermissions(new String[]{permissions[k]}, code);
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

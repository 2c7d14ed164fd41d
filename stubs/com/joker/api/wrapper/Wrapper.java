// Stand-in for Permissions4M's listener type.
package com.joker.api.wrapper;

public interface Wrapper {
    interface PermissionRequestListener {
        void permissionGranted(int code);

        void permissionDenied(int code);

        void permissionRationale(int code);
    }
}

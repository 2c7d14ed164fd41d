// Stand-in for Permissions4M's listener holder (named as the tree calls it).
package com.joker.api.d;

public class e {
    /** PermissionRequestListener: a granted, b denied, c rationale. */
    public interface c {
        void a(int code);

        void b(int code);

        void c(int code);
    }
}

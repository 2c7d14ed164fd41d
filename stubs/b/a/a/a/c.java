// Plain stand-in for Fabric (named as the tree calls it; a crash-report service: not rebuilt).
package b.a.a.a;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class c {
    /** Fabric.with(...): starts the kits; nothing to start here. */
    public static c a(c fabric) {
        return fabric;
    }

    /** Fabric.Builder. */
    public static class a_2 {
        public a_2(Context context) {
        }

        public a_2 a(Crashlytics kit) {
            return this;
        }

        public c a() {
            return new c();
        }
    }
}

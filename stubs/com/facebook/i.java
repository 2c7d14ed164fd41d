// Plain stand-in for the Facebook SDK's FacebookSdk (named as the tree calls it; a sign-in and ad
// SDK: not rebuilt). It keeps the application context.
package com.facebook;

import android.content.Context;

public class i {
    private static Context context;

    /** sdkInitialize. */
    public static void a(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    /** The application context. */
    public static Context f() {
        return context;
    }
}

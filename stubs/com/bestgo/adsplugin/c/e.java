// Plain stand-in for the ads plugin's service starter (named as the tree calls it).
package com.bestgo.adsplugin.c;

import android.content.Context;
import android.content.Intent;

public class e {
    /** Starts the service the intent names. */
    public static void a(Context context, Intent intent) {
        context.startService(intent);
    }
}

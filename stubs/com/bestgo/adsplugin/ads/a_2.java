// Plain stand-in for the ads plugin's app-level helper (named as the tree calls it): remote config
// reads return the default they are given, no full-screen ad is ever ready or shown.
package com.bestgo.adsplugin.ads;

import android.content.Context;

import com.bestgo.adsplugin.ads.a.b_2;
import com.bestgo.adsplugin.ads.c.d;

public class a_2 {
    /** Where the plugin sends its analytics. */
    public static b_2 h;
    private static a_2 instance;

    public static synchronized a_2 a(Context context) {
        if (instance == null) instance = new a_2();
        return instance;
    }

    /** Starts the plugin with the app's id. */
    public void a(String appId) {
    }

    /** A remote config value: always the default. */
    public String a(String key, String defaultValue) {
        return defaultValue;
    }

    /** Whether the full-screen ad of this slot is ready: never. */
    public boolean a(int slot) {
        return false;
    }

    /** Whether no full-screen ad was shown lately: with no ads, always. */
    public boolean w() {
        return true;
    }

    public void b(int slot) {
    }

    public void v() {
    }

    public void a(d listener) {
    }
}

// Plain stand-in for the ads plugin's analytics sink base (named as the tree calls it): the
// plugin hands its events to a(...) and b(...); here they go nowhere unless overridden.
package com.bestgo.adsplugin.ads.a;

import android.os.Bundle;

public class b_2 {
    public void a(String eventName, String action) {
    }

    public void a(String eventName, String param, String value) {
    }

    public void a(String eventName, String param, long value) {
    }

    public void a(String eventName, Bundle bundle) {
    }

    public void b(String key, String value) {
    }
}

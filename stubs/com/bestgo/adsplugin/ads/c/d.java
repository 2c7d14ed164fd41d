// Plain stand-in for the ads plugin's ad event listener (named as the tree calls it); the stand-in
// never calls it.
package com.bestgo.adsplugin.ads.c;

import com.bestgo.adsplugin.ads.f;

public class d {
    public void a(f adInfo, int type) {
    }

    public void b(f adInfo, int type, String error) {
    }

    public void b(f adInfo, int type) {
    }

    public void c(f adInfo, int type) {
    }

    public void d(f adInfo, int type) {
    }
}

// Plain stand-in for the ads plugin's ad info (named as the tree calls it); a() is the ad type.
package com.bestgo.adsplugin.ads;

public class f {
    public int a() {
        return 0;
    }
}

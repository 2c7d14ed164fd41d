// Plain stand-in for the ads plugin's second analytics sink base (named as the tree calls it).
package com.bestgo.adsplugin.ads.a;

public class a_2 {
    public void a(String eventName, String action) {
    }

    public void a(String eventName, String action, String label) {
    }
}

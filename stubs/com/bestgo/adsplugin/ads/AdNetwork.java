// Plain stand-in for the ads plugin's network names.
package com.bestgo.adsplugin.ads;

public enum AdNetwork {
    Admob, Facebook
}

// Plain stand-in for the ads plugin's ad description.
package com.bestgo.adsplugin.ads;

public class AdInfo {
}

// Plain stand-in for the ads plugin's event listener; the stand-in never calls it.
package com.bestgo.adsplugin.ads.listener;

import com.bestgo.adsplugin.ads.AdInfo;

public class AdEventAdapter {
    public void onAdLoaded(AdInfo adInfo, int type) {
    }

    public void onAdFailed(AdInfo adInfo, int type, String errCode) {
    }

    public void onAdShown(AdInfo adInfo, int type) {
    }

    public void onAdClicked(AdInfo adInfo, int type) {
    }

    public void onAdClosed(AdInfo adInfo, int type) {
    }
}

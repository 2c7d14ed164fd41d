// Plain stand-in for the private ads plugin's AdManager (an ad service: not rebuilt). No ad is ever
// loaded, ready or shown; a remote-config read returns the default it is given.
package com.bestgo.adsplugin.ads;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.bestgo.adsplugin.ads.listener.AdEventAdapter;

public class AdManager {
    private static AdManager instance;
    private final Context context;

    private AdManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) instance = new AdManager(context);
        return instance;
    }

    public void showAd(int adId, String tag) {
    }

    public void showAd(int adId, AdNetwork network, String tag) {
    }

    public void loadAd(int adId, AdNetwork network) {
    }

    public boolean isReady(int adId) {
        return false;
    }

    public boolean isReady(int adId, AdNetwork network) {
        return false;
    }

    public boolean isFullAdLoaded(int adId) {
        return false;
    }

    public boolean canShow(int adId) {
        return false;
    }

    /** An empty view where a banner would be. */
    public View getBannerView() {
        return new View(context);
    }

    public void showBanner(int adId, int network, FrameLayout container, FrameLayout.LayoutParams lp, String tag) {
    }

    public void clearAd(int adId) {
    }

    public void addAdListener(AdEventAdapter listener) {
    }

    public String getString(String key, String defaultValue) {
        return defaultValue;
    }

    public String getConfig(String key, String defaultValue) {
        return defaultValue;
    }

    public String getConfigValue(String key, String defaultValue) {
        return defaultValue;
    }

    public void release() {
    }

    public void setListener(Object listener) {
    }

    public void setParam(String key, String value) {
    }

    public void loadFullAd() {
    }

    public void preloadAd() {
    }
}

/*
 * Static helpers that forward ad requests to the AdManager singleton for a given Context, turning
 * an integer network code into an AdNetwork choice: 0 selects Admob, 1 Facebook, and 2 the
 * AdManager calls that take no network. Banner helpers prepare a FrameLayout container before
 * handing it over.
 */
package com.solvonex.translator.util;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bestgo.adsplugin.ads.AdManager;
import com.bestgo.adsplugin.ads.AdNetwork;

public class AdsHelper {

    public static void showAd(Context context, int adId, String tag) {
        AdManager.getInstance(context).showAd(adId, tag);
    }

    public static void showBannerAd(Context context, int adId, int adNetwork, FrameLayout viewGroup, FrameLayout.LayoutParams lp, String tag, boolean showCustomView) {
        // With no layout params given, the banner fills the width, wraps its height and is
        // centred.
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
        }

        // Clearing the container first means it holds only the new banner after each call.
        viewGroup.removeAllViews();

        // The custom-view path adds AdManager's own banner view and ignores adId, adNetwork and
        // tag.
        if (showCustomView) {
            viewGroup.addView(AdManager.getInstance(context).getBannerView(), lp);
        } else {
            AdManager.getInstance(context).showBanner(adId, adNetwork, viewGroup, lp, tag);
        }
    }


    public static void showAdFromNetwork(Context context, int adId, String tag, int adNetwork) {
        // Codes other than 0, 1 and 2 match no case, so nothing is shown.
        switch (adNetwork) {
            case 0:
                AdManager.getInstance(context).showAd(adId, AdNetwork.Admob, tag);
            break;
            case 1:
                AdManager.getInstance(context).showAd(adId, AdNetwork.Facebook, tag);
            break;
            case 2:
                AdManager.getInstance(context).showAd(adId, tag);
            break;
        }
    }

    public static void refreshAd(Context context, int adId, int adNetwork) {
        // Clears the cached ad before reloading; for code 0 or 1 a fresh load follows for that
        // network.
        AdManager.getInstance(context).clearAd(adId);

        switch (adNetwork) {
            case 0:
                AdManager.getInstance(context).loadAd(adId, AdNetwork.Admob);
            break;
            case 1:
                AdManager.getInstance(context).loadAd(adId, AdNetwork.Facebook);
            break;
            case 2:
                AdManager.getInstance(context).clearAd(adId);
            break;
        }
    }

    public static boolean isAdReady(Context context, int adId, int adNetwork) {
        boolean isReady = false;

        // Unknown network codes leave isReady false.
        switch (adNetwork) {
            case 0:
                isReady = AdManager.getInstance(context).isReady(adId, AdNetwork.Admob);
            break;
            case 1:
                isReady = AdManager.getInstance(context).isReady(adId, AdNetwork.Facebook);
            break;
            case 2:
                isReady = AdManager.getInstance(context).isReady(adId);
            break;
        }

        return isReady;
    }

    /**
     * Same steps as showBannerAd: default params, emptied container, then either the custom banner
     * view or a network banner.
     */
    public static void showBannerAdOrView(Context context, int adId, int adNetwork, FrameLayout viewGroup, FrameLayout.LayoutParams lp, String tag, boolean showCustomView) {
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
        }

        viewGroup.removeAllViews();

        if (showCustomView) {
            viewGroup.addView(AdManager.getInstance(context).getBannerView(), lp);
        } else {
            AdManager.getInstance(context).showBanner(adId, adNetwork, viewGroup, lp, tag);
        }
    }

}

/*
 * Sends app events to the Facebook logger as a Bundle, with the action under "action" and, in the
 * three-argument form, the label under "label". A single shared instance keeps the first Context
 * it was given. The logger is created only when the first event is sent, and if creating it fails
 * the field stays null, so the next event tries again.
 */
package com.solvonex.translator;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.g;

public class FacebookEventTracker extends com.bestgo.adsplugin.ads.a.a_2 {
    /**
     * Created by the first getInstance call. Later calls return it and ignore the Context they
     * pass.
     */
    private static FacebookEventTracker instance;
    private Context context;
    public FacebookEventTracker(Context context) {
        this.context = context;
    }

    public static FacebookEventTracker getInstance(Context context) {
        if(instance == null) {
            instance = new FacebookEventTracker(context);
        }

        return instance;
    }

    private g logger;

    private g getLogger() {
        if(logger == null) {
            try {
                logger = g.a(context);
            } catch (Exception e) {}
        }

        return logger;
    }

    @Override
    public void a(String eventName, String action) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        getLogger().a(eventName, bundle);
    }

    @Override
    public void a(String eventName, String action, String label) {
        Bundle bundle = new Bundle();
        bundle.putString("action", action);
        bundle.putString("label", label);
        getLogger().a(eventName, bundle);
    }
}

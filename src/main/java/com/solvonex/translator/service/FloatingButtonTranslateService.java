/*
 * Each start command shows the floating button singleton; START_STICKY has the system restart the
 * service after killing it, which shows the button again. Binding is not supported.
 */
package com.solvonex.translator.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.solvonex.translator.view.FloatingButton;

/**
 * Keeps the quick-translate bubble on screen; FloatingButton stops it when the bubble is dragged
 * onto the cancel target.
 */
public class FloatingButtonTranslateService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        FloatingButton.getInstance(this).show();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

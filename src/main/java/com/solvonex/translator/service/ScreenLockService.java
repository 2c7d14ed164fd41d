/*
 * Listens for the system screen-off and screen-on broadcasts and, depending on two preferences in
 * the "lock" file, shows the overlay lock screen through LockScreenManager, advances its theme
 * through LockSettings and re-sends the intent locally as "lock_screen". The receiver is
 * registered in onCreate and unregistered in onDestroy, so it is active only while the service
 * exists. The screenLocked flag links the two events: screen-off sets it when it shows the lock,
 * and screen-on shows the lock only when the flag is still false, then clears it.
 */
package com.solvonex.translator.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.support.v4.content.LocalBroadcastManager;

import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.util.LockSettings;
import com.solvonex.translator.ui.LockScreenManager;

public class ScreenLockService extends Service {
    /**
     * Backed by the private "lock" preferences. Both flags read from it default to true when
     * absent, so with nothing stored the lock screen is shown and themes rotate.
     */
    private SharedPreferences prefs;
    /**
     * True once a screen-off has shown the lock; cleared by every screen-on so each off/on cycle
     * starts again.
     */
    private boolean screenLocked = false;
    private Handler handler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        prefs = getSharedPreferences("lock", Context.MODE_PRIVATE);
        //注册锁屏 广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        // Screen on and off broadcasts reach only receivers registered in code, which is why
        // registration happens here and not in a manifest.
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would stay registered
        // after the service is gone.
        unregisterReceiver(screenReceiver);
    }

    /**
     * Handles the two actions registered in onCreate; any other action falls through with no
     * effect.
     */
    public BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void onReceive(final Context context, final Intent intent) {
            // The action as received; the branches below rename the intent to "lock_screen".
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                // Either preference enables the lock, and show is called with true, so the lock
                // opens on its second pager page.
                if (prefs.getBoolean("show_lock_screen", true)
                        || prefs.getBoolean("show_lock_screen_random", true)) {
                    LockScreenManager.show(context,true);
                    intent.setAction("lock_screen");
                    LocalBroadcastManager.getInstance(ScreenLockService.this).sendBroadcast(intent);
                    screenLocked = true;
                }
                //添加切换皮肤功能
                if (prefs.getBoolean("show_lock_screen_random", true)) {
                    if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                        intent.setAction("lock_screen");
                        LocalBroadcastManager.getInstance(ScreenLockService.this).sendBroadcast(intent);

                        LockSettings.setSelectThemeId(ScreenLockService.this.getApplicationContext(),
                                LockSettings.getNextThemeId(ScreenLockService.this.getApplicationContext()));

                        LockScreenManager.refreshView();
                    }
                }
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                // Reached only when the preceding screen-off did not show the lock, for example
                // when the service started while the screen was already off, or when both
                // preferences were false at screen-off and one was switched on before screen-on.
                if (!screenLocked) {
                    if (prefs.getBoolean("show_lock_screen", true)
                            || prefs.getBoolean("show_lock_screen_random", true)) {
                        intent.setAction("lock_screen");
                        LocalBroadcastManager.getInstance(ScreenLockService.this).sendBroadcast(intent);
                        LockScreenManager.show(context,true);
                        screenLocked = true;
                    }
                    //添加切换皮肤功能
                    if (prefs.getBoolean("show_lock_screen_random", true)) {
                        if (action.equals(Intent.ACTION_SCREEN_ON)) {
                            // Here the theme is advanced and the view refreshed before the
                            // broadcast is sent, the reverse of the screen-off order.
                            LockSettings.setSelectThemeId(ScreenLockService.this.getApplicationContext(),
                                    LockSettings.getNextThemeId(ScreenLockService.this.getApplicationContext()));
                            System.out.println("LightDetectService.onReceive>>>>>>重新赋值" + LockSettings.getNextThemeId(ScreenLockService.this.getApplicationContext()));

                            LockScreenManager.refreshView();

                            intent.setAction("lock_screen");
                            LocalBroadcastManager.getInstance(ScreenLockService.this).sendBroadcast(intent);

                        }
                    }
                }
                // Cleared even when nothing was shown, so whether the next screen-on shows the
                // lock depends only on the screen-off before it.
                screenLocked = false;

                // Logged on every screen-on, whether or not a lock was shown.
                FirebaseEventTracker.getInstance(getApplicationContext()).logEvent("锁屏界面","出现锁屏");
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it can only be started.
        return null;
    }
}

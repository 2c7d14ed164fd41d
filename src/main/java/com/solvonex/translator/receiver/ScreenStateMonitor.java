/*
 * Reports screen-on, screen-off and unlock changes to a single callback. start stores the
 * callback, registers a runtime receiver for the three system broadcasts, then reports the current
 * state right away from PowerManager. This gives the caller an initial state without waiting for a
 * change. The receiver and that initial check share the same callback field, and stop unregisters
 * the receiver that start registered.
 */
package com.solvonex.translator.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * 锁屏/开屏状态监控
 */

public class ScreenStateMonitor {
    /**
     * When this is null, start only stores the callback, and stop does nothing.
     */
    private Context context;
    private ScreenStateCallback callback;
    private ScreenStateReceiver screenReceiver;

    /**
     * 屏幕状态监控构造函数
     */
    public ScreenStateMonitor(Context context) {
        this.context = context;
        this.screenReceiver = new ScreenStateReceiver();
    }

    /**
     * 开始监控开关屏状态
     *
     * @param callback 结果回调
     */
    public void start(ScreenStateCallback callback) {
        // The callback is stored before registration, so the receiver and the initial check both
        // see it.
        this.callback = callback;
        registerScreenReceiver();
        notifyScreenState();
    }

    /**
     * 注册开屏、锁屏、解锁广播
     */
    private void registerScreenReceiver() {
        if (context != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            // These screen broadcasts are registered at runtime here rather than declared in the
            // manifest, which the system does not deliver them to.
            this.context.registerReceiver(screenReceiver, filter);
        }
    }

    /**
     * Call only after start has registered the receiver; Android throws IllegalArgumentException
     * when unregistering a receiver that is not registered.
     */
    public void stop() {
        if (context != null) {
            context.unregisterReceiver(screenReceiver);
        }
    }

    /**
     * 开屏状态变化回调接口
     */
    public interface ScreenStateCallback {
        void onScreenOn();

        void onScreenOff();

        void onUserPresent();
    }

    /**
     * SCREEN_OFF屏幕锁屏广播
     * SCREEN_ON屏幕开屏广播
     * USER_PRESENT屏幕解锁广播
     */
    private class ScreenStateReceiver extends BroadcastReceiver {
        private String lastAction = null;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each of the three actions maps to exactly one callback method; any other action is
            // ignored.
            lastAction = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(lastAction)) {
                callback.onScreenOn();
            } else if (Intent.ACTION_SCREEN_OFF.equals(lastAction)) {
                callback.onScreenOff();
            } else if (Intent.ACTION_USER_PRESENT.equals(lastAction)) {
                callback.onUserPresent();
            }
        }
    }


    /**
     * 检测屏幕是否点亮并回调
     */
    @SuppressLint("NewApi")
    private void notifyScreenState() {
        if (context != null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // The initial report is only on or off, never onUserPresent, even if the device is
            // already unlocked.
            if (powerManager.isScreenOn()) {
                if (callback != null) {
                    callback.onScreenOn();
                }
            } else {
                if (callback != null) {
                    callback.onScreenOff();
                }
            }
        }
    }
}

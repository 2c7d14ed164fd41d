/*
 * Registers a primary-clip listener for the service's lifetime: each clipboard change that carries
 * text, while the app may draw over other apps, shows the floating ball and puts it into copy
 * mode. The listener is added in onCreate and removed in onDestroy.
 */
package com.solvonex.translator.service;

import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.solvonex.translator.extracttranslate.floatball.FloatWindowManager;
import com.solvonex.translator.util.PermissionHelper;

/**
 * Watches the clipboard for copy-to-translate: when text is copied while the floating ball may be
 * shown, the ball turns into its copy mode, and a tap on it translates the clipboard.
 */
public class ClipboardService extends Service {
    private ClipboardManager clipboard;
    private final ClipboardManager.OnPrimaryClipChangedListener listener = new ClipboardManager.OnPrimaryClipChangedListener() {
        @Override
        public void onPrimaryClipChanged() {
            // clipboard is set in onCreate before the listener is registered, so it is non-null
            // whenever this runs.
            ClipData clip = clipboard.getPrimaryClip();
            // Skips a missing or empty clip, a first item with no text, such as a plain URI item,
            // and the case where overlay permission is missing.
            if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null
                    || !PermissionHelper.hasOverlayPermission(ClipboardService.this)) {
                return;
            }
            FloatWindowManager manager = FloatWindowManager.getInstance(ClipboardService.this);
            manager.showBall();
            manager.ball.enterCopyMode();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Fetched once and reused by both the listener and onDestroy.
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.addPrimaryClipChangedListener(listener);
    }

    @Override
    public void onDestroy() {
        clipboard.removePrimaryClipChangedListener(listener);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

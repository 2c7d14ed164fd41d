/*
 * Keeps one process-wide lock screen view and attaches it as a full-screen overlay window through
 * WindowManager. show creates and adds the view on first use, choosing TYPE_SYSTEM_ERROR when
 * overlay drawing is allowed and TYPE_TOAST otherwise. On later calls it re-adds the view with the
 * other type if the permission has changed since the view was added. hide only makes the view gone
 * while it stays attached, whereas remove detaches it and clears the reference so the next show
 * builds a new one. All state is static, so every caller shares the same view and window type.
 */
package com.solvonex.translator.ui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.solvonex.translator.util.OverlayPermission;
import com.solvonex.translator.view.screenLock.ScreenLockViewFrameLayout;

/**
 * 锁屏管理
 */
public class LockScreenManager {
    private static final String TAG = LockScreenManager.class.getSimpleName();
    /**
     * Null before the first successful show, and again after a successful remove or a failed
     * addView; every public method checks it first.
     */
    private static ScreenLockViewFrameLayout lockView;
    /**
     * The type the current view was added with; show compares it with the current permission to
     * decide whether to re-add.
     */
    private static int windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;

    /**
     * show
     */
    public static void show(Context context, boolean showPage) {
        if (lockView == null) {
            // Both arms amount to the result of canDrawOverlay, which makes the same checks.
            if (OverlayPermission.isOverlayApi()) {
                if (OverlayPermission.canDraw(context)) {
                    windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                } else {
                    windowType = WindowManager.LayoutParams.TYPE_TOAST;
                }
            } else {
                if (canDrawOverlay(context)) {
                    windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                } else {
                    windowType = WindowManager.LayoutParams.TYPE_TOAST;
                }
            }
            createView(context.getApplicationContext());
            addView(context);
        }

        if (lockView != null) {
            //当权限发生变化后，我们需要重新add一次window
            boolean isOverlayApi = OverlayPermission.isOverlayApi();
            boolean canDraw24 = OverlayPermission.canDraw(context);
            boolean canDraw = canDrawOverlay(context);
            // Both conditions reduce to canDrawOverlay(context), so a view created earlier in this
            // call already matches and neither branch runs. Example: a first show without
            // permission adds a TYPE_TOAST window; after the permission is granted, the next show
            // removes that view and adds a fresh one as TYPE_SYSTEM_ERROR, and revoking it later
            // switches back.
            if (((isOverlayApi && canDraw24) || (!isOverlayApi && canDraw))
                    && windowType == WindowManager.LayoutParams.TYPE_TOAST) {
                //remove
                remove(context);
                //addView
                windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
                createView(context.getApplicationContext());
                addView(context);
            } else if (((isOverlayApi && !canDraw24) || (!isOverlayApi && !canDraw))
                    && windowType == WindowManager.LayoutParams.TYPE_SYSTEM_ERROR) {
                //add again
                remove(context);
                windowType = WindowManager.LayoutParams.TYPE_TOAST;
                createView(context.getApplicationContext());
                addView(context);
            }
            // Page 1 is selected each time showPage is true; false leaves the pager on whatever
            // page it was.
            if (showPage) {
                lockView.getScreenViewpager().setCurrentItem(1);
            }
            // Needed after hide, which leaves the attached view gone.
            lockView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 当切换主题时，刷新视图
     */
    public static void refreshView(){
        if (lockView != null) {
            //刷新显示内容
            lockView.refresh();
        }
    }

    /**
     * remove
     */
    public static void remove(final Context context) {
        if (lockView != null) {
            // The view is hidden first. The reference is cleared only when removeView succeeds, so
            // after a failure the old view stays and later calls reuse it.
            lockView.setVisibility(View.GONE);
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            try {
                windowManager.removeView(lockView);
                lockView = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 隐藏
     */
    public static void hide() {
        // Leaves the window attached, so a later show only has to make it visible again.
        if (lockView != null) {
            lockView.setVisibility(View.GONE);
        }
    }

    /**
     * 创建
     */
    private static void createView(Context context) {
        // Does nothing when a view already exists, so a new view is built only after remove or a
        // failed add. show passes the application context here, not the caller's.
        if (lockView == null) {
            lockView = new ScreenLockViewFrameLayout(context);
            lockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    |View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    |View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    /**
     * 添加view
     */
    private static void addView(Context context) {
        if (lockView != null) {
            // A full-screen, portrait, centered window of the type chosen in show, with flags to
            // lay it out over the whole screen and dismiss the keyguard.
            WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.FILL_PARENT,
                    WindowManager.LayoutParams.FILL_PARENT,
                    windowType,
                    WindowManager.LayoutParams.FLAG_DIM_BEHIND
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN
                            | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                            | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    ,
                    PixelFormat.TRANSPARENT);
            localLayoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            localLayoutParams.gravity = Gravity.CENTER;
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            try {
                // A failure is logged and the view dropped, so the next show creates and adds it
                // again.
                windowManager.addView(lockView, localLayoutParams);
            } catch (Exception e) {
                e.printStackTrace();
                lockView = null;
            }
        }
    }

    /**
     * 屏幕启动权限
     */
    public static boolean canDrawOverlay(Context context) {
        // Starts as true, so when OverlayPermission.isOverlayApi() is false and the SDK is below N
        // the result is true without any check.
        boolean can = true;
        if (OverlayPermission.isOverlayApi()) {
            can = OverlayPermission.canDraw(context);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                can = Settings.canDrawOverlays(context);
            }
        }
        return can;
    }
}

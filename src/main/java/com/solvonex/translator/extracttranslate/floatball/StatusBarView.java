/*
 * Window-attached view with two jobs: it triggers a refresh of the floating ball whenever its
 * layout changes, and it reports the status bar height from its own position. The layout listener
 * is registered only while attached, and attachTo and detachFrom check isAttached so repeated
 * calls add or remove the view only once.
 */
package com.solvonex.translator.extracttranslate.floatball;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;

import com.solvonex.translator.extracttranslate.floatball.layout.FloatBallState;

public class StatusBarView extends View {
    private FloatWindowManager callback;
    private Context context;
    private WindowManager.LayoutParams layoutParams;
    private boolean isAttached = false;  // 标记当前状态栏视图是否已添加到窗口中

    /**
     * 布局改变监听器
     */
    private OnLayoutChangeListener layoutChangeListener = new OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Runs on every layout pass that changes this view's bounds.
            callback.refreshBall();
        }
    };


    public StatusBarView(Context context, FloatWindowManager callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        this.layoutParams = FloatBallState.createStatusBarParams(context);
    }

    public void attachTo(WindowManager wm) {
        if (!isAttached) {
            addOnLayoutChangeListener(layoutChangeListener);
            wm.addView(this, layoutParams);
            isAttached = true;
        }
    }

    public void detachFrom(WindowManager wm) {
        if (isAttached) {
            isAttached = false;
            removeOnLayoutChangeListener(layoutChangeListener);
            if (getContext() instanceof Activity) {
                wm.removeViewImmediate(this);
            } else {
                wm.removeView(this);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 动态获取当前状态栏高度
     */
    public int getStatusBarHeight() {
        int[] location = new int[2];
        int[] screenLocation = new int[2];
        this.getLocationInWindow(location);
        this.getLocationOnScreen(screenLocation);
        return screenLocation[1] - location[1];
    }
}

/*
 * Full-screen overlay menu for the floating ball. It is added to a WindowManager using layout
 * params from FloatBallState, and its size comes from the screen dimensions held by the
 * FloatWindowManager callback. The inflated center layout has six clickable items plus a root
 * frame. onClick routes item clicks to callback actions and logs them as analytics events. Taps on
 * the big center frame or the root go to an optional MenuClickListener. Position state lives in
 * windowParams: onMeasure places the menu once it first has a nonzero height and re-snaps it after
 * a configuration change, and every move goes through moveBy or resetPosition, which push the
 * params to the attached WindowManager.
 */
package com.solvonex.translator.extracttranslate.floatball;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.extracttranslate.floatball.drag.DragListener;
import com.solvonex.translator.extracttranslate.floatball.drag.FloatBallDragHelper;
import com.solvonex.translator.extracttranslate.floatball.layout.FloatBallState;
import com.solvonex.translator.extracttranslate.floatball.layout.MenuPositioner;
import com.solvonex.translator.util.DensityUtil;

public class FloatBallNewMenu extends FrameLayout implements View.OnClickListener, DragListener {
    private WindowManager.LayoutParams windowParams;
    private WindowManager windowManager;

    @Override
    public void onDragged(int dx, int dy, int left, int top) {
        // The drag helper is built with this view as its DragListener; the window shifts by left
        // minus dx horizontally and top minus dy vertically.
        moveBy(left - dx, top - dy);
    }

    @Override
    public void onDragFinished() {
        if (!isLocked) {
        }
    }


    /**
     * Receives taps on the root frame and on the big center frame; it is set through
     * setMenuOnClick and may be null, in which case those taps only log or do nothing.
     */
    interface MenuClickListener {
        void onMenuClick(View view);
    }


    private boolean isAttached = false;// 标记当前菜单是否已添加至窗口中
    private boolean needsRelayout = false;// 标记菜单是否需要重新布局
    private int size;

    /**
     * Supplies screen width and height, status bar height and the action behind each menu item;
     * init reads its screen size, so it must be non-null at construction.
     */
    private FloatWindowManager menuCallback;
    private View centerView;
    private FrameLayout bigCenterFrame;
    private FloatBallDragHelper menuAnimator;
    private MenuPositioner menuPositioner;
    private MenuClickListener menuClickListener;

    /**
     * Cached copy of the callback's screen width, refreshed at the start of every snapToEdge.
     */
    private int screenWidth;
    private FloatBallConfig menuConfig;

    public FloatBallNewMenu(Context context, FloatWindowManager callback, FloatBallConfig config) {
        super(context);
        this.menuCallback = callback;
        this.menuConfig = config;
        init(context);
    }

    @Override
    public void onClick(View v) {
        // Shared event name for every analytics call in this handler; the item label and action
        // string vary per case.
        String eventName = "悬浮窗菜单";
        switch (v.getId()) {
            case R.id.ll_center_left: //复制翻译
                menuCallback.openTranslateWindow();
                FirebaseEventTracker.getInstance(getContext()).logEventWithParam(eventName, "复制翻译", "点击");
                break;
            case R.id.ll_center_right://移动
                FirebaseEventTracker.getInstance(getContext()).logEventWithParam(eventName, "移动", "点击");
                menuCallback.resetBall();
                break;
            // The top item toggles global translation and, unlike most items, logs no event.
            case R.id.ll_top:
                menuCallback.toggleGlobalTranslate();
                break;
            case R.id.ll_bottom_left: //关闭
                FirebaseEventTracker.getInstance(getContext()).logEventWithParam(eventName, "关闭", "点击");
                menuCallback.closeBall();
                break;
            case R.id.ll_bottom_right:     //设置
                FirebaseEventTracker.getInstance(getContext()).logEventWithParam(eventName, "设置", "点击");
                menuCallback.openHome();
                break;
            // The ad item only hides the menu, logs nothing, and returns at once.
            case R.id.ll_center_ad:
                menuCallback.hideMenu();
                return;
            // A tap on the root outside the items is logged, then forwarded to menuClickListener
            // when one is set; both branches return.
            case R.id.fl_root:
                FirebaseEventTracker.getInstance(getContext()).logEvent(eventName, "菜单外点击关闭");
                if (menuClickListener != null) {
                    menuClickListener.onMenuClick(v);
                    return;
                } else {
                    return;
                }
            default:
                break;
        }
    }


    /**
     * Replaces any previous listener; passing null stops forwarding of root and center-frame taps.
     */
    public void setMenuOnClick(MenuClickListener menuClickListener) {
        this.menuClickListener = menuClickListener;
    }

    private void init(final Context context) {
        // Inflated without attaching so it can be added below with explicit full-screen layout
        // params.
        centerView = LayoutInflater.from(context).inflate(R.layout.float_ball_screen_center_layout, this, false);
        this.bigCenterFrame = centerView.findViewById(R.id.fl_float_big_center);
        this.bigCenterFrame.setVisibility(View.VISIBLE);
        bigCenterFrame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuClickListener != null) {
                    menuClickListener.onMenuClick(v);
                }
            }
        });
        // The full-screen addView comes first, and windowParams and the drag helper are created
        // next, before attachTo can cause a measure pass, because onMeasure reads both.
        this.size = menuConfig.size;
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(menuCallback.screenWidth, menuCallback.screenHeight);
        addView(centerView, params);
        initWindowParams(context);
        menuAnimator = new FloatBallDragHelper(this);
        menuPositioner = new MenuPositioner(context);
        bindClickListeners();
    }

    private void bindClickListeners() {

        FrameLayout rootView = centerView.findViewById(R.id.fl_root);
        rootView.setOnClickListener(this);
        // onClick dispatches purely by view ID, so the local variable names here do not affect
        // which action runs.
        LinearLayout centerLeft = (LinearLayout) centerView.findViewById(R.id.ll_top);
        LinearLayout centerTop = (LinearLayout) centerView.findViewById(R.id.ll_center_left);
        LinearLayout centerRight = (LinearLayout) centerView.findViewById(R.id.ll_center_ad);
        LinearLayout centerBottom = (LinearLayout) centerView.findViewById(R.id.ll_center_right);
        LinearLayout closeLayout = (LinearLayout) centerView.findViewById(R.id.ll_bottom_left);
        LinearLayout selectorLayout = (LinearLayout) centerView.findViewById(R.id.ll_bottom_right);

        centerLeft.setOnClickListener(this);
        centerTop.setOnClickListener(this);
        centerRight.setOnClickListener(this);
        centerBottom.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
        selectorLayout.setOnClickListener(this);

    }

    private void initWindowParams(Context context) {
        windowParams = FloatBallState.createWindowParams(context);
        // Starts from FloatBallState's params and overrides only the height with the full screen
        // height.
        windowParams.height = menuCallback.screenHeight;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Each time the window becomes visible, the configuration path runs with a null
        // Configuration: it marks a relayout, forwards null to the callback and snaps to the
        // nearest edge.
        if (visibility == View.VISIBLE) {
            onConfigurationChanged(null);
        }
    }

    public void attachTo(WindowManager wm) {
        // The manager is stored for later moveBy and resetPosition updates; if the view is already
        // attached it is removed first so it is never added twice.
        this.windowManager = wm;
        if (isAttached) {
            wm.removeView(this);
        }
        wm.addView(this, windowParams);
        isAttached = true;
    }

    public void detachFrom(WindowManager wm) {
        // The manager is cleared first, so later moves only change windowParams; removal is
        // immediate when the context is an Activity, and nothing is removed when not attached.
        this.windowManager = null;
        if (isAttached) {
            if (getContext() instanceof Activity) {
                wm.removeViewImmediate(this);
            } else {
                wm.removeView(this);
            }
            isAttached = false;
        }
    }


    private boolean isFirstMeasure = true;//标记菜单是否首次测量。

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int menuHeight = getMeasuredHeight();
        int menuWidth = getMeasuredWidth();
        int menuPositionX = windowParams.x;

        // While an animation is running, a pending relayout is dropped so that no snap runs as the
        // animation moves the window.
        if (menuAnimator.isRunning()) {
            needsRelayout = false;
        }
        // The first pass with a nonzero height places the menu through layoutMenu, and later
        // passes snap only when needsRelayout is set. Example: a first measure with height 0 does
        // nothing and keeps isFirstMeasure true; a later one with height 1920 calls layoutMenu and
        // clears both flags. If needsRelayout is set before any nonzero height arrives, snapToEdge
        // runs instead and layoutMenu is skipped from then on.
        if ((menuHeight != 0 && isFirstMeasure) || needsRelayout) {
            if (isFirstMeasure && menuHeight != 0) {
                layoutMenu(menuWidth, menuHeight);
            } else {
                snapToEdge(false, false);
            }
            isFirstMeasure = false;
            needsRelayout = false;
        }
    }

    /**
     * 根据当前贴边模式进行布局
     */
    private void layoutMenu(int width, int height) {
        final int absX = 0;
        int gravity = menuConfig.layout.getGravity();

        int y;
        int snapOffsetY = 0;
        final int maxY = menuCallback.screenHeight - height;
        final int statusBarHeight = menuCallback.getStatusBarHeight();
        // The horizontal base is 0 for LEFT gravity and otherwise screen width minus menu width.
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            snapOffsetY = 0;
        } else {
            snapOffsetY = menuCallback.screenWidth - width;
        }

        // 计算Y坐标
        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            y = 0;
        } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            y = menuCallback.screenHeight - height - statusBarHeight;
        } else {
            y = menuCallback.screenHeight / 2 - height / 2 - statusBarHeight;
        }
        if (menuConfig.offset != 0) {
            y += menuConfig.offset;
        }
        // y is clamped to 0 from below; a value past maxY falls back to absX, which is 0, so the
        // menu goes to the top rather than to maxY.
        if (y < 0) {
            y = 0;
        }
        if (y > maxY) {
            y = absX;
        }

        // The target x is the edge base plus half the menu width, minus 20 dp converted to pixels,
        // and the result goes to resetPosition.
        resetPosition(snapOffsetY + width / 2 - DensityUtil.dp2px(getContext(), 20.0F), y);
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sets needsRelayout so the next onMeasure snaps again, forwards the change to the
        // callback (newConfig is null when called from onWindowVisibilityChanged), then snaps at
        // once using the current size.
        needsRelayout = true;
        menuCallback.onConfigurationChanged(newConfig);
        snapToEdge(false, false);
    }

    /**
     * 平滑移动至指定X坐标，并处理Y轴位置修正
     */
    public void animateTo(boolean animated, int targetX) {
        int statusBarHeight = menuCallback.getStatusBarHeight();
        // The allowed y range is 0 to screenHeight minus status bar minus view height, and dy
        // pulls y back inside it. Example: with screenHeight 2000, status bar 60, height 300 and y
        // 1800, the limit is 1640, so dy = -160.
        int maxY = menuCallback.screenHeight - statusBarHeight;
        int viewHeight = getHeight();
        int dy = 0;

        // 上边界检查
        if (windowParams.y < 0) {
            dy = 0 - windowParams.y;
        }
        // 下边界检查
        else if (windowParams.y > maxY - viewHeight) {
            dy = maxY - viewHeight - windowParams.y;
        }

        // Animated moves pass deltaX and dy to the drag helper with a distance-scaled duration;
        // otherwise moveBy jumps the window at once.
        if (animated) {
            int deltaX = targetX - windowParams.x;
            int duration = durationFor(Math.abs(deltaX));
            menuAnimator.start(deltaX, dy, duration);
        } else {
            moveBy(targetX - windowParams.x, dy);
        }
    }

    /**
     * 计算边缘吸附位置
     */
    private void snapToEdge(boolean isAnim, boolean isPosFixed) {
        screenWidth = menuCallback.screenWidth;
        int menuWidth = getWidth();
        int halfWidth = menuWidth / 2;
        // Picks the left edge when x is below screen center minus half the menu width, and the
        // right edge otherwise. Example: for screen 1080 and width 200 the threshold is 440, so x
        // 300 snaps to 0 and x 500 snaps to 880.
        int snapThreshold = screenWidth / 2 - halfWidth;

        menuPositioner.updatePosition();
        int nearX = windowParams.x < snapThreshold ? 0 : screenWidth - menuWidth;

        menuX = nearX;
        menuY = windowParams.y;
        animateTo(isAnim, nearX);
    }

    /**
     * The duration scales linearly at 250 per 800 px of distance; 400 px gives 125 and 0 px gives
     * 0.
     */
    private int durationFor(int distance) {
        float ratio = 1.0F * distance / 800.0F;
        return (int) (250.0F * ratio);
    }

    /**
     * 相对移动视图位置
     */
    private void moveBy(int dx, int dy) {
        // Deltas accumulate into windowParams; the window manager is updated only while attached
        // through attachTo, and otherwise the values take effect on the next addView.
        windowParams.x += dx;
        windowParams.y += dy;
        if (windowManager != null) {
            windowManager.updateViewLayout(this, windowParams);
        }
    }

    /**
     * Last position recorded by snapToEdge and resetPosition.
     */
    private int menuX;
    private int menuY;

    /**
     * Sets windowParams to the origin, updates the window when attached, and records that origin
     * in menuX and menuY.
     */
    public void resetPosition(int x, int y) {
        windowParams.x = 0;
        windowParams.y = 0;
        if (windowManager != null) {
            windowManager.updateViewLayout(this, windowParams);
        }
        // 更新参数同步
        this.menuX = windowParams.x;
        this.menuY = windowParams.y;
    }

    private final int collapsedSize = 40;
    private final int expandedSize = 240;
    private boolean isLocked = false;

    public int getSize() {
        return size;
    }

    /**
     * Returns the live params object, so any change a caller makes is applied on the next
     * updateViewLayout.
     */
    public WindowManager.LayoutParams getmLayoutParams() {
        return windowParams;
    }

    public FrameLayout getView() {
        return bigCenterFrame;
    }

    /**
     * Overrides View.getRootView to return the inflated center layout instead of the window's
     * top-level view.
     */
    @Override
    public View getRootView() {
        return centerView;
    }
}

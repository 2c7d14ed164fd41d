/*
 * Draws a floating ball in its own window that snaps to the left or right screen edge and
 * half-hides there after five seconds idle. Touches go from onTouchEvent to onTouchDown,
 * onTouchMove and onTouchUp. A plain drag moves the ball in word-extraction mode and reports
 * pauses through MoveListener, while a long press switches to dragMode for repositioning. Position
 * changes go through layoutParams and the WindowManager, either directly in moveBy or animated by
 * the FloatBallDragHelper, which feeds steps back through onDragged and onDragFinished. A tap
 * expands the FloatBallNewMenu, or in copy mode opens the half-screen translate activity.
 */
package com.solvonex.translator.extracttranslate.floatball;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.api.ApiConfig;
import com.solvonex.translator.extracttranslate.floatball.drag.DragListener;
import com.solvonex.translator.extracttranslate.floatball.drag.FloatBallDragHelper;
import com.solvonex.translator.extracttranslate.floatball.drag.HideCallback;
import com.solvonex.translator.extracttranslate.floatball.util.AccessibilityChecker;
import com.solvonex.translator.extracttranslate.floatball.layout.FloatBallState;
import com.solvonex.translator.extracttranslate.floatball.util.MenuPositioner;
import com.solvonex.translator.ui.activity.AccessibilityRequestDialogActivity;
import com.solvonex.translator.ui.activity.FloatTranslateWindowNewActivity;
import com.solvonex.translator.util.DensityUtil;

/**
 * Implements DragListener so the helper built with this view in initViews can pass animation steps
 * back into moveBy.
 */
public class FloatBall extends FrameLayout implements DragListener {
    private View menuView;
    /**
     * Stays null until setPosition looks it up, yet animateMenu sets its image whenever the menu
     * expands.
     */
    private ImageView centerLeftIcon;
    /**
     * Width in dp taken off screenWidth when animateMenu moves edgeX to the right edge.
     */
    private final int edgeMargin = 40;
    /**
     * Menu size in dp; half of it, 140 dp, is taken off the screen centre on each axis to centre
     * the expanded menu.
     */
    private final int menuSize = 280;

    private Context appContext;
    //窗口
    private WindowManager windowManager;
    //状态及配置
    private FloatWindowManager screenInfo;
    private FloatBallConfig config;
    private FloatBallNewMenu menu;

    //touch
    private MenuPositioner velocityTracker;
    private GestureDetector gestureDetector;
    private Vibrator vibrator;

    //location and size
    private int ballSize;
    /**
     * x and y hold the ball's window position; every move, snap and hide calculation reads and
     * changes them.
     */
    private WindowManager.LayoutParams layoutParams;

    //moveto and hide
    private FloatBallDragHelper positionAnimator;
    private int touchSlop;
    /**
     * Raw screen point of ACTION_DOWN; the total movement from it decides whether the gesture is
     * still a tap.
     */
    private int downX;
    private int downY;
    /**
     * Previous raw point, so each move step passes only the change since the last event to moveBy.
     */
    private int lastTouchX;
    private int lastTouchY;
    /**
     * Filled from the tracker on touch up and read by updateEdgeState to detect a fling toward an
     * edge; reset to zero at the end of onTouchUp.
     */
    private int velocityX;
    private int velocityY;
    /**
     * True from touch down until movement passes touchSlop on either axis.
     */
    private boolean tapPending;
    /**
     * Set by a long press or showMoveIcon; moves then reposition the ball instead of extracting
     * words.
     */
    private boolean dragMode;
    private boolean paused = false;
    /**
     * While set, movement and hiding are blocked and any release counts as a click.
     */
    private boolean loading = false;
    private boolean firstLayout = true;
    private boolean attached = false;
    private boolean halfHidden = false;
    private boolean autoHideEnabled = true;
    /**
     * Makes the next onMeasure re-snap the ball; set by configuration changes and requestRelayout.
     */
    private boolean needsRelayout = false;
    /**
     * x where the ball was last half-hidden; onMeasure compares it with layoutParams.x to notice
     * that the ball has since been moved.
     */
    private int hideAnchorX = -1;
    /**
     * Runs five seconds after scheduleHide posts it and rechecks the same conditions, since state
     * may change during the delay.
     */
    private HideCallback hideCallback = new HideCallback() {
        @Override
        public void onHide() {
            if (autoHideEnabled && !halfHidden && attached
                    && !loading && !dragMode && !menuAnimating && !moveTranslateMode) {
                halfHidden = true;
                updateEdgeState(false, halfHidden);
                // updateEdgeState ran with smooth false, so layoutParams.x already holds the
                // half-hidden position here.
                hideAnchorX = layoutParams.x;
            }
        }
    };

    //menu related
    private boolean menuAnimating;//菜单是否展开
    /**
     * Ball y cached for placing the collapsed menu 120 dp above it.
     */
    private int posY;
    private int screenWidth;
    /**
     * Ball x at its edge; getMenuEdge derives the collapsed menu's x from it, and animateMenu
     * rewrites it to 0 or the right edge.
     */
    private int edgeX;
    private ImageView iconView;


    //提取取词功能所需要的参数
    private boolean moveTranslateMode = false;

    private MoveListener moveCallback;
    /**
     * Time and position of the last hold check in moveBy, compared every 150 ms to detect the ball
     * resting.
     */
    private long lastMoveTime = 0;
    private long lastMoveX, lastMoveY;

    //复制翻译功能
    private boolean copyMode = false;

    /**
     * Needs config and menu set first, as the constructor does; builds the icon, window params and
     * helpers, and keeps the menu hidden until a tap opens it.
     */
    private void initViews(Context context) {
        gestureDetector = new GestureDetector(context, new TapGestureListener());
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        iconView = new ImageView(context);
        Drawable drawable = config.icon;
        ballSize = config.size;
        if (copyMode) {
            iconView.setImageResource(R.drawable.icon_float_copy);
        } else {
            iconView.setImageResource(R.drawable.float_window_button);
        }
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ballSize, ballSize);
        addView(iconView, params);

        initLayoutParams(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        positionAnimator = new FloatBallDragHelper(this);
        velocityTracker = new MenuPositioner(context);
        menu.setVisibility(View.GONE);
        menuView = menu.getView();
        // Any menu click collapses the menu back toward the ball.
        menu.setMenuOnClick(new FloatBallNewMenu.MenuClickListener() {
            @Override
            public void onMenuClick(View v) {
                collapseMenu();
            }
        });
    }

    private void initLayoutParams(Context context) {
        layoutParams = FloatBallState.createLayoutParams(context);
    }

    public FloatBall(Context context, FloatWindowManager screenInfo, FloatBallConfig config, FloatBallNewMenu menu) {
        super(context);
        this.screenInfo = screenInfo;
        this.config = config;
        this.menu = menu;
        this.appContext = context;
        initViews(context);
    }

    public void collapseMenu() {
        // Shrinks from full size to one seventh; because from > to, the animation end shows the
        // ball again and detaches the menu.
        animateMenu(1.0f, 1 / 7f);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == VISIBLE) {
            // Passing null refreshes screen metrics and forces a relayout each time the window
            // becomes visible.
            onConfigurationChanged(null);
        }
    }

    /**
     * The window manager is stored even when already attached, so later moves use it; the attached
     * flag keeps the view from being added twice.
     */
    public void attachToWindow(WindowManager windowManager) {
        this.windowManager = windowManager;
        if (!attached) {
            windowManager.addView(this, layoutParams);
            attached = true;
        }
    }

    public void detachFromWindow(WindowManager windowManager) {
        // Cleared first, so moveBy and setPosition skip window updates after detaching.
        this.windowManager = null;
        FirebaseEventTracker.getInstance(appContext).logEvent("小浮点", "关闭");
        if (attached) {
            cancelHide();
            // With an Activity context the view is removed synchronously; otherwise the normal
            // removal is used.
            if (getContext() instanceof Activity) {
                windowManager.removeViewImmediate(this);
            } else {
                windowManager.removeView(this);
            }
            attached = false;
            halfHidden = false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measurement is the hook for placing the ball once its size is known and for re-snapping
        // after a configuration change.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        int currentX = layoutParams.x;

        // A half-hidden ball whose x no longer matches the hide anchor while no animation runs was
        // moved elsewhere, so it counts as visible and a new hide timer starts.
        if (halfHidden && currentX != hideAnchorX && !positionAnimator.isRunning()) {
            halfHidden = false;
            scheduleHide();
        }

        // A pending relayout is dropped while an animation is moving the ball.
        if (positionAnimator.isRunning()) {
            needsRelayout = false;
        }

        if ((height != 0 && firstLayout) || needsRelayout)//首次布局，或配置变化/requestRelayout()之后
        {
            if (firstLayout && height != 0) {
                layoutAtEdge(width, height);
            } else {
                updateEdgeState(false, halfHidden);
            }
            firstLayout = false;
            needsRelayout = false;
        }
    }

    /**
     * Places the ball by the configured anchor; e.g. right-centre gravity on a 1080x2340 screen
     * with a 150 px ball gives x 930 and y 1170 - 75 = 1095, and an offset of 200 gives y 1295.
     */
    private void layoutAtEdge(int width, int height) {
        FloatBallConfig.Anchor anchor = config.anchor;
        autoHideEnabled = config.autoHide;
        int gravity = anchor.getGravity();
        int maxY = screenInfo.screenHeight - height;
        int maxX = screenInfo.screenWidth - width;
        int topBar = screenInfo.getStatusBarHeight();

        int x = 0;
        int y = 0;
        if ((gravity & Gravity.LEFT) == Gravity.LEFT) {
            x = 0;
        } else {
            x = maxX;
        }
        if ((gravity & Gravity.TOP) == Gravity.TOP) {
            y = 0;
        } else if ((gravity & Gravity.BOTTOM) == Gravity.BOTTOM) {
            y = maxY;
        } else {
            y = screenInfo.screenHeight / 2 - height / 2;
        }

        if (config.offset != 0) {
            y += config.offset;
        }
        if (y < 0) {
            y = 0;
        }
        // A y below the lowest allowed position resets to the top instead of clamping to maxY;
        // e.g. offset 1200 above gives 2295 > 2190, so y becomes 0.
        if (y > maxY) {
            y = 0;
        }
        setPosition(x, y);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        try {
            super.onConfigurationChanged(newConfig);
            needsRelayout = true;
            screenInfo.onConfigurationChanged(newConfig);
            updateEdgeState(false, false);
            scheduleHide();
        } catch (Exception e) {
            Log.e("onConfigurationChanged", "onConfigurationChanged");
        }
    }

    public void requestRelayout() {
        needsRelayout = true;
        requestLayout();
    }

    /**
     * Cancels any pending hide so the ball cannot hide during a touch.
     */
    private void onTouchDown(int rawX, int rawY) {
        downX = rawX;
        downY = rawY;
        lastTouchX = downX;
        lastTouchY = downY;
        tapPending = true;
        cancelHide();
    }

    private void onTouchMove(int rawX, int rawY) {
        int totalDx = rawX - downX;
        int totalDy = rawY - downY;
        int dx = rawX - lastTouchX;
        int dy = rawY - lastTouchY;
        // Once either axis passes touchSlop from the down point the gesture stops being a tap,
        // even if the finger comes back.
        if (Math.abs(totalDx) > touchSlop ||
                Math.abs(totalDy) > touchSlop) {
            tapPending = false;
        }
        lastTouchX = rawX;
        lastTouchY = rawY;

        // Moves within the slop, or while loading, leave the ball in place.
        if (tapPending || loading) {
            return;
        }
        if (dragMode) {
            iconView.setImageResource(R.drawable.ic_float_ball_move);
        } else {
            //检查无障碍服务权限，未开启则请求
            if (ApiConfig.debugEnabled && !AccessibilityChecker.isServiceEnabled(appContext)) {
                Intent intent = new Intent(appContext, AccessibilityRequestDialogActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                appContext.startActivity(intent);
                // The ball goes back to its edge and this step ends; the next move event checks
                // again.
                settleAtEdge();
                return;
            }
            //首次进入取词移动时，对小球位置做一次偏移
            if (!moveTranslateMode) {
                // E.g. a first step of dx 4, dy 6 becomes -96, -94, so the ball jumps up and left
                // of the finger.
                dx = dx - 100;
                dy = dy - 100;
                moveTranslateMode = true;
            }
            iconView.setImageResource(R.drawable.ic_extract_word);
        }
        if (loading) {
            return;
        }
        moveBy(dx, dy);
    }

    /**
     * Reads and clears the fling velocity, starts an animated snap to the nearer edge, then either
     * handles the release as a click or finishes the drag.
     */
    private void onTouchUp() {
        velocityTracker.computeVelocity();
        velocityX = velocityTracker.getVelocityX();
        velocityY = velocityTracker.getVelocityY();
        velocityTracker.clear();
        snapToEdge();
        // A tap outside dragMode counts as a click, and while loading any release does.
        if ((tapPending && !dragMode) || loading) {
            onBallClicked();
        } else {
            moveTranslateMode = false;
            if (dragMode) {
                // After a long-press drag the ball re-snaps smoothly and half-hides at once if
                // flung fast toward the edge or left past it.
                updateEdgeState(true, false);
            } else {
                settleAtEdge();
            }
            if (copyMode) {
                iconView.setImageResource(R.drawable.icon_float_copy);
            } else {
                iconView.setImageResource(R.drawable.float_window_button);
            }
        }
        // Velocity is zeroed so later updateEdgeState calls outside a touch see no stale fling.
        dragMode = false;
        velocityX = 0;
        velocityY = 0;
    }

    /**
     * 小球移动至左右2边
     *
     * @param destX
     */
    public void moveToX(boolean smooth, int destX) {
        int statusHeight = screenInfo.getStatusBarHeight();
        int btmscreenY = screenInfo.screenHeight - statusHeight;
        int height = getHeight();
        // y is also corrected to stay between 0 and the screen height minus the status bar; e.g. y
        // -30 gives destY 30, a move back to 0.
        int destY = 0;
        if (layoutParams.y < 0) {
            destY = 0 - layoutParams.y;
        } else if (layoutParams.y > btmscreenY - height) {
            destY = btmscreenY - height - layoutParams.y;
        }
        if (smooth) {
            int dx = destX - layoutParams.x;
            // Duration depends on the horizontal distance only.
            int duration = computeMoveDuration(Math.abs(dx));
            positionAnimator.start(dx, destY, duration);
        } else {
            moveBy(destX - layoutParams.x, destY);
            scheduleHide();
        }
    }

    /**
     * Picks the edge by comparing x with the screen centre minus half the ball; e.g. width 1080
     * and ball 150 give 465, so x 400 goes to 0 and x 500 to 930. Always animates and clears
     * halfHidden.
     */
    public void snapToEdge() {
        int width = screenInfo.screenWidth;
        int ballwidth = getWidth();
        int halfwidth = ballwidth / 2;
        int centerX = width / 2 - halfwidth;
        int destX = 0;
        if (layoutParams.x < centerX) {
            destX = 0;
        } else {
            destX = width - ballwidth;
        }
        halfHidden = false;
        moveToX(true, destX);
    }

    /**
     * Chooses between showing the ball fully at the nearer edge and half-hiding it past that edge.
     * It half-hides when sleeping is requested, when the last fling beat the minimum fling speed
     * toward that edge, or when the ball already overhangs it. The collapsed menu is moved to
     * match before the ball moves.
     */
    private void updateEdgeState(boolean smooth, boolean sleeping) {
        screenWidth = screenInfo.screenWidth;
        int destX = 0;
        boolean immediate = true;
        int width = getWidth();
        int halfwidth = width / 2;
        int centerX = screenWidth / 2 - halfwidth;
        int threshold = velocityTracker.getMinFlingVelocity();
        if (layoutParams.x < centerX) {
            immediate = sleeping || (Math.abs(velocityX) > threshold && velocityX < 0) || (layoutParams.x < 0);
            if (immediate) {
                // Half the ball hangs off the left edge; e.g. a 150 px ball gets x -75. When not
                // hiding, destX stays 0.
                destX = -halfwidth;
            }
        } else {
            immediate = sleeping || (Math.abs(velocityX) > threshold && velocityX > 0) || (layoutParams.x > screenWidth - width);
            if (immediate) {
                destX = screenWidth - halfwidth;
            } else {
                destX = screenWidth - width;
            }
        }
        if (immediate) {
            // Recorded so onMeasure can later tell whether the ball was moved away.
            hideAnchorX = destX;
        }
        halfHidden = immediate;
        edgeX = destX;
        posY = layoutParams.y;

        Log.e("======", " getLeft = " + menuView.getLeft() + " getTop =" + menuView.getTop());
        // Jumps the collapsed menu to sit centred on the edge and 120 dp above the ball.
        animateTranslation(getMenuEdge(), posY - DensityUtil.dp2px(getContext(), 120f));
        Log.e("moveToX", "sleep = " + halfHidden + "   destX = " + destX + "  centerX = " + centerX + " smooth = " + smooth);
        moveToX(smooth, destX);
    }

    /**
     * Uses screenWidth cached by the last updateEdgeState and posY cached by it or setPosition,
     * not fresh layout values, then animates there and reports that moving finished.
     */
    private void settleAtEdge() {
        int width = getWidth();
        int halfwidth = width / 2;
        int centerX = screenWidth / 2 - halfwidth;

        if (edgeX < centerX) {
            edgeX = 0;
        } else {
            edgeX = screenWidth - width;
        }
        moveTo(true, edgeX, posY);
        if (moveCallback != null) {
            moveCallback.onMoveFinished();
        }
    }

    public void moveTo(boolean smooth, int dx, int dy) {
        // dx and dy are absolute targets here, turned into deltas from the current position.
        int syncX = dx - layoutParams.x;
        int syncY = dy - layoutParams.y;
        if (smooth) {
            // Duration is taken from the longer of the two deltas, whatever their signs.
            int duration = computeMoveDuration(Math.max(Math.abs(syncX), Math.abs(syncY)));
            positionAnimator.start(syncX, syncY, duration);
        } else {
            moveBy(syncX, syncY);
            scheduleHide();
        }
    }

    /**
     * Linear, 250 ms per 800 px; e.g. 400 px gives 125 ms and 0 px gives 0 ms.
     */
    private int computeMoveDuration(int d) {
        return (int) (250F * (1.0F * d / 800F));
    }

    /**
     * Shared by touch moves, non-smooth moves and drag-helper steps, so the hold check runs on
     * every path while moveTranslateMode is on.
     */
    private void moveBy(int dx, int dy) {
        layoutParams.x += dx;
        layoutParams.y += dy;
        if (windowManager != null) {
            windowManager.updateViewLayout(this, layoutParams);
        }
        //取词移动时约每150毫秒检测一次
        if (moveTranslateMode && System.currentTimeMillis() - lastMoveTime > 150) {
            //移动范围小于touchSlop，视为停留
            if (Math.abs(layoutParams.x - lastMoveX) < touchSlop && Math.abs(layoutParams.y - lastMoveY) < touchSlop) {
                //停留时以小球中心点回调，开始翻译
                if (moveCallback != null) {
                    moveCallback.onHoldAt(layoutParams.x + ballSize / 2, layoutParams.y + ballSize / 2);
                }
            }
            // Updated on every check, so a resting ball is reported again on each check at least
            // 150 ms apart.
            lastMoveX = layoutParams.x;
            lastMoveY = layoutParams.y;
            lastMoveTime = System.currentTimeMillis();
        }
    }

    public void setMoveCallBack(MoveListener callback) {
        this.moveCallback = callback;
    }

    /**
     * Places the ball without animation, caches edgeX and posY, moves the menu to match and finds
     * centerLeftIcon for animateMenu.
     */
    public void setPosition(int x, int y) {
        layoutParams.x = x;
        layoutParams.y = y;
        if (windowManager != null) {
            windowManager.updateViewLayout(this, layoutParams);
        }
        edgeX = layoutParams.x;
        posY = layoutParams.y;
        Log.e("======", " getLeft = " + menuView.getLeft() + " getTop =" + menuView.getTop());
        animateTranslation(getMenuEdge() - menuView.getLeft(), posY - DensityUtil.dp2px(getContext(), 120f));
        centerLeftIcon = menu.getRootView().findViewById(R.id.iv_center_left);
    }

    @Override
    public void onDragged(int oldx, int oldy, int x, int y) {
        // Gets absolute positions from the helper and moves by their difference.
        moveBy(x - oldx, y - oldy);
    }

    @Override
    public void onDragFinished() {
        scheduleHide();
    }

    /**
     * onHoldAt gets the ball centre when it rests during word extraction; onMoveFinished fires
     * after settleAtEdge starts the return to the edge.
     */
    public interface MoveListener {
        void onHoldAt(int x, int y);

        void onMoveFinished();
    }

    public int getSize() {
        return ballSize;
    }

    /**
     * In copy mode opens the translate window with isHalf 1 and leaves copy mode; otherwise
     * attaches and expands the menu and hides the ball through screenInfo. Either way the ball
     * position is stored in screenInfo.
     */
    private void onBallClicked() {
        if (copyMode) {
            FirebaseEventTracker.getInstance(getContext()).logEvent("小浮点", "复制点击");
            //复制翻译模式点击，打开半屏翻译窗口
            Intent intent = new Intent(appContext, FloatTranslateWindowNewActivity.class);
            intent.putExtra("isHalf", 1);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
            exitCopyMode();
        } else {
            FirebaseEventTracker.getInstance(getContext()).logEvent("小浮点", "点击");
            // The menu must be in the window before its expand animation starts.
            menu.attachTo(windowManager);
            menu.setVisibility(View.VISIBLE);
            animateMenu(1 / 7f, 1.0f);
            screenInfo.ball.setVisibility(View.GONE);
        }
        screenInfo.marginX = layoutParams.x;
        screenInfo.marginY = layoutParams.y;
    }

    private void cancelHide() {
        hideCallback.cancel(this);
    }

    public void scheduleHide() {
        // Posts the hide five seconds out only when all blocking conditions are clear; cancelHide
        // removes it on touch down and detach.
        if (autoHideEnabled && !halfHidden && attached
                && !loading && !dragMode && !menuAnimating && !moveTranslateMode) {
            hideCallback.postDelayed(this, 5000);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        velocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(rawX, rawY);
                break;

            case MotionEvent.ACTION_MOVE:
                onTouchMove(rawX, rawY);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Any exception while finishing the touch is swallowed, so the gesture detector
                // still gets the event.
                try {
                    onTouchUp();
                } catch (Exception e) {
                }

                break;
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Scales the menu over 300 ms; from < to expands it to the screen centre, otherwise it shrinks
     * back beside the ball.
     */
    public void animateMenu(float from, float to) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(menuView, "scaleX", from, to);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(menuView, "scaleY", from, to);
        ObjectAnimator translationXAnimator;
        ObjectAnimator translationYAnimator;
        // E.g. width 1080 and edgeX 930 gives 930 >= 540, so edgeX becomes 1080 minus 40 dp.
        if (edgeX < screenWidth / 2) {
            edgeX = 0;
        } else {
            edgeX = screenWidth - DensityUtil.dp2px(getContext(), edgeMargin);
        }

        // Shows close while loading and translate otherwise.
        if (from < to) {
            if(loading){
                centerLeftIcon.setImageResource(R.drawable.ic_global_close);
            }else{
                centerLeftIcon.setImageResource(R.drawable.ic_global_translate);
            }
            translationXAnimator = ObjectAnimator.ofFloat(menuView, "translationX", screenWidth / 2 - DensityUtil.dp2px(getContext(), menuSize / 2f));
            translationYAnimator = ObjectAnimator.ofFloat(menuView, "translationY", screenInfo.screenHeight / 2 - DensityUtil.dp2px(getContext(), menuSize / 2f));
            // menuAnimating stays true while the menu is open, which blocks hiding.
            menuAnimating = true;
        } else {
            translationXAnimator = ObjectAnimator.ofFloat(menuView, "translationX", getMenuEdge());
            translationYAnimator = ObjectAnimator.ofFloat(menuView, "translationY", posY - DensityUtil.dp2px(getContext(), 120f));
            menuAnimating = false;
        }
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translationXAnimator).with(translationYAnimator).with(scaleXAnimator).with(scaleYAnimator);
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.setDuration(300);
        animatorSet.start();
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The menu is removed only after a collapse ends, so it stays visible while
                // shrinking.
                if (from > to) {
                    screenInfo.ball.setVisibility(View.VISIBLE);
                    menu.detachFrom(windowManager);
                }
            }
        });
    }

    /**
     * Centres a 240 dp span on edgeX; e.g. edgeX 0 at 3 px per dp gives -360.
     */
    private int getMenuEdge() {
        return edgeX - DensityUtil.dp2px(getContext(), 240f) / 2;
    }

    public void animateTranslation(float x, float y) {
        ObjectAnimator translationXAnimator = ObjectAnimator.ofFloat(menuView, "translationX", x);
        ObjectAnimator translationYAnimator = ObjectAnimator.ofFloat(menuView, "translationY", y);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translationXAnimator).with(translationYAnimator);
        // Zero duration makes the menu jump straight to the position.
        animatorSet.setDuration(0);
        animatorSet.start();
    }

    public void showMoveIcon() {
        // resetIcon clears loading before dragMode is entered.
        resetIcon();
        iconView.setImageResource(R.drawable.ic_float_ball_move);
        dragMode = true;
    }

    public void showLoadingIcon() {
        iconView.setImageResource(R.drawable.ic_global_ing);
        loading = true;
    }

    public void resetIcon() {
        loading = false;
        if (copyMode) {
            iconView.setImageResource(R.drawable.icon_float_copy);
        } else {
            iconView.setImageResource(R.drawable.float_window_button);
        }
    }

    public void enterCopyMode() {
        FirebaseEventTracker.getInstance(appContext).logEventWithParam("小浮点", "复制翻译状态", "浮点变黄");
        copyMode = true;
        iconView.setImageResource(R.drawable.icon_float_copy);
    }

    public void exitCopyMode() {
        FirebaseEventTracker.getInstance(appContext).logEventWithParam("小浮点", "复制翻译状态", "取消复制翻译状态");
        copyMode = false;
        iconView.setImageResource(R.drawable.float_window_button);
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isMoveTranslateMode() {
        return moveTranslateMode;
    }

    /**
     * Only onLongPress changes state; the other callbacks just log and return their values.
     */
    class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            Log.d("onSingleTapUp", e.toString());
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public void onShowPress(MotionEvent e) {
            Log.d("onShowPress", e.toString());
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Ignored while loading; otherwise vibrates 100 ms, enters dragMode and animates the
            // ball to its nearest edge.
            if (!loading) {
                vibrator.vibrate(100);
                dragMode = true;
                snapToEdge();
                iconView.setImageResource(R.drawable.ic_float_ball_move);
                Log.d("onLongPress", e.toString());
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            Log.d("onScroll", e2.toString());
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            Log.d("onDownd", e.toString());
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            Log.d("onFling", e1.toString());
            Log.d("onFling", e2.toString());
            return true;
        }
    }
}

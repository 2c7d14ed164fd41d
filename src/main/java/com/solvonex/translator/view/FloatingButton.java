/*
 * Keeps one draggable bubble overlay above other apps and, while it is dragged with the app in the
 * background, a drop target near the bottom of the screen that removes it. The single instance
 * owns two ImageViews and their WindowManager.LayoutParams. show() adds the bubble, and every
 * later change runs through onTouch: a down stops pending work, moves reposition the bubble and
 * raise or pull the target, and the up does one of three things. A tap opens the translate
 * activity, a drop inside the snap radius removes bubble, target and service, and any other
 * release docks the bubble to an edge. After a left or right dock, a delayed handler task shrinks
 * and fades the bubble and sets the half flag that the next tap passes to the activity.
 */
package com.solvonex.translator.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.solvonex.translator.FirebaseEventTracker;
import com.solvonex.translator.R;
import com.solvonex.translator.lifecycle.ForegroundAdCallbacks;
import com.solvonex.translator.service.FloatingButtonTranslateService;
import com.solvonex.translator.ui.activity.FloatTranslateWindowNewActivity;
import com.solvonex.translator.util.DensityUtil;

import java.util.ArrayList;

public class FloatingButton implements View.OnTouchListener {
    private static FloatingButton instance = null;
    /**
     * Created by the constructor and holds only the delayed half-hide tasks posted here, which is
     * why removeCallbacksAndMessages(null) can clear it wholesale.
     */
    private static Handler handler;

    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams buttonParams, cancelParams;
    private ImageView button, cancelView;
    /**
     * Half-hide animators from animateToHalf, kept so the next touch down can cancel them mid-run.
     */
    private ArrayList<ObjectAnimator> animators = new ArrayList<>();

    /**
     * Set when the bubble vibrates on entering the snap radius and cleared once it leaves, so each
     * entry vibrates once.
     */
    private boolean vibrated = false;
    private boolean showing = false;
    private boolean cancelShown = false;

    private float lastRawX, lastRawY, downRawX, downRawY;
    /**
     * downRaw and downWindow fix the drag origin for the whole gesture; cancelAnchorX/Y hold the
     * target's resting spot after its slide-in, used as the origin of the nudge.
     */
    private int downWindowX, downWindowY, screenWidth, screenHeight, cancelWidth, cancelHeight, touchSlop, cancelX, cancelAnchorX, cancelAnchorY;
    /**
     * 0 until a half-hide animation ends, then 1; sent to the activity as the "isHalf" extra, and
     * nothing in this class sets it back to 0.
     */
    private int half = 0;
    private final int DOCK_LEFT = 0;
    private final int DOCK_RIGHT = 1;
    private final int DOCK_TOP = 2;
    private final int DOCK_BOTTOM = 3;

    /**
     * Starts as right because show() places the bubble on the right edge; only left and right make
     * animateToHalf do anything.
     */
    private int dockSide = DOCK_RIGHT;

    private Vibrator vibrator;
    /**
     * Measured in pixels between centers, not in dp, so the zone has the same pixel size on every
     * screen density.
     */
    private final double SNAP_RADIUS = 200;

    private final int BUTTON_SIZE_DP = 44;
    private final int CANCEL_SIZE_DP = 54;
    private int buttonWidth, buttonHeight, startOffset = 0;

    /**
     * Builds the single instance lazily with double-checked locking and keeps the application
     * context rather than the caller's. The first call must come from a thread with a Looper,
     * because the constructor creates a Handler bound to the calling thread.
     */
    public static FloatingButton getInstance(Context context) {
        if (instance == null) {
            synchronized (FloatingButton.class) {
                if (instance == null) {
                    instance = new FloatingButton(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private FloatingButton() {
    }

    /**
     * Builds both views once and caches pixel sizes: the 44 dp bubble, the 54 dp target, the
     * screen size as read now (later rotations don't update it), the target's centered x, and the
     * system touch slop that tells taps from drags.
     */
    private FloatingButton(Context context) {
        this.context = context;
        this.handler = new Handler();
        windowManager = (WindowManager) context.getApplicationContext().
                getSystemService(Context.WINDOW_SERVICE);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        buttonParams = new WindowManager.LayoutParams();
        cancelParams = new WindowManager.LayoutParams();

        buttonWidth = DensityUtil.dp2px(context, BUTTON_SIZE_DP);
        buttonHeight = buttonWidth;

        button = new ImageView(context);
        button.setScaleType(ImageView.ScaleType.FIT_XY);
        button.setImageResource(R.drawable.float_window_button);
        button.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));

        cancelView = new ImageView(context);
        cancelView.setImageResource(R.drawable.float_button_cancel);
        cancelView.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        // Only the bubble takes touches; the cancel target is purely visual.
        button.setOnTouchListener(this);

        cancelWidth = DensityUtil.dp2px(context, CANCEL_SIZE_DP);
        cancelHeight = cancelWidth;

        // E.g. a 1080 px wide screen with a 162 px target (54 dp at density 3) gives cancelX =
        // 459.
        cancelX = (screenWidth - cancelWidth) / 2;

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Adds the bubble at the right edge, half way down the screen, with the same window type as
     * the cancel target. Does nothing while it is shown.
     */
    public void show() {
        if (showing) {
            return;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            buttonParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            buttonParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
        buttonParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_FOCUSABLE leaves key input with the app behind, and FLAG_LAYOUT_NO_LIMITS lets
        // the window be placed partly outside the screen bounds.
        buttonParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        // With START|TOP, x and y are pixel offsets of the window's top-left corner, which is how
        // all the arithmetic below treats them.
        buttonParams.gravity = Gravity.START | Gravity.TOP;
        buttonParams.width = buttonWidth;
        buttonParams.height = buttonHeight;
        buttonParams.x = screenWidth - buttonWidth;
        buttonParams.y = screenHeight / 2;
        windowManager.addView(button, buttonParams);
        showing = true;
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {

            // Records where finger and window start, then stops any running and pending half-hide
            // and restores full size, opacity and offset, so a half-hidden bubble is grabbed
            // whole.
            case MotionEvent.ACTION_DOWN:
                lastRawX = downRawX = motionEvent.getRawX();
                lastRawY = downRawY = motionEvent.getRawY();
                downWindowX = buttonParams.x;
                downWindowY = buttonParams.y;

                for (ObjectAnimator animator : animators) {
                    animator.cancel();
                }
                animators.clear();

                handler.removeCallbacksAndMessages(null);

                button.setTranslationX(0);
                button.setAlpha(1f);
                button.setScaleX(1f);
                button.setScaleY(1f);
                break;

            case MotionEvent.ACTION_MOVE:

                float rawX = motionEvent.getRawX();
                float rawY = motionEvent.getRawY();

                // Offsets are taken from the down point rather than the previous event, so
                // rounding never accumulates and a snap applied on an earlier move is undone as
                // soon as the finger moves on.
                float moveDx = rawX - downRawX;
                float moveDy = rawY - downRawY;


                buttonParams.x = (int) (downWindowX + moveDx);

                buttonParams.y = (int) (downWindowY + moveDy);

                updateButtonLayout();

                // Movement under 2 px on both axes returns here before the target logic, so a
                // light tap doesn't slide the target in.
                if ((Math.abs(moveDx) < 2 && Math.abs(moveDy) < 2)) {
                    lastRawX = rawX;
                    lastRawY = rawY;
                    return false;
                }

                // The target appears only while the app is in the background; in the foreground a
                // drag just moves and docks. The first qualifying move slides it in, and later
                // moves measure the distance to it.
                if (cancelShown == false && !ForegroundAdCallbacks.isAppInForeground()) {
                    showCancelView();
                }
                else if (!ForegroundAdCallbacks.isAppInForeground()) {

                    // Centers are top-left plus half the size in integer math, e.g. 162 / 2 = 81.
                    float cancelViewCenterX = cancelParams.x + cancelWidth / 2;
                    float buttonCenterX = buttonParams.x + buttonWidth / 2;
                    float cancelViewCenterY = cancelParams.y + cancelHeight / 2;
                    float buttonCenterY = buttonParams.y + buttonHeight / 2;
                    float dx = cancelViewCenterX - buttonCenterX;
                    float dy = cancelViewCenterY - buttonCenterY;

                    double distance = (float) Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2));
                    if (distance > SNAP_RADIUS) {


                        // Pulls the cancel target 20 px from its resting anchor toward the button.
                        // asin yields an angle in [-π/2, π/2], so cx keeps the sign of the
                        // horizontal offset while cy is never negative, and the y sign comes from
                        // the comparison below. Example: button 300 px right of and 400 px above
                        // the anchor gives distance 500, cx = 12, cy = 16, so the target moves 12
                        // px right and 16 px up.
                        // The anchor is 0 until the first slide-in ends, so no nudge comes before.
                        if (cancelShown && cancelAnchorY > 0) {
                            // nudge the cancel view towards the button
                            distance = Math.sqrt(Math.pow(buttonParams.x - cancelAnchorX, 2) + Math.pow(buttonParams.y - cancelAnchorY, 2));
                            double angle = Math.asin((buttonParams.x - cancelAnchorX) / distance);
                            int cx = (int) (20 * Math.sin(angle));
                            int cy = (int) (20 * Math.cos(angle));
                            Log.i("cancel", "angle=" + angle + ",origCancelY=" + cancelAnchorY + ",windowParams.y=" + buttonParams.y);

                            cancelParams.x = cancelAnchorX + cx;
                            cancelParams.y = cancelAnchorY - (buttonParams.y > cancelAnchorY ? -cy : cy);
                            updateCancelView();
                        }

                        // Outside the radius the bubble follows the finger and the vibration
                        // rearms for the next entry.
                        vibrated = false;
                    } else {
                        // Inside the radius the bubble is shifted by the center offset so its
                        // center lands on the target's center, then vibrates on first entry.
                        buttonParams.x = (int) (buttonParams.x + dx);
                        buttonParams.y = (int) (buttonParams.y + dy);
                        onEnterCancelArea();
                    }
                }

                lastRawX = rawX;
                lastRawY = rawY;
                break;

            case MotionEvent.ACTION_UP:
                rawX = motionEvent.getRawX();
                rawY = motionEvent.getRawY();

                // Runs before the tap test, so a tap also docks the bubble and hides the target.
                onReleaseTouch();

                // A tap means the up is within touchSlop of the down point on both axes; only
                // those two points count, so a drag that returns to its start is treated as a tap.
                if (Math.abs(rawX - downRawX) <= touchSlop && Math.abs(rawY - downRawY) <= touchSlop) {
                    // FLAG_ACTIVITY_NEW_TASK is needed because the context is the application
                    // context, not an activity.
                    Intent intent = new Intent(context, FloatTranslateWindowNewActivity.class);
                    intent.putExtra("isHalf", half);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    FirebaseEventTracker.getInstance(context).logEvent("小浮点", "点击");

                    // Once any half-hide has finished, half stays 1, so after every later tap the
                    // bubble, restored by the down, is shrunk again at once; both branches consume
                    // the event.
                    if (half == 0) {
                        return true;
                    } else if (half == 1) {
                        animateToHalf();
                    }
                    return true;
                }
                else {
                    FirebaseEventTracker.getInstance(context).logEvent("悬浮按钮拖动", "拖动完成");
                }
                break;
        }

        return false;
    }

    private void showCancelView() {
        addCancelView();

        // These replace the fixed size set by addCancelView for all later layout updates, so the
        // window is then sized by the view's own measurement.
        cancelParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        cancelParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Slides from just below the screen to 7/10 of its height in 300 ms, e.g. on a 1920 px
        // screen from 2082 to 1344. The anchor is stored only when the slide ends.
        final ValueAnimator animator = ValueAnimator.ofFloat(cancelParams.y, 7 * screenHeight / 10);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                // x is rewritten on every frame, which overrides any nudge applied during the
                // slide.
                cancelParams.x = cancelX;
                cancelParams.y = (int) value;
                updateCancelView();
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                cancelAnchorX = cancelX;
                cancelAnchorY = 7 * screenHeight / 10;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animator.start();
    }

    /**
     * The window manager only updates views it holds, so this guard lets animation frames keep
     * arriving after the target is removed.
     */
    private void updateCancelView() {
        if (cancelView.getParent() != null) {

            windowManager.updateViewLayout(cancelView, cancelParams);
        }
    }

    private void animateCancelHide() {

        // Drops the target past the bottom edge in 200 ms, accelerating, then removes it. This
        // runs on every non-drop release, even with no target shown, where the attachment checks
        // make the update and removal do nothing.
        final ValueAnimator animator = ValueAnimator.ofFloat(cancelParams.y, screenHeight + cancelHeight);
        animator.setDuration(200);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                float value = (float) valueAnimator.getAnimatedValue();
                cancelParams.y = (int) value;
                cancelParams.x = cancelX;
                updateCancelView();
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                removeCancelView();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        animator.start();
    }

    private void addCancelView() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            cancelParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            cancelParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }

        cancelParams.format = PixelFormat.RGBA_8888;
        // FLAG_NOT_TOUCH_MODAL passes touches outside the target to the windows behind it.
        cancelParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;


        cancelParams.gravity = Gravity.START | Gravity.TOP;

        cancelParams.x = cancelX;
        // Starts off the bottom edge so the slide-in begins hidden; removing a still-attached copy
        // first keeps the same view from being added twice.
        cancelParams.y = screenHeight + cancelHeight;

        cancelParams.width = this.cancelWidth;
        cancelParams.height = this.cancelHeight;

        if (cancelView.getParent() != null) {
            windowManager.removeView(cancelView);
        }

        windowManager.addView(cancelView, cancelParams);

        cancelShown = true;
    }

    private void removeCancelView() {
        if (cancelView.getParent() != null) {
            // Removal is synchronous, and the position and flag reset only when the view was
            // attached; otherwise cancelShown is left as it is.
            windowManager.removeViewImmediate(cancelView);
            cancelParams.x = cancelX;
            cancelParams.y = screenHeight + cancelHeight;
            cancelShown = false;
        }
    }

    /**
     * Applies the snapped position and vibrates for 100 ms only on the first entry into the
     * radius.
     */
    private void onEnterCancelArea() {
        updateButtonLayout();
        if (vibrated == false) {
            vibrator.vibrate(100);
            vibrated = true;
        }
    }

    private void updateButtonLayout() {
        if (button.getParent() != null) {
            windowManager.updateViewLayout(button, buttonParams);
        }
    }

    /**
     * Only an attached bubble is logged as removed and clears showing, so show() can add it again
     * later.
     */
    private void removeButton() {
        if (button.getParent() != null) {
            windowManager.removeView(button);
            FirebaseEventTracker.getInstance(context).logEvent("小浮点", "删除");
            showing = false;

        }
    }

    private void onReleaseTouch() {
        // Uses the position from the last move, which already includes any snap made there.
        float cancelViewCenterX = cancelParams.x + cancelWidth / 2;
        float buttonCenterX = buttonParams.x + buttonWidth / 2;
        float cancelViewCenterY = cancelParams.y + cancelHeight / 2;
        float buttonCenterY = buttonParams.y + buttonHeight / 2;

        float dx = cancelViewCenterX - buttonCenterX;
        float dy = cancelViewCenterY - buttonCenterY;

        // A release within SNAP_RADIUS of the shown cancel target removes the button and the target
        // and stops the service.
        if (cancelShown && Math.sqrt(Math.pow(dx, 2) + Math.pow(dy, 2)) <= SNAP_RADIUS) {
            vibrator.vibrate(100);
            // The bubble is first snapped onto the target, then both windows are removed, the
            // vibration just started is cancelled and the service is stopped.
            buttonParams.x = (int) (buttonParams.x + dx);
            buttonParams.y = (int) (buttonParams.y + dy);
            updateButtonLayout();

            removeButton();
            removeCancelView();
            vibrator.cancel();
            context.stopService(new Intent(context, FloatingButtonTranslateService.class));
        } else {
            animateCancelHide();

            // Docking compares the bubble's top-left corner to the screen center. A vertical
            // offset beyond 3/4 of half the height picks top or bottom; otherwise the horizontal
            // side decides. E.g. on 1080×1920 the center is (540, 960) and the threshold is 720: y
            // 1700 docks bottom, y 200 docks top, and the rest dock right when x ≥ 540, else left.
            Point centerPoint = new Point(screenWidth / 2, screenHeight / 2);
            float dCenterX = buttonParams.x - centerPoint.x;
            float dCenterY = buttonParams.y - centerPoint.y;

            if (dCenterX >= 0) {
                if (dCenterY > 0 && dCenterY > centerPoint.y * 3 / 4) {
                    dockBottom();
                }
                else if(dCenterY < 0 && Math.abs(dCenterY) > centerPoint.y * 3 / 4) {
                    dockTop();
                }
                else {
                    dockRight();
                }
            } else {

                if (dCenterY > 0 && dCenterY > centerPoint.y * 3 / 4) {
                    dockBottom();
                }
                else if(dCenterY < 0 && Math.abs(dCenterY) > centerPoint.y * 3 / 4) {
                    dockTop();
                }
                else {
                    dockLeft();
                }
            }
        }
    }

    /**
     * Keeps x and puts the window flush with the bottom edge; top and bottom docks schedule no
     * half-hide, and animateToHalf ignores them.
     */
    private void dockBottom() {
        dockSide = DOCK_BOTTOM;
        //没有从里而外的动画，所以这里也没有外而里的动画，直接靠边
        buttonParams.y = screenHeight - buttonHeight;
        buttonParams.width = this.buttonWidth;
        buttonParams.height = this.buttonHeight;
        windowManager.updateViewLayout(button, buttonParams);

    }

    /**
     * Mirrors the bottom dock but sets y to 0, keeping x.
     */
    private void dockTop() {
        dockSide = DOCK_TOP;
        //没有从里而外的动画，所以这里也没有外而里的动画，直接靠边
        buttonParams.y = 0;
        buttonParams.width = this.buttonWidth;
        buttonParams.height = this.buttonHeight;
        windowManager.updateViewLayout(button, buttonParams);
    }

    /**
     * Pins the window to the right edge, keeps y, and replaces any pending task with one that runs
     * animateToHalf after 3 s. The next touch down cancels that task.
     */
    private void dockRight() {
        dockSide = DOCK_RIGHT;

        //外而里的动画
        buttonParams.x = screenWidth - buttonWidth;
        buttonParams.width = this.buttonWidth;
        buttonParams.height = this.buttonHeight;
        windowManager.updateViewLayout(button, buttonParams);

        handler.removeCallbacksAndMessages(null);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                animateToHalf();
            }
        }, 3000);
    }

    /**
     * For side docks, over 1 s the bubble shifts 30 px outward inside its window, fades to half
     * opacity and scales to 80%. The animator is kept in animators so a touch down can cancel it.
     * half becomes 1 only in the end callback, which arrives on a later frame, so adding the
     * listener after start still receives it.
     */
    private void animateToHalf() {
        if (dockSide == DOCK_RIGHT) {
            //有从外而里的动画
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("translationX", 0f, +30f);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.50f);
            PropertyValuesHolder pvhZ = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.8f);
            PropertyValuesHolder pvhZ2 = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.8f);
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(button, pvhX, pvhY, pvhZ, pvhZ2);
            objectAnimator.setDuration(1000);
            objectAnimator.setInterpolator(new DecelerateInterpolator());
            animators.add(objectAnimator);
            objectAnimator.start();
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    half = 1;
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        } else if (dockSide == DOCK_LEFT) {
            // Mirror of the right-side case, shifting 30 px toward the left edge.
            PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("translationX", 0f, -30f);
            PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.5f);
            PropertyValuesHolder pvhZ = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 0.8f);
            PropertyValuesHolder pvhZ2 = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 0.8f);
            ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(button, pvhX, pvhY, pvhZ, pvhZ2);
            objectAnimator.setDuration(1000);
            objectAnimator.setInterpolator(new DecelerateInterpolator());
            animators.add(objectAnimator);
            objectAnimator.start();
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    half = 1;
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }
    }

    /**
     * Pins the window to x 0, keeps y, and schedules the same 3 s delayed half-hide as the right
     * dock.
     */
    private void dockLeft() {
        dockSide = DOCK_LEFT;
        //外而里的动画
        buttonParams.x = 0;
        buttonParams.width = this.buttonWidth;
        buttonParams.height = this.buttonHeight;
        windowManager.updateViewLayout(button, buttonParams);

        handler.removeCallbacksAndMessages(null);

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                animateToHalf();
            }
        }, 3000);
    }
}

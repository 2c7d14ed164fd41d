/*
 * Animates a fraction from 0 to 1 with deceleration and turns it into rounded offsets of dx and
 * dy. The listener gets each step's old and new offset, so it can apply just the difference to the
 * window. Starting again cancels the running move first.
 */
package com.solvonex.translator.extracttranslate.floatball.drag;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.DecelerateInterpolator;

/**
 * Moves a floating window smoothly by a distance: it reports each step to its DragListener as the
 * offset so far, then the end.
 */
public class FloatBallDragHelper {
    private final DragListener listener;
    private ValueAnimator animator;
    private int lastX, lastY;

    public FloatBallDragHelper(DragListener listener) {
        this.listener = listener;
    }

    public void start(final int dx, final int dy, int duration) {
        if (animator != null) {
            // Cancelling a running animator also fires onAnimationEnd, so the listener sees
            // onDragFinished for the old move before the new one begins.
            animator.cancel();
        }
        lastX = 0;
        lastY = 0;
        animator = ValueAnimator.ofFloat(0f, 1f);
        // A negative duration becomes 0.
        animator.setDuration(Math.max(duration, 0));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                float f = (float) a.getAnimatedValue();
                // E.g. dx = 100 at fraction 0.5 gives x = 50, and fraction 1 gives exactly dx and
                // dy.
                int x = Math.round(dx * f), y = Math.round(dy * f);
                listener.onDragged(lastX, lastY, x, y);
                lastX = x;
                lastY = y;
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                listener.onDragFinished();
            }
        });
        animator.start();
    }

    public boolean isRunning() {
        return animator != null && animator.isRunning();
    }
}

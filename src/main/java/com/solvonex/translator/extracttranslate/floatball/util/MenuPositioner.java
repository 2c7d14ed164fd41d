/*
 * Wraps one VelocityTracker that is obtained on the first movement and recycled by clear().
 * computeVelocity must run before the getters, and the getters report 0 while no tracker exists.
 */
package com.solvonex.translator.extracttranslate.floatball.util;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Tracks the ball's fling speed in pixels per second.
 */
public class MenuPositioner {
    private final int minFlingVelocity, maxFlingVelocity;
    private VelocityTracker tracker;

    public MenuPositioner(Context context) {
        ViewConfiguration config = ViewConfiguration.get(context);
        // Both limits are scaled to the display density, so the thresholds match across screens.
        minFlingVelocity = config.getScaledMinimumFlingVelocity();
        maxFlingVelocity = config.getScaledMaximumFlingVelocity();
    }

    public void addMovement(MotionEvent event) {
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
    }

    public void computeVelocity() {
        if (tracker != null) {
            // Units of 1000 give pixels per second, and each axis is clamped to the system's
            // maximum fling speed in either direction.
            tracker.computeCurrentVelocity(1000, maxFlingVelocity);
        }
    }

    public int getVelocityX() {
        // The cast drops the fraction toward zero, e.g. -812.7 becomes -812.
        return tracker == null ? 0 : (int) tracker.getXVelocity();
    }

    public int getVelocityY() {
        return tracker == null ? 0 : (int) tracker.getYVelocity();
    }

    public int getMinFlingVelocity() {
        return minFlingVelocity;
    }

    public void clear() {
        if (tracker != null) {
            tracker.recycle();
            tracker = null;
        }
    }
}

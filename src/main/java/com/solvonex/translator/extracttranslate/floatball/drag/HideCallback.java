/*
 * Subclasses put the hide in onHide, and run() calls it when the view's message queue reaches the
 * posted callback.
 */
package com.solvonex.translator.extracttranslate.floatball.drag;

import android.view.View;

/**
 * A delayed hide on a view's queue: postDelayed schedules onHide, cancel removes it.
 */
public abstract class HideCallback implements Runnable {

    public abstract void onHide();

    @Override
    public void run() {
        onHide();
    }

    public void postDelayed(View view, int delayMillis) {
        // Removing first means repeated calls restart the delay instead of queueing several hides.
        view.removeCallbacks(this);
        view.postDelayed(this, delayMillis);
    }

    public void cancel(View view) {
        view.removeCallbacks(this);
    }
}

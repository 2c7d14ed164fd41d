/*
 * A thin wrapper that forwards to the FloatWindowManager singleton for its context; it keeps only
 * the context and stores no size of its own.
 */
package com.solvonex.translator.extracttranslate.floatball.layout;

import android.content.Context;

import com.solvonex.translator.extracttranslate.floatball.FloatWindowManager;

/**
 * Keeps the screen size the menu snaps against current, e.g. after a rotation.
 */
public class MenuPositioner {
    private final Context context;

    public MenuPositioner(Context context) {
        this.context = context;
    }

    /** Re-reads the screen size that FloatWindowManager gives the menu. */
    public void updatePosition() {
        FloatWindowManager.getInstance(context).refreshScreenSize();
    }
}

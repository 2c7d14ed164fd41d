/*
 * A plain mutable holder whose public fields are read directly; the constructor sets size, icon
 * and both anchors, leaving offset at 0 and autoHide on.
 */
package com.solvonex.translator.extracttranslate.floatball;

import android.graphics.drawable.Drawable;
import android.view.Gravity;

/**
 * How the floating ball looks and where it docks: its icon, its size in pixels, the edge it
 * starts at (the menu uses the same one), whether it half-hides when idle, and a vertical offset.
 */
public class FloatBallConfig {
    public Drawable icon;
    public int size;
    public Anchor anchor;
    public Anchor layout;
    public boolean autoHide = true;
    public int offset;

    public FloatBallConfig(int size, Drawable icon, Anchor anchor) {
        this.size = size;
        this.icon = icon;
        this.anchor = anchor;
        // layout starts equal to anchor and differs from it only if the field is assigned
        // afterwards.
        this.layout = anchor;
    }

    public enum Anchor {
        /**
         * The only anchor: the right edge, centered vertically.
         */
        RIGHT_CENTER(Gravity.RIGHT | Gravity.CENTER_VERTICAL);

        private final int gravity;

        Anchor(int gravity) {
            this.gravity = gravity;
        }

        public int getGravity() {
            return gravity;
        }
    }
}

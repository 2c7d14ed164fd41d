package com.solvonex.translator.extracttranslate.floatball.layout;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Keeps the screen size the menu is placed against current, e.g. after a rotation.
 */
public class MenuPositioner {
    private final Context context;
    private int screenWidth, screenHeight;

    public MenuPositioner(Context context) {
        this.context = context;
        updatePosition();
    }

    public void updatePosition() {
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        screenWidth = m.widthPixels;
        screenHeight = m.heightPixels;
    }
}

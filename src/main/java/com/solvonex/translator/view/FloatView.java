/*
 * A ConstraintLayout that hands Back key events to a listener set through setOnKeyListener and
 * consumes them, while every other key goes through normal dispatch.
 */
package com.solvonex.translator.view;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

public class FloatView extends ConstraintLayout {

    public FloatView(Context context) {
        super(context);
    }

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The key action is not checked, so both the press and the release of Back reach the
        // listener. With no listener set, Back is dispatched normally.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && keyListener != null) {
            keyListener.onKey(this,
                    KeyEvent.KEYCODE_BACK, event);
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    View.OnKeyListener keyListener = null;

    @Override
    public void setOnKeyListener(View.OnKeyListener l) {
        keyListener = l;
    }
}

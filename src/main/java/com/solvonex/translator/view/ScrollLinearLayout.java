/*
 * A LinearLayout the user can drag up and down. Each touch move shifts its layout bounds by the
 * finger's vertical movement, and horizontal movement is ignored.
 */
package com.solvonex.translator.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ScrollLinearLayout extends LinearLayout {

    public ScrollLinearLayout(Context context) {
        this(context, null);
    }

    public ScrollLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private float downX;
    private float downY;
    private float lastY;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                downX = event.getX();
                downY = event.getY();

                // Raw screen Y is tracked because getY is relative to this view, which moves under
                // the finger while it is dragged.
                lastY = event.getRawY();
                return true;
            }

            case MotionEvent.ACTION_MOVE: {
                float moveY = event.getRawY();
                float deltaY = moveY - lastY;
                int dy = (int) deltaY;
                // Top and bottom shift by the same amount, so the height stays fixed. For example,
                // lastY 400 and a move to 430 shift the view 30 px down.
                layout(getLeft(), getTop() + dy, getRight(), getBottom() + dy);
                lastY = moveY;
                return true;
            }

            case MotionEvent.ACTION_UP: {
                float upY = event.getRawY();
                float deltaY = upY - lastY;
                int dy = (int) deltaY;
                layout(getLeft(), getTop() + dy, getRight(), getBottom() + dy);
            }
            break;
            default:
                return super.onTouchEvent(event);
        }
        return true;
    }
}

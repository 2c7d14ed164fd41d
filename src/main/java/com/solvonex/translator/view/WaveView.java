/*
 * Draws expanding, fading circles from the view's centre behind an icon that fills the middle half
 * of the view. start posts a task that adds a ripple every interval ms while running, and each
 * ripple lives for duration ms. onDraw drops expired ripples and redraws every 10 ms while any
 * remain. stop only clears the flag, so ripples already on screen finish their animation.
 */
package com.solvonex.translator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.solvonex.translator.R;
import com.solvonex.translator.util.DensityUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WaveView extends View {

    private LinearInterpolator interpolator = new LinearInterpolator();

    private float startRadius = 0;

    private float maxRadius;

    private int interval = 500;

    private Paint paint;

    private long duration = 1000;

    private List<Ripple> ripples = new ArrayList<>();

    private boolean running;

    private long lastRippleTime;

    private Bitmap icon;

    public WaveView(Context context) {
        this(context, null);
    }

    public WaveView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.float_window_button);
        // Ripples reach 50dp converted to pixels, whatever the view's size.
        maxRadius = DensityUtil.dp2px(context, 50);

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Iterator<Ripple> iterator = ripples.iterator();
        while (iterator.hasNext()) {
            Ripple ripple = iterator.next();
            // With a 500 ms interval and a 1000 ms duration, about two ripples are on screen at
            // once.
            if (System.currentTimeMillis() - ripple.startTime < duration) {
                paint.setAlpha(ripple.alpha());
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, ripple.radius(), paint);
            } else {
                iterator.remove();
            }
        }
        paint.setAlpha(255);
        if (icon != null) {
            // The icon fills the middle half of the view on each axis. A 200x200 view draws it at
            // 50,50, scaled to 100x100.
            drawIcon(canvas, icon, getWidth() / 4, getHeight() / 4, getWidth() / 2, getHeight() / 2);

        }
        if (ripples.size() > 0) {
            postInvalidateDelayed(10);
        }
    }

    public void drawIcon(Canvas canvas, Bitmap bitmap, int x, int y, int width, int height) {
        Rect rect = new Rect();
        rect.left = x;
        rect.top = y;
        rect.right = x + width;
        rect.bottom = y + height;
        canvas.drawBitmap(bitmap, null, rect, null);
    }

    private void addRipple() {
        long now = System.currentTimeMillis();
        // This gap check keeps ripples at least interval ms apart. It still holds if start runs
        // again before a pending task fires and two task chains end up posted.
        if (now - lastRippleTime >= interval) {
            Ripple ripple = new Ripple();
            ripples.add(ripple);
            invalidate();
            lastRippleTime = now;
        }
    }

    public void start() {
        if (!running) {
            running = true;
            // The task runs at once, so the first ripple appears immediately rather than after one
            // interval.
            rippleTask.run();
        }
    }

    public void stop() {
        running = false;
    }

    public void setInterpolator(LinearInterpolator interpolator) {
        this.interpolator = interpolator;
        if (this.interpolator == null) {
            this.interpolator = new LinearInterpolator();
        }
    }

    private class Ripple {

        private long startTime = System.currentTimeMillis();

        public int alpha() {
            float percent = (System.currentTimeMillis() - startTime) * 1.0f / duration;
            // Alpha and radius depend only on the time since the ripple was created, so they stay
            // correct at any frame rate. At 250 of 1000 ms the linear fraction is 0.25, which
            // gives alpha 191 and a quarter of maxRadius.
            return (int) (255 * (1.0f - interpolator.getInterpolation(percent)));
        }

        public float radius() {
            float percent = (System.currentTimeMillis() - startTime) * 1.0f / duration;
            return startRadius + interpolator.getInterpolation(percent) * (maxRadius - startRadius);
        }
    }

    private Runnable rippleTask = new Runnable() {

        @Override
        public void run() {
            if (running) {
                addRipple();
                // The task reposts itself only while running, so the chain ends on its first run
                // after stop.
                postDelayed(this, interval);
            }

        }
    };
}

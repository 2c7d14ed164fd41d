/*
 * Draws expanding, fading circles from the view's centre behind a fixed-size icon. start posts a
 * task that adds a ripple every speed ms while running. Each ripple grows from initialRadius to
 * maxRadius over duration ms, and onDraw removes expired ripples and redraws every 10 ms while any
 * remain. Ripples already on screen pick up changes to the radii, duration, colour, style and
 * interpolator, because these are read on every frame.
 */
package com.solvonex.translator.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.solvonex.translator.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WaveViewNew extends View {

    private boolean running;

    private float initialRadius = 90;

    private float maxRadius;

    private long duration = 2000;

    private int speed = 500;

    private boolean maxRadiusSet;

    private long lastRippleTime;

    private float maxRadiusRate = 0.85f;

    private Bitmap icon;

    private List<NewRipple> ripples = new ArrayList<>();

    private Runnable rippleTask = new Runnable() {

        @Override
        public void run() {
            if (running) {
                addRipple();
                // The task reposts itself only while running, so the chain ends on its first run
                // after stop.
                postDelayed(this, speed);
            }

        }
    };

    private Interpolator interpolator = new LinearInterpolator();

    private Paint paint;

    public WaveViewNew(Context context) {
        this(context, null);
    }

    public WaveViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        initView();
    }

    private void initView() {
        icon = BitmapFactory.decodeResource(getResources(), R.drawable.icon_speak_home);
        paint.setColor(getResources().getColor(R.color.color_4ac17d));
    }

    public void setStyle(Paint.Style style) {
        paint.setStyle(style);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A radius set through setMaxRadius is kept. Otherwise the radius is half the smaller
        // side, so a 300x200 view gives 100. Until one of these runs, maxRadius is 0.
        if (!maxRadiusSet) {
            maxRadius = Math.min(w, h) / 2f;
        }
    }

    public void setMaxRadiusRate(float maxRadiusRate) {
        this.maxRadiusRate = maxRadiusRate;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void start() {
        if (!running) {
            running = true;
            rippleTask.run();
        }
    }

    public void stop() {
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Iterator<NewRipple> iterator = ripples.iterator();
        while (iterator.hasNext()) {
            NewRipple ripple = iterator.next();
            float radius = ripple.radius();
            if (System.currentTimeMillis() - ripple.startTime < duration) {
                paint.setAlpha(ripple.alpha());
                canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
            } else {
                iterator.remove();
            }
        }
        if (ripples.size() > 0) {
            postInvalidateDelayed(10);
        }
        if (icon != null) {
            // The icon is a fixed 100x100 px square, centred horizontally and placed 10 px below
            // centre vertically.
            drawIcon(canvas, icon, getWidth() / 2 - 50, getHeight() / 2 - 40, 100, 100);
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


    public void setInitialRadius(float initialRadius) {
        this.initialRadius = initialRadius;
    }


    public void setDuration(long duration) {
        this.duration = duration;
    }


    public void setMaxRadius(float maxRadius) {
        this.maxRadius = maxRadius;
        // The flag stops later size changes from replacing the chosen radius.
        maxRadiusSet = true;
    }


    public void setSpeed(int speed) {
        this.speed = speed;
    }

    private void addRipple() {
        long now = System.currentTimeMillis();
        // A new ripple needs speed ms since the last one. This also holds if a quick stop and
        // start post two task chains.
        if (now - lastRippleTime >= speed) {
            NewRipple ripple = new NewRipple();
            ripples.add(ripple);
            invalidate();
            lastRippleTime = now;
        }
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
        if (this.interpolator == null) {
            this.interpolator = new LinearInterpolator();
        }
    }

    private class NewRipple {

        private long startTime = System.currentTimeMillis();

        int alpha() {
            // Alpha comes from how far the radius has travelled between its two limits, passed
            // through the interpolator a second time. With the default linear interpolator at 1000
            // of 2000 ms, that fraction is 0.5 and alpha is 127.
            float percent = (radius() - initialRadius) / (maxRadius - initialRadius);
            return (int) (255 - interpolator.getInterpolation(percent) * 255);
        }

        float radius() {
            float percent = (System.currentTimeMillis() - startTime) * 1.0f / duration;
            // The time fraction scales the travel. At 500 of 2000 ms with maxRadius 100, the
            // radius is 90 + 0.25 × 10 = 92.5.
            return initialRadius + interpolator.getInterpolation(percent) * (maxRadius - initialRadius);
        }
    }
}

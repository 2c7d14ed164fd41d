/*
 * Draws a gray full ring, a green arc over it proportional to progress / max, and the rounded
 * percentage in the centre. setMax and setProgress clamp their input and call invalidate. onDraw
 * recomputes the bounds from the current size on every pass, so the view follows any resize.
 */
package com.solvonex.translator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solvonex.translator.R;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max, with the percentage in
 * the middle.
 */
public class DonutProgress extends View {
    private final Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint done = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF box = new RectF();
    /**
     * setMax never stores less than 1, so the divisions in onDraw cannot divide by zero.
     */
    private int max = 100;
    private float progress;

    public DonutProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both strokes are 4 dp wide, converted to pixels with the display density.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(stroke);
        ring.setColor(getResources().getColor(R.color.dark_gray));
        done.setStyle(Paint.Style.STROKE);
        done.setStrokeWidth(stroke);
        done.setColor(getResources().getColor(R.color.color_4ac17d));
        text.setColor(getResources().getColor(R.color.textColor_drak));
        text.setTextAlign(Paint.Align.CENTER);
        text.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setMax(int max) {
        // A zero or negative max is stored as 1.
        this.max = max > 0 ? max : 1;
        invalidate();
    }

    public void setProgress(float progress) {
        // Progress is clamped against the max in effect at the time of the call, so call setMax
        // before setProgress.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke is centred on its path, so insetting by the full stroke width keeps the ring
        // inside the view with half a stroke to spare.
        float inset = ring.getStrokeWidth();
        box.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(box, 0, 360, false, ring);
        // The arc starts at -90 degrees, which is 12 o'clock, and a positive sweep runs clockwise.
        // For example, 25 of 100 sweeps 90 degrees, ending at 3 o'clock.
        canvas.drawArc(box, -90, 360f * progress / max, false, done);
        // The ascent is negative, so subtracting half of (descent + ascent) moves the baseline
        // down until the glyphs sit centred. For example, 25 of 100 prints "25%".
        canvas.drawText(Math.round(100f * progress / max) + "%", getWidth() / 2f,
                getHeight() / 2f - (text.descent() + text.ascent()) / 2, text);
    }
}

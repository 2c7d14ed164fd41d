/*
 * Draws a progress bar as one horizontal stroke whose length is progress percent of the view
 * width, and repaints on each setProgress call. Size changes also compute a centre, a radius and
 * square bounds inset by half the stroke width. setEndAnimListener only stores its argument.
 */
package com.solvonex.translator.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solvonex.translator.util.DensityUtil;

public class RoundProgress extends View {

    private Paint paint;

    private int centerX;

    private int centerY;

    private float radius;

    private int startValue = 0;

    private float strokeWidth;

    private int viewHeight;

    private int viewWidth;

    private float ringWidth = 10;

    private RectF bounds;

    private int progress = 0;

    private EndAnimListener endAnimListener;


    public RoundProgress(Context context) {
        this(context, null);
    }

    public RoundProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    private void initPaint(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is 5dp converted to pixels, so the bar keeps the same physical thickness
        // across screen densities.
        strokeWidth = DensityUtil.dp2px(context, 5);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        centerX = w / 2;
        centerY = h / 2;
        viewWidth = w;
        viewHeight = h;
        // Half the stroke is subtracted so a stroke drawn on this radius stays inside the view.
        // For example, a 200x100 px view with a 10 px stroke gives radius 45 and bounds 55,5 to
        // 145,95.
        radius = Math.min(centerX, centerY) - strokeWidth / 2f;
        bounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.parseColor("#e3506a"));
        paint.setStrokeWidth(strokeWidth);
        // viewWidth times progress is computed as an int, then the float factor keeps the
        // fraction: width 250 at progress 3 ends at 7.5 px.
        canvas.drawLine(0, viewHeight, viewWidth * progress * 1.0f / 100, viewHeight, paint);
    }


    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    public interface EndAnimListener {

    }

    public void setEndAnimListener(EndAnimListener endAnimListener) {
        this.endAnimListener = endAnimListener;
    }

}

/*
 * Custom view holding one string: setText stores it and requests a redraw, and onDraw lays it out
 * to the view width less padding and paints it over a translucent white fill.
 */
package com.solvonex.translator.picturetranslate.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * The view drawn over the camera picture; the processors hand it on with each frame and it shows
 * the text they read, dark on a light band.
 */
public class GraphicOverlay extends View {
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private String text = "";

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()));
    }

    /** Shows this text in place of the last; an empty text clears the overlay. */
    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn, not even the band, while the text is empty or before the view has a
        // width.
        if (text.isEmpty() || getWidth() == 0) {
            return;
        }
        // Padding is half the text size; e.g. 48px text gives 24px padding, a layout width of the
        // view width minus 48, and a text origin of (24,24).
        int pad = (int) (paint.getTextSize() / 2);
        StaticLayout layout = new StaticLayout(text, paint, getWidth() - 2 * pad, Layout.Alignment.ALIGN_NORMAL, 1f, 0f, false);
        // Fills the whole view at alpha 224 of 255, so the camera picture shows faintly through.
        canvas.drawColor(Color.argb(224, 255, 255, 255));
        canvas.translate(pad, pad);
        layout.draw(canvas);
    }
}

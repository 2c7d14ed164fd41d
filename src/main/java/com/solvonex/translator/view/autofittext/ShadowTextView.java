/*
 * A TextView with a half-transparent black shadow, vertically centred text and no font padding,
 * which starts at 16 sp. Whenever its size or text changes, fit measures the text on a copy of the
 * paint. It steps down one sp at a time until the text fits the width inside the padding or
 * reaches 6 sp, then applies that size.
 */
package com.solvonex.translator.view.autofittext;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * A text view laid over another app's text: a soft shadow keeps it readable on any background, and
 * its text shrinks until it fits the view's width.
 */
public class ShadowTextView extends TextView {
    private static final float MAX_SP = 16f;
    private static final float MIN_SP = 6f;

    public ShadowTextView(Context context) {
        super(context);
        setShadowLayer(2f, 1f, 1f, Color.argb(128, 0, 0, 0));
        setGravity(Gravity.CENTER_VERTICAL);
        setIncludeFontPadding(false);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, MAX_SP);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fit(w);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        fit(getWidth());
    }

    private void fit(int width) {
        int available = width - getPaddingLeft() - getPaddingRight();
        // Before the first layout the width is 0, so fit does nothing; onSizeChanged runs fit
        // again once a real width exists.
        if (available <= 0 || getText() == null) {
            return;
        }
        // Measuring on a copy means the trial sizes never touch the view's own paint. Only the
        // final size is applied.
        TextPaint paint = new TextPaint(getPaint());
        float density = getResources().getDisplayMetrics().scaledDensity;
        float sp = MAX_SP;
        paint.setTextSize(sp * density);
        // Width grows in proportion to size. For example, text 130 px wide at 16 sp with 100 px
        // available is 105.6 px at 13 sp and 97.5 px at 12 sp, so it stops at 12. At 6 sp it stops
        // even if the text still overflows.
        while (sp > MIN_SP && paint.measureText(getText().toString()) > available) {
            sp -= 1f;
            paint.setTextSize(sp * density);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }
}

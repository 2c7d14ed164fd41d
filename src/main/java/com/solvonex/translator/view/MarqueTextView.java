/*
 * A TextView whose isFocused always returns true, so marquee text keeps scrolling even while
 * another view holds input focus. Construction is the same as a plain TextView.
 */
package com.solvonex.translator.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class MarqueTextView extends TextView {

    public MarqueTextView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);

    }

    public MarqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public MarqueTextView(Context context) {
        super(context);
    }

    // Always report focus so that marquee scrolling keeps running
    @Override
    public boolean isFocused() {
        return true;
    }

}

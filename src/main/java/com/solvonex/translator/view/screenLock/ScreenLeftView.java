/*
 * Inflates the left page of the lock-screen pager from its layout; it keeps the context and pager
 * it is given but adds no behaviour of its own.
 */
package com.solvonex.translator.view.screenLock;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.solvonex.translator.R;

public class ScreenLeftView extends FrameLayout {
    private Context context;
    private ViewPager viewPager;

    public ScreenLeftView(Context context, ViewPager viewPager) {
        super(context);
        this.context = context;
        this.viewPager = viewPager;
        LayoutInflater.from(this.context).inflate(R.layout.screen_left_view, this);
    }
}

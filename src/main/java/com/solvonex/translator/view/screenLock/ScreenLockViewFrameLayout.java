/*
 * A full-size ViewPager with two pages that refresh builds. Page 1 is shown, and selecting page 0
 * calls LockScreenManager.hide. refresh creates new page views and a new adapter every time, then
 * jumps to page 1. The page-change listener sits on the pager itself, so it is added once and
 * outlives every refresh.
 */
package com.solvonex.translator.view.screenLock;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solvonex.translator.ui.LockScreenManager;

/**
 * The lock-screen overlay: a pager whose page 0 (ScreenLeftView) is swiped to, to leave, and whose
 * page 1 (ScreenCenterView) holds the word card and the pushed message.
 */
public class ScreenLockViewFrameLayout extends FrameLayout {
    private final ViewPager viewPager;
    /**
     * The adapter reads this field on every call, so it always sees the array from the latest
     * refresh.
     */
    private View[] pages;

    public ScreenLockViewFrameLayout(Context context) {
        super(context);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Only landing on page 0 hides the lock screen; returning to page 1 does nothing.
                if (position == 0) {
                    LockScreenManager.hide();
                }
            }
        });
        refresh();
    }

    public ViewPager getScreenViewpager() {
        return viewPager;
    }

    /** Builds the pages again, so the card shows a new word and the current theme. */
    public void refresh() {
        // Every refresh creates both page views anew, and the old ones leave with the old adapter.
        pages = new View[]{new ScreenLeftView(getContext(), viewPager), new ScreenCenterView(getContext(), viewPager)};
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as its key, so comparing identity
                // is enough here.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each position always yields the same view instance, and destroyItem removes it
                // before it can be added again.
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Passing false jumps to page 1 without a scroll animation, so the overlay opens on the
        // card page.
        viewPager.setCurrentItem(1, false);
    }
}

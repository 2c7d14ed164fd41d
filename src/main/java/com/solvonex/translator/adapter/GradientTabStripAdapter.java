/*
 * Supplies three fixed fragment pages to a ViewPager, and implements the GradientTabStrip.a_2
 * methods. Position 1 maps to FavoriteAndHistoryFragment and 2 to MyFragment; 0 or any other value
 * maps to MainFragment. The methods a and b follow the same position mapping, each with its own
 * resource or value.
 */
package com.solvonex.translator.adapter;

import am.widget.gradienttabstrip.GradientTabStrip;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;

import com.solvonex.translator.R;
import com.solvonex.translator.ui.fragment.FavoriteAndHistoryFragment;
import com.solvonex.translator.ui.fragment.MainFragment;
import com.solvonex.translator.ui.fragment.MyFragment;

public class GradientTabStripAdapter extends FragmentPagerAdapter implements GradientTabStrip.a_2 {

    public GradientTabStripAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        // getPageTitle returns "" for every position, so each fragment is created with an empty
        // title.
        String title = getPageTitle(position).toString();
        switch (position) {
            case 1:
                return FavoriteAndHistoryFragment.newInstance(title);
            case 2:
                return MyFragment.newInstance(title);
            default:
                return MainFragment.newInstance(title);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }


    /**
     * Returns the _normal drawable variant for each position; the home icon covers 0 and any
     * unmatched position.
     */
    @Override
    public Drawable a(int position, Context context) {
        switch (position) {
            case 1:
                return ContextCompat.getDrawable(context, R.drawable.icon_gradient_favorite_normal);
            case 2:
                return ContextCompat.getDrawable(context, R.drawable.icon_gradient_my_normal);
            default:
                return ContextCompat.getDrawable(context, R.drawable.icon_gradient_home_normal);
        }
    }

    /**
     * Same position mapping as the method above, but with the _selected drawable variants.
     */
    @Override
    public Drawable b(int position, Context context) {
        switch (position) {
            case 1:
                return ContextCompat.getDrawable(context, R.drawable.icon_gradient_favorite_selected);
            case 2:
                return ContextCompat.getDrawable(context, R.drawable.icon_gradient_my_selected);
            default:
                return ContextCompat.getDrawable(context, R.drawable.icon_gradient_home_selected);
        }
    }

    /**
     * Returns false for every position.
     */
    @Override
    public boolean a(int position) {
        return false;
    }

    /**
     * Returns "888" for 0 and unmatched positions, "new" for 2 and an empty string for 1.
     */
    @Override
    public String b(int position) {
        switch (position) {
            case 1:
                return "";
            case 2:
                return "new";
            default:
                return "888";
        }
    }

}

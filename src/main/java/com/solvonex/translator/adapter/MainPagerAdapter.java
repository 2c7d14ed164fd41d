/*
 * Serves a caller-supplied list of fragments and a matching title array to a ViewPager. The page
 * count comes from the list, so titles must have at least as many entries.
 */
package com.solvonex.translator.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    private String[] titles;

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }


    public MainPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments, String[] titles) {
        super(fragmentManager);
        this.fragments = fragments;
        this.titles = titles;
    }

    /**
     * With no super call, fragments that leave the offscreen range are never detached. They stay
     * in the FragmentManager along with their views.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}

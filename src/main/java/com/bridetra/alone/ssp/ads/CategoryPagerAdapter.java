/*
 * Serves a fixed list of fragments, owned by the caller, to a ViewPager, one page per entry in
 * list order.
 */
package com.bridetra.alone.ssp.ads;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One page per category fragment. It keeps the behaviour that calls setUserVisibleHint, which
 * GoodsListFragment waits for before it loads.
 */
public class CategoryPagerAdapter extends FragmentPagerAdapter {
    /**
     * Held by reference rather than copied, so changing the list changes the pages; getCount reads
     * its size on every call.
     */
    private final ArrayList<Fragment> fragments;

    public CategoryPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the same instance every time; this adapter never creates fragments itself.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}

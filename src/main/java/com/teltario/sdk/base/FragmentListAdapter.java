/*
 * Pager adapter that serves pages straight from a supplied fragment list.
 */
package com.teltario.sdk.base;

import android.app.Fragment;
import android.app.FragmentManager;

import java.util.List;

public class FragmentListAdapter extends BaseFragmentPagerAdapter {
    private final List<Fragment> fragments;

    public FragmentListAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        // Stored without copying, so getItem and getCount read the caller's list as it is at call
        // time.
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}

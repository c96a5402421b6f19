/*
 * Pager adapter that shows framework fragments as pages. Calls from the pager between two
 * finishUpdate calls are batched into one FragmentTransaction, which is opened on demand by
 * instantiateItem or destroyItem and committed by finishUpdate. A page is looked up by its tag
 * before getItem is asked, so getItem runs only for positions with no fragment yet. setPrimaryItem
 * moves the menu and user-visible flags to the current page.
 */
package com.teltario.sdk.base;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pager adapter over framework fragments. Each page is added once under a tag made from the
 * pager id and its position; pages left behind are detached, not removed, so they keep their
 * state. Only the current page is menu-visible.
 */
public abstract class BaseFragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    /**
     * Open batch of attach, add and detach steps, or null between updates.
     */
    private FragmentTransaction currentTransaction = null;
    /**
     * The page that last received the visible flags. It is null until the first setPrimaryItem
     * call.
     */
    private Fragment currentPrimaryItem = null;

    public BaseFragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        // For a container with id 7, position 2 gives "android:switcher:7:2". The tag is stable,
        // so a later call finds the same fragment instead of building another.
        String name = "android:switcher:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(name);
        // A tagged fragment already exists here because it was detached earlier, so it is
        // re-attached with its state.
        if (fragment != null) {
            currentTransaction.attach(fragment);
        } else {
            fragment = getItem(position);
            currentTransaction.add(container.getId(), fragment, name);
        }
        // Pages other than the current one start hidden. Only setPrimaryItem turns the flags on.
        if (fragment != currentPrimaryItem) {
            fragment.setMenuVisibility(false);
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // Detach keeps the fragment in the manager under its tag, which lets instantiateItem
        // attach it again.
        currentTransaction.detach((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        // Repeated calls for the same page do nothing. Otherwise the old page is hidden before the
        // new one is shown.
        if (fragment != currentPrimaryItem) {
            if (currentPrimaryItem != null) {
                currentPrimaryItem.setMenuVisibility(false);
                currentPrimaryItem.setUserVisibleHint(false);
            }
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
            currentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            // The commit is run at once so that the pages' views exist before the pager matches
            // them in isViewFromObject.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches only when its fragment's view is the exact view the pager passes in.
        return ((Fragment) object).getView() == view;
    }
}

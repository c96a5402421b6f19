/*
 * Pages through a fixed list of prebuilt views. Each page's key object is the view itself: it is
 * added to the container on instantiate and removed on destroy. isViewFromObject can therefore be
 * a plain equality check.
 */
package com.teltario.sdk.view.login;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class LoginPagerAdapter extends PagerAdapter {

    private final ArrayList<View> views;

    public LoginPagerAdapter(ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}

/*
 * Gives the pager the ImageViews built by the caller. Each view is added to the container when its
 * page is created and removed when the page is dropped, and the view itself serves as the page's
 * key object.
 */
package com.lanravan.xzh.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * One page per guide picture.
 */
public class GuidePagerAdapter extends PagerAdapter {

    private List<ImageView> mViews;

    public GuidePagerAdapter(List<ImageView> views) {
        this.mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = mViews.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The removal is required because the same ImageView is added again when its page returns,
        // and adding a view that still has a parent throws.
        container.removeView((View) object);
    }
}

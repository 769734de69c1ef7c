/*
 * Supplies a ViewPager with a fixed set of prebuilt page views. Each page object is the view
 * itself: it is added to the container when instantiated and removed when destroyed, so pages are
 * reused rather than rebuilt.
 */
package com.huawei.hicar.common.permission;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class GuideViewPagerAdapter extends PagerAdapter {

    /**
     * Holds its own list, filled from the one handed in, so later changes to the caller's list do
     * not change the page count.
     */
    private final List<View> pageViews = new ArrayList<>(3);

    public GuideViewPagerAdapter(List<View> pageViews) {
        this.pageViews.addAll(pageViews);
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (position >= 0 && position < pageViews.size() && container != null && object != null) {
            container.removeView(pageViews.get(position));
        }
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (position >= 0 && position < pageViews.size() && container != null) {
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }
        // Out-of-range positions add nothing and return an empty Optional, which isViewFromObject
        // never matches to a page view.
        return Optional.empty();
    }
}

/*
 * Stand-in for the maker UI kit view pager (com.huawei.uikit.hwviewpager.widget.HwViewPager): a
 * ViewPager that, with looping on, goes from the last page to the first and back.
 */
package com.huawei.uikit.hwviewpager.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class HwViewPager extends ViewPager {
    private boolean isSupportLoop;

    public HwViewPager(Context context) {
        super(context);
    }

    public HwViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Turns looping on or off. */
    public void setSupportLoop(boolean isSupportLoop) {
        this.isSupportLoop = isSupportLoop;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(wrap(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(wrap(item), smoothScroll);
    }

    private int wrap(int item) {
        PagerAdapter adapter = getAdapter();
        if (!isSupportLoop || adapter == null || adapter.getCount() == 0) {
            return item;
        }
        int count = adapter.getCount();
        return ((item % count) + count) % count;
    }
}

package com.huawei.draleria.mobile.split.icon.adapter;

import com.huawei.uikit.hwviewpager.widget.HwPagerAdapter;

/**
 * A pager adapter that tells its listener when pages are added or removed.
 */
public abstract class BasePagerAdapter extends HwPagerAdapter {
    private OnPagesUpdateListener pagesUpdateListener;

    private int lastPageCount = -1;

    /**
     * Told when the number of pages grows or shrinks.
     */
    public interface OnPagesUpdateListener {
        /**
         * Pages were added.
         *
         * @param pageCount the number of pages now
         */
        void onPageAdded(int pageCount);

        /**
         * Pages were removed.
         */
        void onPageRemoved();
    }

    public void setOnPageChangeListener(OnPagesUpdateListener listener) {
        this.pagesUpdateListener = listener;
        lastPageCount = getCount();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        int count = getCount();
        if (pagesUpdateListener != null && lastPageCount >= 0) {
            if (count > lastPageCount) {
                pagesUpdateListener.onPageAdded(count);
            } else if (count < lastPageCount) {
                pagesUpdateListener.onPageRemoved();
            }
        }
        lastPageCount = count;
    }
}

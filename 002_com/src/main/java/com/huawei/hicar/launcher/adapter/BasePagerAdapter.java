package com.huawei.hicar.launcher.adapter;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Gives the pages of a BaseViewPager: creates and destroys them as the pager scrolls.
 */
public abstract class BasePagerAdapter {
    private DataSetObserver viewPagerObserver;

    /**
     * The number of pages.
     *
     * @return the number of pages
     */
    public abstract int getCount();

    /**
     * Create the page of a position and add it to the container.
     *
     * @param container the pager
     * @param position the position
     * @return the object that stands for the page
     */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /**
     * Remove the page of a position from the container.
     *
     * @param container the pager
     * @param position the position
     * @param object the object that instantiateItem returned
     */
    public abstract void destroyItem(ViewGroup container, int position, Object object);

    /**
     * Whether a view is the page of an object.
     *
     * @param view the view
     * @param object the object that instantiateItem returned
     * @return true when the view belongs to the object
     */
    public abstract boolean isViewFromObject(View view, Object object);

    /**
     * Called before the pager changes its pages.
     *
     * @param container the pager
     */
    public void startUpdate(ViewGroup container) {
    }

    /**
     * Called after the pager has changed its pages.
     *
     * @param container the pager
     */
    public void finishUpdate(ViewGroup container) {
    }

    /**
     * Called with the page that is now shown.
     *
     * @param container the pager
     * @param position the position
     * @param object the object of the page
     */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    /**
     * The share of the pager that a page takes.
     *
     * @param position the position
     * @return 1 for a whole page
     */
    public float getPageWidth(int position) {
        return 1.0F;
    }

    /**
     * Restore the state that the pager saved.
     *
     * @param state the state
     * @param loader the class loader of the state
     */
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    /**
     * Tell the pager that the pages changed.
     */
    public void notifyDataSetChanged() {
        synchronized (this) {
            if (viewPagerObserver != null) {
                viewPagerObserver.onChanged();
            }
        }
    }

    /**
     * Set by the pager that shows this adapter.
     *
     * @param observer the observer, null when the pager lets the adapter go
     */
    public void setViewPagerObserver(DataSetObserver observer) {
        synchronized (this) {
            viewPagerObserver = observer;
        }
    }
}

package com.huawei.draleria.launcher;

import com.huawei.draleria.launcher.views.BaseViewPager;
import com.huawei.hicar.launcher.views.HomePageView;

import app.util3.DraleRiaLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows the pages of the car launcher: which page is shown, and hands each page change of the
 * launcher's page view on to the parts that listen.
 */
public class LauncherPageManager implements BaseViewPager.OnPageChangeListener {
    private static final String TAG = "LauncherPageManager ";

    private static LauncherPageManager sInstance;

    private final List<LauncherPageChangeListener> listeners = new CopyOnWriteArrayList<>();

    private volatile int currentPage;

    /**
     * Told of the launcher's page changes.
     */
    public interface LauncherPageChangeListener {
        /**
         * A page scrolled.
         *
         * @param position the first page shown
         * @param positionOffset how far the next page has come in, 0 to 1
         * @param positionOffsetPixels the same in pixels
         */
        default void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * A page became the current one.
         *
         * @param position the page
         */
        default void onPageSelected(int position) {
        }

        /**
         * The scroll state changed: 0 idle, 1 dragged, 2 settling.
         *
         * @param state the state
         */
        default void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Get Instance
     *
     * @return Instance
     */
    public static synchronized LauncherPageManager getInstance() {
        if (sInstance == null) {
            sInstance = new LauncherPageManager();
        }
        return sInstance;
    }

    /**
     * Drop the instance, with its listeners and page, when the launcher goes.
     */
    public static synchronized void releaseInstance() {
        sInstance = null;
    }

    /**
     * Follow the page changes of a page view.
     *
     * @param pageView the launcher's page view
     */
    public void addPageView(HomePageView pageView) {
        if (pageView == null) {
            return;
        }
        currentPage = pageView.getCurrentItem();
        pageView.addOnPageChangeListener(this);
    }

    /**
     * Stop following a page view.
     *
     * @param pageView the launcher's page view
     */
    public void removePageView(HomePageView pageView) {
        if (pageView != null) {
            pageView.removeOnPageChangeListener(this);
        }
    }

    /**
     * Add a listener of the launcher's page changes.
     *
     * @param listener the listener
     */
    public void addPageChangeListener(LauncherPageChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Remove a listener of the launcher's page changes.
     *
     * @param listener the listener
     */
    public void removePageChangeListener(LauncherPageChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * The page the launcher shows: 0 is the first.
     *
     * @return the page
     */
    public int getCurrentPage() {
        return currentPage;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        for (LauncherPageChangeListener listener : listeners) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        DraleRiaLog.info(TAG, "page selected: " + position);
        currentPage = position;
        for (LauncherPageChangeListener listener : listeners) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        for (LauncherPageChangeListener listener : listeners) {
            listener.onPageScrollStateChanged(state);
        }
    }
}

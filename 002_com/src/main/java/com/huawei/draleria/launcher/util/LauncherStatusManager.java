/*
 * Process-wide singleton that passes home page-switch requests to one registered dock callback and
 * reads the home view pager's current page from the launcher root view.
 */
package com.huawei.draleria.launcher.util;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.hicar.launcher.views.HomePageView;

/**
 * 维护launcher页面的状态，使其它地方直接可以获取当前状态
 *
 */
public class LauncherStatusManager {
    /**
     * Created lazily by getInstance while holding the class lock.
     */
    private static LauncherStatusManager sInstance;
    private DockStateCallback mDockStateCallback = null;
    private boolean isEnabled = true;

    /**
     * 切换home页
     *
     * @param page 切换到的页面号
     */
    public void dispatchViewPageChange(int page) {
        // Without a registered callback, the request is dropped.
        if (mDockStateCallback != null) {
            mDockStateCallback.onChangeViewPage(page);
        }
    }

    /**
     * 获取当前桌面中viewPage的当前页
     *
     * @return 当前页号，查询不到时为0
     */
    public int getCurrentViewPage() {
        // Returns 0 both when no root view or pager is found and when the pager is on its first
        // page, so callers cannot tell these cases apart.
        if (CarApplication.getLauncherRootView().isPresent()) {
            HomePageView viewPager =
                    CarApplication.getLauncherRootView().get().findViewById(R.id.vp_default_home);
            if (viewPager == null) {
                return 0;
            }
            return viewPager.getCurrentItem();
        }
        return 0;
    }

    private LauncherStatusManager() {
    }

    /**
     * 获得LauncherStatusManager对象
     *
     * @return LauncherStatusManager 对象
     */
    public static synchronized LauncherStatusManager getInstance() {
        if (sInstance == null) {
            sInstance = new LauncherStatusManager();
        }
        return sInstance;
    }

    /**
     * Replaces any earlier callback; clearDockStateCallback sets it back to null.
     */
    public void setDockStateCallback(DockStateCallback dockStateCallback) {
        mDockStateCallback = dockStateCallback;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public void clearDockStateCallback() {
        mDockStateCallback = null;
    }

    public interface DockStateCallback {
        /**
         * 切换桌面指定页
         *
         * @param page 指定的页面号
         */
        void onChangeViewPage(int page);
    }
}

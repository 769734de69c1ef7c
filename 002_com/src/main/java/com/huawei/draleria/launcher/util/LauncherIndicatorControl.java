/*
 * Shows one of two page indicators depending on the selected page: the second on page 0, the first
 * on every other page. bindPageView registers a listener whose onPageSelected records the position
 * in pageIndex and reapplies visibility. Nothing changes until the first selection event arrives.
 */
package com.huawei.draleria.launcher.util;

import android.view.View;

import androidx.annotation.NonNull;

import com.huawei.draleria.launcher.views.BaseViewPager;
import com.huawei.hicar.launcher.views.HomePageView;
import com.huawei.draleria.launcher.views.LauncherIndicator;

import app.util3.DraleRiaLog;

/**
 * 主页双指示符的管理协调类
 */
public class LauncherIndicatorControl {
    private LauncherIndicator firstIndicator;

    private LauncherIndicator secondIndicator;

    private int pageIndex;

    /**
     * Only read here. While it is true, the second indicator is not made visible on page 0, though
     * it is still hidden on other pages.
     */
    private boolean suppressIndicatorB;

    public LauncherIndicatorControl(@NonNull LauncherIndicator bindIndicatorA,
            @NonNull LauncherIndicator bindIndicatorB) {
        this.firstIndicator = bindIndicatorA;
        this.secondIndicator = bindIndicatorB;
    }

    private void updateIndicatorVisibility() {
        // The indicator being hidden uses INVISIBLE rather than GONE, so it keeps its layout
        // space.
        if (pageIndex == 0) {
            if (secondIndicator != null && !suppressIndicatorB) {
                secondIndicator.setVisibility(View.VISIBLE);
            }
            if (firstIndicator != null) {
                firstIndicator.setVisibility(View.INVISIBLE);
            }
        } else {
            if (secondIndicator != null) {
                secondIndicator.setVisibility(View.INVISIBLE);
            }
            if (firstIndicator != null) {
                firstIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 绑定指示符和主页
     *
     * @param homePageView 主页视图
     */
    public void bindPageView(HomePageView homePageView) {
        if (homePageView == null) {
            DraleRiaLog.warn("LauncherIndicatorControl ", "associateWith fail,homePageView is null");
            return;
        }
        // Each call adds another listener, and all of them update this same state.
        homePageView.addOnPageChangeListener(new PageChangeListener());
    }

    /**
     * 监听页面改变事件
     */
    private class PageChangeListener implements BaseViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            pageIndex = position;
            updateIndicatorVisibility();
        }
    }
}

/*
 * Measures how long the card page is visible during one session and reports it together with the
 * session length. start records the session start and subscribes to dock and page changes; every
 * change recomputes visibility, and each visible interval that ends is added to a running total.
 * reportUsage unsubscribes, closes any open interval and sends both durations in seconds as a JSON
 * detail string.
 */
package com.huawei.draleria.launcher;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.systemui.dock.DockCallback;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.systemui.dock.DockStateManager;

import java.util.Locale;

/**
 * 主要用于埋点模块，上报用户在卡片页的使用时长
 */
class LauncherUsageTracker implements DockCallback, LauncherPageManager.LauncherPageChangeListener {
    private int launcherStyle;
    /**
     * 卡片页开始显示的时间点
     */
    private long connectStartTime = 0;

    /**
     * 会话开始时间
     */
    private long sessionStartTime = 0;

    /**
     * 卡片页累计显示的毫秒数
     */
    private long cardPageDuration = 0;

    /**
     * 当前是否在显示卡片页面
     */
    private boolean isCardPageShowing = false;

    /**
     * @param launcherStyle 不同类型的launcher样式
     */
    LauncherUsageTracker(int launcherStyle) {
        this.launcherStyle = launcherStyle;
    }

    private void setCardPageVisible(boolean isVisible) {
        // Repeated values are ignored, so an interval is never restarted or counted twice.
        if (isVisible == isCardPageShowing) {
            return;
        }

        isCardPageShowing = isVisible;
        if (isVisible) {
            connectStartTime = System.currentTimeMillis();
        } else {
            // E.g. shown at 10000 ms and hidden at 25000 ms adds 15000 ms.
            cardPageDuration += System.currentTimeMillis() - connectStartTime;
        }
    }

    private void updateVisibility(DockState dockState, int pageIndex) {
        // The card page counts as showing only in dock state CAR_HOME or DEFAULT and on page 0.
        setCardPageVisible((dockState == DockState.CAR_HOME || dockState == DockState.DEFAULT)
                && pageIndex == 0);
    }

    public void start() {
        sessionStartTime = System.currentTimeMillis();
        DockStateManager.getInstance().registerDockCallback(this);
        LauncherPageManager.getInstance().addPageChangeListener(this);
    }

    public void reportUsage() {
        DockStateManager.unregisterDockCallback(this);
        LauncherPageManager.getInstance().removePageChangeListener(this);
        long connectTime = System.currentTimeMillis() - sessionStartTime;
        // Integer division truncates, so 59999 ms reports as 59 s.
        connectTime = connectTime / 1000;
        // Closes an interval still open so its time is included in the total.
        setCardPageVisible(false);
        long tempCardPageDuration = cardPageDuration / 1000;
        String detail = String.format(Locale.ENGLISH,
                "{\"launcherStyle\":%d,\"cardPageDuration\":%d,\"connectDuration\":%d}",
                launcherStyle, tempCardPageDuration, connectTime);
        BdReporter.reportE(CarApplication.getAppContext(), 163, detail);
    }

    @Override
    public void onStateChanged(DockState dockState) {
        // A null dock state leaves visibility unchanged.
        if (dockState == null) {
            return;
        }
        updateVisibility(dockState, LauncherPageManager.getInstance().getCurrentPage());
    }

    @Override
    public void onPageSelected(int currentIndex) {
        updateVisibility(DockStateManager.getInstance().getCurrentDockState(), currentIndex);
    }
}

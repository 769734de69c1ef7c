/*
 * Coalesces system navigation events, return home and leaving recents, into one capsule refresh
 * run 500 ms after the first of them. Events that arrive while a refresh is pending are dropped,
 * and the flag clears only after the refresh has run. The Handler is bound to the creating
 * thread's looper.
 */
package com.huawei.draleria.mobile.notification;

import android.os.Handler;

import com.huawei.draleria.systemui.navigation.SystemNaviEventReceiver;

/**
 * 监听系统导航事件，延迟刷新胶囊
 *
 */
public class DrivingSceneNaviListener implements SystemNaviEventReceiver.SystemNaviEventListener {
    private final Handler handler = new Handler();

    private volatile boolean refreshPending = false;

    private final Runnable refreshRunnable = this::onDelayedRefresh;

    private void onDelayedRefresh() {
        DrivingSceneStatusBarManager.getInstance().refreshCapsule();
        refreshPending = false;
    }

    private void scheduleRefresh() {
        if (refreshPending) {
            return;
        }
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 500L);
        refreshPending = true;
    }

    @Override
    public void onReturnHome() {
        scheduleRefresh();
    }

    @Override
    public void onExitRecent() {
        scheduleRefresh();
    }
}

/*
 * Keeps one shared receiver that turns system navigation broadcasts into listener callbacks. The
 * first addListener registers it with the application context, and the removeListener that empties
 * the set unregisters it, so the subscription lives only while someone listens. onReceive
 * dispatches on the action. The motion broadcast is read by its category extra and the
 * close-system-dialogs broadcast by its reason extra. Matching values either notify every listener
 * or clear AppMenuWindowManager's show-again flag.
 */
package com.huawei.draleria.systemui.navigation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.mobile.split.cardview.applist.AppMenuWindowManager;

import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

public class SystemNaviEventReceiver extends BroadcastReceiver {
    private static final String TAG = "SystemNaviEventReceiver ";

    /**
     * Only touched inside synchronized methods, so the broadcast thread and callers on other
     * threads never modify the HashSet at the same time; adding the same listener twice keeps one
     * entry.
     */
    private final Set<SystemNaviEventListener> listeners = new HashSet<>();

    /**
     * Guards both registration and unregistration, since unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered; volatile so a change is seen
     * across threads.
     */
    private volatile boolean registered = false;

    public interface SystemNaviEventListener {
        /**
         * 回到当前home
         */
        default void onReturnHome() {
        }

        /**
         * 进入最近任务
         */
        default void onEnterRecent() {
        }

        /**
         * 退出最近任务
         */
        default void onExitRecent() {
        }
    }

    public static SystemNaviEventReceiver getInstance() {
        return InstanceHolder.getInstance();
    }

    private static class InstanceHolder {
        private static final SystemNaviEventReceiver INSTANCE = new SystemNaviEventReceiver();

        static SystemNaviEventReceiver getInstance() {
            return INSTANCE;
        }
    }

    /**
     * A home-key press notifies onReturnHome and clears the show-again flag, while recent-apps
     * only clears the flag and notifies nobody; any other reason, null included, is ignored.
     */
    private void handleSystemDialogs(Intent intent) {
        String reason = IntentWrapperUtils.getStringExtra(intent, "reason");
        DraleRiaLog.debug(TAG, "reason: " + reason);
        if ("homekey".equals(reason)) {
            notifyListeners(SystemNaviEventListener::onReturnHome);
            AppMenuWindowManager.setNeedShowAgain(false);
        } else if ("recentapps".equals(reason)) {
            AppMenuWindowManager.setNeedShowAgain(false);
        }
    }

    /**
     * return_home and exit_recent reach the listeners, start_motion only clears the show-again
     * flag, and any other category is ignored.
     */
    private void handleNaviCategory(Intent intent) {
        String category = IntentWrapperUtils.getStringExtra(intent, "category");
        DraleRiaLog.debug(TAG, "category: " + category);
        if ("return_home".equals(category)) {
            notifyListeners(SystemNaviEventListener::onReturnHome);
        } else if ("exit_recent".equals(category)) {
            notifyListeners(SystemNaviEventListener::onExitRecent);
        } else if ("start_motion".equals(category)) {
            AppMenuWindowManager.setNeedShowAgain(false);
        }
    }

    private synchronized void notifyListeners(Consumer<SystemNaviEventListener> consumer) {
        listeners.forEach(consumer);
    }

    /**
     * 注册广播监听
     */
    private void registerNaviReceiver() {
        if (registered) {
            return;
        }

        registered = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.huawei.motion.change.noification");
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Only senders holding the given permission are delivered, and the null handler makes
        // onReceive run on the main thread.
        CarApplication.getAppContext().registerReceiver(this, intentFilter,
                "com.android.launcher.permission.RECEIVE_LAUNCH_BROADCASTS", null);
    }

    private void unregisterNaviReceiver() {
        if (registered) {
            registered = false;
            CarApplication.getAppContext().unregisterReceiver(this);
        }
    }

    public synchronized void addListener(SystemNaviEventListener listener) {
        if (listener == null) {
            return;
        }
        // Checked before the add, so registration happens exactly when the set goes from empty to
        // non-empty.
        if (listeners.isEmpty()) {
            registerNaviReceiver();
            DraleRiaLog.debug(TAG, "register receiver");
        }
        if (listeners.add(listener)) {
            DraleRiaLog.debug(TAG, "new listener added");
        }
    }

    public synchronized void removeListener(SystemNaviEventListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners.remove(listener)) {
            DraleRiaLog.debug(TAG, "listener removed");
        }
        // Runs even when nothing was removed; the registered flag turns a repeated call into a
        // no-op.
        if (listeners.isEmpty()) {
            unregisterNaviReceiver();
            DraleRiaLog.debug(TAG, "unregister receiver");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            DraleRiaLog.warn(TAG, "receive null intent");
            return;
        }

        switch (intent.getAction()) {
            case "com.huawei.motion.change.noification":
                handleNaviCategory(intent);
                break;
            case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                handleSystemDialogs(intent);
                break;
            default:
                DraleRiaLog.warn(TAG, "receive invalid intent");
                break;
        }
    }
}

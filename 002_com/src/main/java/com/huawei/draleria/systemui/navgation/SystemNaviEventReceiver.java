/*
 * Turns two broadcasts, the close-system-dialogs action and a motion-change action, into
 * return-home and exit-recent callbacks, and hides the app list for some of them. A single
 * instance, created through a holder class, registers itself with the application context when the
 * first listener is added and unregisters when the last one is removed. Adding, removing and
 * dispatching all synchronize on that instance, so the listener set cannot change during a
 * dispatch running on another thread.
 */
package com.huawei.draleria.systemui.navgation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.mobile.split.cardview.applist.AppListManager;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

/**
 * Receive system navigation event.
 *
 */
public class SystemNaviEventReceiver extends BroadcastReceiver {
    private static final String TAG = "SystemNaviEventReceiver ";

    /**
     * A HashSet ignores duplicates, so adding the same listener twice still needs only one removal
     * to detach it.
     */
    private final Set<SystemNaviEventListener> listeners = new HashSet<>();

    /**
     * Keeps the receiver from being registered twice or unregistered when it is not registered.
     * Both callers run inside the synchronized add and remove methods.
     */
    private volatile boolean registered = false;

    /**
     * The holder is initialized on the first getInstance call, and class initialization builds
     * exactly one receiver.
     */
    private static class InstanceHolder {
        private static final SystemNaviEventReceiver instance = new SystemNaviEventReceiver();

        static SystemNaviEventReceiver get() {
            return instance;
        }
    }

    private void handleSystemDialogs(Intent intent) {
        // "homekey" dispatches onReturnHome and then hides the app list, while "recentapps" only
        // hides it. Any other reason, or a missing extra, does nothing.
        String reason = IntentWrapperUtils.getStringExtra(intent, "reason");
        DraleRiaLog.debug(TAG, "reason: " + reason);
        if ("homekey".equals(reason)) {
            dispatchEvent(SystemNaviEventListener::onReturnHome);
            AppListManager.setVisible(false);
        } else if ("recentapps".equals(reason)) {
            AppListManager.setVisible(false);
        }
    }

    private void handleMotionChange(Intent intent) {
        // "return_home" and "exit_recent" map to listener callbacks, and "start_motion" only hides
        // the app list. Other categories are ignored.
        String category = IntentWrapperUtils.getStringExtra(intent, "category");
        DraleRiaLog.debug(TAG, "category: " + category);
        if ("return_home".equals(category)) {
            dispatchEvent(SystemNaviEventListener::onReturnHome);
        } else if ("exit_recent".equals(category)) {
            dispatchEvent(SystemNaviEventListener::onExitRecent);
        } else if ("start_motion".equals(category)) {
            AppListManager.setVisible(false);
        }
    }

    private synchronized void dispatchEvent(Consumer<SystemNaviEventListener> consumer) {
        listeners.forEach(consumer);
    }

    private void registerReceiver2() {
        if (registered) {
            return;
        }
        registered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.huawei.motion.change.noification");
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Only senders holding this permission are delivered. The null handler makes onReceive run
        // on the main thread.
        CarApplication.getAppContext().registerReceiver(this, filter,
                "com.android.launcher.permission.RECEIVE_LAUNCH_BROADCASTS", null);
    }

    private void unregisterReceiver2() {
        if (registered) {
            registered = false;
            CarApplication.getAppContext().unregisterReceiver(this);
        }
    }

    /**
     * Add listener.
     */
    public synchronized void addListener(SystemNaviEventListener listener) {
        if (listener == null) {
            return;
        }
        // The check runs before the add, so registration happens only when the set goes from empty
        // to non-empty.
        if (listeners.isEmpty()) {
            registerReceiver2();
            DraleRiaLog.debug(TAG, "register receiver");
        }
        if (listeners.add(listener)) {
            DraleRiaLog.debug(TAG, "new listener added");
        }
    }

    /**
     * Remove listener.
     */
    public synchronized void removeListener(SystemNaviEventListener listener) {
        if (listener == null) {
            return;
        }
        if (listeners.remove(listener)) {
            DraleRiaLog.debug(TAG, "listener removed");
        }
        // This also runs when the listener was not in the set. If the set was already empty, the
        // registered flag turns the unregister into a no-op.
        if (listeners.isEmpty()) {
            unregisterReceiver2();
            DraleRiaLog.debug(TAG, "unregister receiver");
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or action is only logged. Otherwise the action string picks the handler,
        // and the first case has the same value as Intent.ACTION_CLOSE_SYSTEM_DIALOGS.
        if (intent == null || intent.getAction() == null) {
            DraleRiaLog.error(TAG, "receive null intent");
        } else {
            String action = intent.getAction();
            switch (action) {
                case "android.intent.action.CLOSE_SYSTEM_DIALOGS":
                    handleSystemDialogs(intent);
                    break;
                case "com.huawei.motion.change.noification":
                    handleMotionChange(intent);
                    break;
                default:
                    DraleRiaLog.error(TAG, "receive invalid intent");
                    break;
            }
        }
    }

    /**
     * Get instance.
     */
    public static SystemNaviEventReceiver getInstance() {
        return InstanceHolder.get();
    }

    /**
     * Every method defaults to empty, so implementers override only the events they care about.
     */
    public interface SystemNaviEventListener {
        /**
         * On receive enter recent event.
         */
        default void onEnterRecent() {
        }

        /**
         * On receive exit recent event.
         */
        default void onExitRecent() {
        }

        /**
         * On receive return home event.
         */
        default void onReturnHome() {
        }
    }
}

/*
 * Turns two system broadcasts into return-home and exit-recent events for registered listeners.
 * The motion broadcast carries a category extra that is mapped to onReturnHome or onExitRecent.
 * The close-system-dialogs broadcast calls onReturnHome only when its reason extra is the home
 * key. The single receiver is registered with the application context when the first listener is
 * added and unregistered when the last one is removed, and only senders holding the launcher
 * broadcasts permission reach it. Listener changes and dispatch all synchronize on the singleton,
 * so a change to the listener set never overlaps an event delivery.
 */
package com.huawei.draleria.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.draleria.CarApplication;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import app.util3.IntentWrapperUtils;
import app.util3.DraleRiaLog;

/**
 * 监听系统导航事件，包括回到桌面和退出最近任务。
 */
public class SystemNaviEventReceiver extends BroadcastReceiver {
    private static final String TAG = "SystemNaviEventReceiver ";
    private static final String INTENT_KEY_CATEGORY = "category";
    private static final String INTENT_FILE_ACTION = "com.huawei.motion.change.noification";
    private static final String EXT_MOTION_CATEGORY_RECENT = "exit_recent";
    private static final String EXT_MOTION_CATEGORY_HOME_KEY = "return_home";
    private static final String INTENT_KEY_REASON = "reason";

    private static final String INTENT_HOME_KEY_REASON = "homekey";
    // RECEIVE_LAUNCH_BROADCASTS
    private static final String LAUNCH_BROADCASTS_PERMISSION = "com.android.launcher.permission.RECEIVE_LAUNCH_BROADCASTS";

    /**
     * A set, so a listener added twice keeps one entry and is called once per event.
     */
    private final Set<SystemNaviEventListener> listeners = new HashSet<>();
    /**
     * Guards against registering or unregistering the receiver twice; it changes only inside the
     * synchronized addListener and removeListener.
     */
    private volatile boolean registered = false;

    /**
     * Interface for listening system navigation event, actually only onReturnHome and onExitRecent is used.
     */
    public interface SystemNaviEventListener {
        /**
         * Call when entering recent tasks
         */
        default void onEnterRecent() {}

        /**
         * Call when user returns to home
         */
        default void onReturnHome() {}

        /**
         * Call when exiting recent tasks
         */
        default void onExitRecent() {}
    }

    private void handleHomeKey(Intent intent) {
        // Close-system-dialogs broadcasts with any other reason are logged and produce no event.
        String reason = IntentWrapperUtils.getStringExtra(intent, INTENT_KEY_REASON);
        DraleRiaLog.info(TAG, "reason: " + reason);
        if (INTENT_HOME_KEY_REASON.equals(reason)) {
            dispatchEvent(SystemNaviEventListener::onReturnHome);
        }
    }

    private void handleNaviCategory(Intent intent) {
        String category = IntentWrapperUtils.getStringExtra(intent, INTENT_KEY_CATEGORY);
        DraleRiaLog.info(TAG, "category: " + category);
        // A category equals at most one of the two constants, so at most one event is dispatched
        // per broadcast, and unknown categories dispatch nothing.
        if (EXT_MOTION_CATEGORY_HOME_KEY.equals(category)) {
            dispatchEvent(SystemNaviEventListener::onReturnHome);
        }  if (EXT_MOTION_CATEGORY_RECENT.equals(category)) {
            dispatchEvent(SystemNaviEventListener::onExitRecent);
        }
    }

    /**
     * Synchronized so the set cannot be changed from another thread while forEach iterates the
     * HashSet.
     */
    private synchronized void dispatchEvent(Consumer<SystemNaviEventListener> consumer) {
        listeners.forEach(consumer);
    }

    // 非线程安全 同步由addListener，removeListener控制
    private void registerReceiver3() {
        if (registered) {
            return;
        }
        registered = true;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(INTENT_FILE_ACTION);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // With the permission argument, only broadcasters holding that permission reach this
        // receiver, and the null handler means onReceive runs on the main thread.
        CarApplication.getInstance().registerReceiver(this, intentFilter, LAUNCH_BROADCASTS_PERMISSION, null);
    }

    // 非线程安全 同步由addListener，removeListener控制
    private void unregisterReceiver3() {
        if (registered) {
            registered = false;
            CarApplication.getInstance().unregisterReceiver(this);
        }
    }

    /**
     * 注册监听器，或者多次使用同一监听器。
     *
     * @param l 将要注册监听器
     * */
    public synchronized void addListener(SystemNaviEventListener l) {
        if (null == l) {
            return;
        }
        // Checked before the add, so the receiver is registered when the set goes from empty to
        // its first listener.
        if (listeners.isEmpty()) {
            registerReceiver3();
            DraleRiaLog.info(TAG,"register receiver");
        }
        if (listeners.add(l)) {
            DraleRiaLog.info(TAG,"new listener added");
        }
    }

    /**
     * 取消注册监听器
     *
     * @param l 要取消注册的监听器
     * */
    public synchronized void removeListener(SystemNaviEventListener l) {
        if (null == l) {
            return;
        }
        if (listeners.remove(l)) {
            DraleRiaLog.info(TAG,"listener removed");
        }
        // Checked even when l was not in the set; with no listeners left the receiver is released,
        // and the registered flag makes repeating this harmless.
        if (listeners.isEmpty()) {
            unregisterReceiver3();
            DraleRiaLog.info(TAG,"unregister receiver");
        }
    }

    /**
     * 用于接收SystemNaviEventReceiver
     * @param context context
     * @param intent 发来的intent
     * */
    @Override
    public void onReceive(Context context, Intent intent) {
        // 错误处理 参数格式错误: null
        if (null == intent || null == intent.getAction()) {
            DraleRiaLog.warn(TAG, "receive null intent");
            return;
        }

        // Only the two filtered actions are expected here; any other action is logged and ignored.
        switch (intent.getAction()) {
            case INTENT_FILE_ACTION: {
                handleNaviCategory(intent);
            } break;
            case Intent.ACTION_CLOSE_SYSTEM_DIALOGS: {
                handleHomeKey(intent);
            } break;
            default: {
                DraleRiaLog.warn(TAG, "receive invalid intent");
            }
        }
    }

    /**
     * The holder class delays creating the instance until getInstance is first called, and class
     * initialisation guarantees that creation happens only once across threads.
     */
    private static class InstanceHolder {
        private static final SystemNaviEventReceiver instance = new SystemNaviEventReceiver();
        static SystemNaviEventReceiver getInstance() {
            return instance;
        }
    }
    public static SystemNaviEventReceiver getInstance() {
        return InstanceHolder.getInstance();
    }
}

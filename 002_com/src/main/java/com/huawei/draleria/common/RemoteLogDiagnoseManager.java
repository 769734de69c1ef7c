/*
 * Tracks whether remote log diagnosis is on by watching a global system setting, and hands that
 * state to listeners. registerObserver installs a content observer on the setting and reads its
 * current value. From then on, each change to the setting notifies every listener and also
 * switches the app logger on or off, with a non-empty value meaning enabled. unregisterObserver,
 * or release, tears this down by dropping the observer, resetting the flag to false and clearing
 * the listeners, so listeners must be added again after the next registration.
 */
package com.huawei.draleria.common;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.draleria.CarApplication;

import java.util.concurrent.CopyOnWriteArrayList;

import app.util3.DraleRiaLog;

/**
 * 远程诊断监听管理类
 *
 */
public class RemoteLogDiagnoseManager {
    private static final String TAG = "DraleRia:RemoteLogDiagnoseManager";
    private static final String REMOTE_LOG_STATE_KEY = "hiview_remote_log_state";
    private static RemoteLogDiagnoseManager instance;
    /**
     * Set once by the static block from whether the DraleRia tag is loggable at level 4; it only
     * seeds the logger's enabled state at registration, and stays true if that check throws.
     */
    private static boolean sHwInfo = true;
    private boolean registered = false;
    private LogStateObserver observer = null;
    private CopyOnWriteArrayList<RemoteDiagnoseStatusListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile so that writes from the observer callback are seen by threads that call
     * addListener.
     */
    private volatile boolean enabled = false;

    private RemoteLogDiagnoseManager() {
    }

    static {
        try {
            sHwInfo = Log.isLoggable("DraleRia", 4);
            Log.i(TAG, " sHwInfo:" + sHwInfo);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "LogHelper.init has occur IllegalArgumentException");
        }
    }

    /**
     * 获取单例
     *
     * @return 单例
     */
    public static synchronized RemoteLogDiagnoseManager getInstance() {
        if (instance == null) {
            instance = new RemoteLogDiagnoseManager();
        }
        return instance;
    }

    /**
     * 释放整个实例对象
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.unregisterObserver();
            instance = null;
        }
    }

    private void notifyStatusChange(boolean isOpen) {
        // The flag is updated before the loop, so a listener added during notification is given
        // the new state.
        enabled = isOpen;
        listeners.forEach(listener -> {
            listener.onStatusChange(enabled);
        });
    }

    /**
     * 添加远诊监听回调
     *
     * @param listener 监听回调
     */
    public void addListener(RemoteDiagnoseStatusListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
            // A new listener is told the current state at once, rather than waiting for the
            // setting to change.
            listener.onStatusChange(enabled);
        }
    }

    /**
     * 取消注册远诊监听
     */
    public void unregisterObserver() {
        // Does nothing unless registerObserver has run; when it does act, it also drops every
        // listener.
        if (observer != null && registered) {
            CarApplication.getInstance().getContentResolver().unregisterContentObserver(observer);
            observer = null;
            registered = false;
            enabled = false;
            listeners.clear();
            Log.i(TAG, "UnRegister ChangeLogContentObserver");
        }
    }

    /**
     * 注册远诊监听
     */
    public void registerObserver() {
        if (registered) {
            return;
        }
        DraleRiaLog.setEnabled(sHwInfo);
        // new Handler() binds to the calling thread's looper, so registerObserver must run on a
        // thread that has one, and onChange is delivered there.
        observer = new LogStateObserver();
        CarApplication.getInstance().getContentResolver().registerContentObserver(
                Settings.Global.getUriFor(REMOTE_LOG_STATE_KEY), true, observer);
        registered = true;
        Log.i(TAG, "Register ChangeLogContentObserver");
        // The initial state is stored directly rather than through notifyStatusChange, so
        // listeners already present are not told of it; an absent or empty setting counts as off.
        enabled = !TextUtils.isEmpty(Settings.Global.getString(CarApplication.getInstance().getContentResolver(),
                REMOTE_LOG_STATE_KEY));
    }

    /**
     * 远诊状态变化回调
     *
     */
    public interface RemoteDiagnoseStatusListener {
        /**
         * 远诊状态变化回调
         *
         * @param isOpen 是否开启
         */
        void onStatusChange(boolean isOpen);
    }

    /**
     * 远诊状态变化监听
     *
     */
    private static class LogStateObserver extends ContentObserver {
        LogStateObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            String value = Settings.Global.getString(CarApplication.getInstance().getContentResolver(),
                    REMOTE_LOG_STATE_KEY);
            // An absent setting is ignored rather than treated as off, which leaves the previous
            // state and the logger setting in place.
            if (value == null) {
                Log.i(TAG, "Hiview remote log state is null");
                return;
            }
            boolean isOpen = !value.isEmpty();
            RemoteLogDiagnoseManager.getInstance().notifyStatusChange(isOpen);
            DraleRiaLog.setEnabled(isOpen);
            Log.i(TAG, "Log is changed " + isOpen);
        }
    }

    /**
     * 移除远诊监听回调
     *
     * @param listener 需要移除的监听回调
     */
    public void removeListener(RemoteDiagnoseStatusListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }
}

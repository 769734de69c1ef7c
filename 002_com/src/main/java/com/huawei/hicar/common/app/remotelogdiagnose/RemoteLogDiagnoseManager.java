/*
 * Tracks whether remote log diagnosis is on by watching one global setting, and passes changes to
 * listeners and to the logging switch. register() installs a content observer and reads the
 * current value. Each later change of the setting runs LogStateObserver.onChange, which maps a
 * non-empty value to enabled, calls dispatchStatusChange on the singleton and toggles DraleRiaLog.
 * Listeners receive the current state as soon as they are added, and every change after that.
 * unregister() removes the observer, resets the state to disabled and drops all listeners.
 */
package com.huawei.hicar.common.app.remotelogdiagnose;

import android.database.ContentObserver;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.draleria.CarApplication;

import app.util3.DraleRiaLog;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 远程维测单例管理类
 *
 */
public class RemoteLogDiagnoseManager {
    private static final String TAG = "DraleRia:RemoteLogDiagnoseManager";

    private static final String REMOTE_DIAGNOSE_STATE_KEY = "hiview_remote_log_state";

    /**
     * Defaults to true. The static block replaces it with Log.isLoggable for the "DraleRia" tag at
     * INFO, and register() applies it to DraleRiaLog before any setting change arrives.
     */
    private static boolean sLogEnabled = true;

    private static RemoteLogDiagnoseManager sInstance;

    private boolean mRegistered = false;

    private LogStateObserver mObserver = null;

    private CopyOnWriteArrayList<RemoteDiagnoseStatusListener> mListeners = new CopyOnWriteArrayList<>();

    private volatile boolean mDiagnoseEnabled = false;

    private static class LogStateObserver extends ContentObserver {
        LogStateObserver() {
            // new Handler() binds to the looper of the thread that builds the observer, so that
            // thread needs a looper, and onChange runs on it.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            String value = Settings.Global.getString(CarApplication
                    .getAppContext().getContentResolver(), REMOTE_DIAGNOSE_STATE_KEY);
            // A missing setting (null) is ignored and leaves the state unchanged. An empty string
            // counts as disabled.
            if (value == null) {
                Log.i(TAG, "Hiview remote log state is null");
                return;
            }
            boolean isEnabled = !value.isEmpty();
            RemoteLogDiagnoseManager.getInstance().dispatchStatusChange(isEnabled);
            DraleRiaLog.setEnabled(isEnabled);
            Log.i(TAG, "Log is changed " + isEnabled);
        }
    }

    /**
     * 远程维测状态变更监听器
     */
    public interface RemoteDiagnoseStatusListener {
        /**
         * 远程维测状态变更
         *
         * @param enabled true 已使能 false 已禁用
         */
        void onStatusChange(boolean enabled);
    }

    static {
        try {
            // If isLoggable throws IllegalArgumentException, sLogEnabled keeps its default of
            // true.
            sLogEnabled = Log.isLoggable("DraleRia", Log.INFO);
            Log.i(TAG, " sHwInfo:" + sLogEnabled);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "LogHelper.init has occur IllegalArgumentException");
        }
    }

    private RemoteLogDiagnoseManager() {
    }

    public static synchronized RemoteLogDiagnoseManager getInstance() {
        if (sInstance == null) {
            sInstance = new RemoteLogDiagnoseManager();
        }
        return sInstance;
    }

    /**
     * 销毁单例对象
     */
    public static synchronized void destroyInstance() {
        // unregister() clears the listeners and the enabled flag before the reference is dropped,
        // so the next getInstance() starts from a fresh, unregistered object.
        if (sInstance != null) {
            sInstance.unregister();
            sInstance = null;
        }
    }

    private void dispatchStatusChange(boolean enabled) {
        mDiagnoseEnabled = enabled;
        for (RemoteDiagnoseStatusListener listener : mListeners) {
            listener.onStatusChange(mDiagnoseEnabled);
        }
    }

    /**
     * 添加远程维测状态变化监听器
     *
     * @param listener 远程维测状态监听器
     */
    public void addListener(RemoteDiagnoseStatusListener listener) {
        // Null and duplicate listeners are ignored. An accepted listener is called at once, on the
        // caller's thread, with the current state, so it does not wait for the next change.
        if (listener == null || mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
        listener.onStatusChange(mDiagnoseEnabled);
    }

    /**
     * 移除监听
     *
     * @param listener 远程维测状态监听器
     */
    public void removeListener(RemoteDiagnoseStatusListener listener) {
        mListeners.remove(listener);
    }

    /**
     * 反注册订阅远程维测状态改变的监听
     */
    public void unregister() {
        // Acts only after register() has run. Before that, listeners and state are left as they
        // are.
        if (mObserver != null && mRegistered) {
            CarApplication.getAppContext().getContentResolver().
                    unregisterContentObserver(mObserver);
            mObserver = null;
            mRegistered = false;
            mDiagnoseEnabled = false;
            mListeners.clear();
            Log.i(TAG, "UnRegister ChangeLogContentObserver");
        }
    }

    /**
     * 注册订阅远程维测状态改变的监听
     */
    public void register() {
        if (mRegistered) {
            return;
        }
        // Applies the static loggability flag first. A later setting-driven value from onChange
        // overrides it.
        DraleRiaLog.setEnabled(sLogEnabled);
        mObserver = new LogStateObserver();
        CarApplication.getAppContext().getContentResolver().
               registerContentObserver(Settings.Global.getUriFor(REMOTE_DIAGNOSE_STATE_KEY),
               true, mObserver);
        mRegistered = true;
        Log.i(TAG, "Register ChangeLogContentObserver");
        // The initial state is read after the observer is registered. Unlike onChange, this read
        // neither notifies listeners nor changes DraleRiaLog.
        mDiagnoseEnabled = !TextUtils.isEmpty(Settings.Global.getString(CarApplication.
                getAppContext().getContentResolver(), REMOTE_DIAGNOSE_STATE_KEY));
    }
}

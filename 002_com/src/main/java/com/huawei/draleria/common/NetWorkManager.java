/*
 * Keeps a process-wide list of connectivity listeners and ties one connectivity broadcast receiver
 * to whether that list is empty. Adding the first callback registers the receiver with the
 * application context, and removing the last one unregisters it. Each connectivity broadcast
 * becomes a connected flag, read from the active network of the connectivity service, and that
 * flag goes to every callback in insertion order. The callback list is copy-on-write, so callbacks
 * can be added or removed while a broadcast is being delivered without disturbing the iteration in
 * progress.
 */
package com.huawei.draleria.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.draleria.CarApplication;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

/**
 * 网络状态变化管理类
 *
 */
public class NetWorkManager {
    private static final String TAG = "NetWorkManager ";
    private static NetWorkManager instance;
    /**
     * One receiver instance serves the whole singleton, so its registered flag tracks whether the
     * application context currently holds it.
     */
    private NetWorkReceiver receiver = new NetWorkReceiver();
    private CopyOnWriteArrayList<NetConnectedCallBack> callbacks = new CopyOnWriteArrayList<>();

    private NetWorkManager() {}

    /**
     * 获取单例
     * @return 单例
     */
    public static synchronized NetWorkManager getInstance() {
        // Lazy creation under the class lock means concurrent first calls still share one
        // instance.
        if (instance == null) {
            instance = new NetWorkManager();
        }
        return instance;
    }

    /**
     * 执行网络变化回调
     * @param connected true 已连接 false 未连接
     */
    private void notifyNetChange(boolean connected) {
        // Iterates a snapshot of the copy-on-write list, so a callback that unregisters itself
        // inside onNetChange does not cause the next one to be skipped.
        Iterator<NetConnectedCallBack> iterator = callbacks.iterator();
        NetConnectedCallBack back;
        while (iterator.hasNext()) {
            back = iterator.next();
            back.onNetChange(connected);
        }
    }

    /**
     * 注册网络变化监听
     * @param callBack 回调监听
     */
    public void registerCallback(NetConnectedCallBack callBack) {
        if (callBack != null && !callbacks.contains(callBack)) {
            // Checked before the add, so the receiver is registered when the list goes from empty
            // to its first entry.
            if (callbacks.isEmpty()) {
                receiver.register();
            }
            callbacks.add(callBack);
        }
    }

    /**
     * 取消注册网络变化监听
     * @param callBack 回调监听
     */
    public void unregisterCallback(NetConnectedCallBack callBack) {
        // Removing an absent callback leaves a non-empty list unchanged, and the receiver stays
        // registered.
        if (callBack != null && !callbacks.isEmpty()) {
            callbacks.remove(callBack);
            if (callbacks.isEmpty()) {
                receiver.unregister();
            }
        }
    }

    /**
     * 网络变化监听
     *
     */
    public interface NetConnectedCallBack {
        /**
         * 当网络变化回调
         * @param isConnected true 已连接 false 未连接
         */
        void onNetChange(boolean isConnected);
    }

    /**
     * 通过广播接收网络状态变化
     *
     */
    public class NetWorkReceiver extends BroadcastReceiver {
        private boolean registered;

        private NetWorkReceiver() {}

        private void register() {
            // The flag turns a repeated register into a no-op, so the same receiver is not
            // registered twice.
            if (registered) {
                return;
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            DraleRiaLog.info(TAG, "register");
            CarApplication.getInstance().registerReceiver(this, filter);
            registered = true;
        }

        private void unregister() {
            if (!registered) {
                return;
            }
            // Unregistering a receiver the context does not hold throws IllegalArgumentException;
            // it is logged and the flag is still cleared, so a later register can go ahead.
            try {
                CarApplication.getInstance().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                DraleRiaLog.error(TAG, "unregister network Receiver IllegalArgumentException");
            }
            registered = false;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!IntentWrapperUtils.isValidIntent(intent)) {
                DraleRiaLog.warn(TAG, "intent is invalid.");
                return;
            }
            // With no callbacks left, the broadcast is dropped without querying connectivity.
            if (callbacks.isEmpty()) {
                DraleRiaLog.warn(TAG, "mNetConnectedListener is null");
                return;
            }
            Object connectivityService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing or unexpected connectivity service is reported as disconnected rather than
            // skipping the notification.
            if (!(connectivityService instanceof ConnectivityManager)) {
                notifyNetChange(false);
                return;
            }
            NetworkInfo activeNetInfo = ((ConnectivityManager) connectivityService).getActiveNetworkInfo();
            // Having no active network is also reported to callbacks as disconnected.
            if (activeNetInfo == null) {
                notifyNetChange(false);
                return;
            }
            boolean isConnected = activeNetInfo.isConnected();
            notifyNetChange(isConnected);
        }
    }
}

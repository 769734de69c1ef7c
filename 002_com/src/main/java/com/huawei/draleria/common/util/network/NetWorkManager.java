/*
 * Forwards connectivity changes to registered listeners as a single connected flag. One receiver
 * for connectivity broadcasts is registered when the first listener is added and unregistered when
 * the last one is removed. On each broadcast it queries the system connectivity service. It
 * reports false when that service or an active network is unavailable.
 */
package com.huawei.draleria.common.util.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.draleria.CarApplication;

import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This class provide network state interface.
 *
 */
public class NetWorkManager {
    private static final String TAG = "NetWorkManager ";

    /**
     * Created along with the manager; its own flag prevents double registration.
     */
    private NetWorkReceiver receiver = new NetWorkReceiver();

    private CopyOnWriteArrayList<NetConnectedCallBack> callbacks;

    private static NetWorkManager sInstance;

    private NetWorkManager() {
        callbacks = new CopyOnWriteArrayList<>();
    }

    private void notifyNetChange(boolean isNetConnected) {
        for (NetConnectedCallBack callback : callbacks) {
            callback.onNetChange(isNetConnected);
        }
    }

    public static synchronized NetWorkManager getInstance() {
        if (sInstance == null) {
            sInstance = new NetWorkManager();
        }
        return sInstance;
    }

    /**
     * Registers before adding, and only while the list is empty, so a null or duplicate listener
     * never triggers registration.
     */
    public void addCallback(NetConnectedCallBack callback) {
        if (callback != null && !callbacks.contains(callback)) {
            if (callbacks.isEmpty()) {
                receiver.register();
            }
            callbacks.add(callback);
        }
    }

    public void removeCallback(NetConnectedCallBack callback) {
        // The emptiness check stops a remove on an already empty list from trying to unregister.
        if (callback != null && !callbacks.isEmpty()) {
            callbacks.remove(callback);
            if (callbacks.isEmpty()) {
                receiver.unregister();
            }
        }
    }

    /**
     * NetConnectedCallback Interface.
     */
    public interface NetConnectedCallBack {
        void onNetChange(boolean isNetConnected);
    }

    /**
     * Non-static, so it reads the outer listener list and calls notifyNetChange directly.
     */
    public class NetWorkReceiver extends BroadcastReceiver {
        private boolean isRegistered;

        private NetWorkReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!IntentWrapperUtils.hasAction(intent)) {
                DraleRiaLog.warn(TAG, "intent is invalid.");
                return;
            }
            // With no listeners there is nobody to notify, so the service lookup is skipped.
            if (callbacks.isEmpty()) {
                DraleRiaLog.warn(TAG, "mNetConnectedListener is null");
                return;
            }
            Object connectObject = context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // This also covers a null service, since instanceof is false for null.
            if (!(connectObject instanceof ConnectivityManager)) {
                notifyNetChange(false);
                return;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager)connectObject;
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

            if (activeNetwork == null) {
                notifyNetChange(false);
                return;
            }
            // An active network that is still connecting reports false here.
            boolean isNetWorkConnected = activeNetwork.isConnected();
            notifyNetChange(isNetWorkConnected);
        }

        private void register() {
            if (isRegistered) {
                return;
            }
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            DraleRiaLog.debug(TAG, "register");
            CarApplication.getInstance().registerReceiver(this, filter);
            isRegistered = true;
        }

        private void unregister() {
            if (!isRegistered) {
                return;
            }
            // Context.unregisterReceiver throws IllegalArgumentException for a receiver that isn't
            // registered; the error is logged and the flag is still reset, so a later register can
            // proceed.
            try {
                CarApplication.getInstance().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                DraleRiaLog.error(TAG, "unregister network Receiver IllegalArgumentException");
            }
            isRegistered = false;
        }
    }
}

/*
 * Listens for the system broadcast sent when an app's data is cleared, and passes the package name
 * to a DrasaFenListener through appUninstall. register installs the receiver on the application
 * context and stores the listener; a second register before unregister is ignored. unregister
 * removes the receiver and drops the listener. A repeat broadcast for the same package within one
 * second of the previous one is dropped.
 */
package com.huawei.draleria.launcher.card;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import app.util3.DraleRiaLog;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.launcher.card.listener.DrasaFenListener;

/**
 * 监听卡片提供方清除数据的广播
 */
public class ClearDataReceiverManager {
    private static final String TAG = "ClearDataReceiver ";

    private DrasaFenListener listener;

    /**
     * Time of the most recent broadcast for lastClearPackage. It is updated even when a repeat is
     * dropped, so a stream of repeats less than a second apart keeps being dropped.
     */
    private long lastClearTime = 0L;

    private String lastClearPackage;

    private boolean registered = false;

    private BroadcastReceiver clearDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null || TextUtils.isEmpty(intent.getAction())) {
                return;
            }
            if (!Intent.ACTION_PACKAGE_DATA_CLEARED.equals(intent.getAction())) {
                DraleRiaLog.warn(TAG, "action not android.intent.action.PACKAGE_DATA_CLEARED");
                return;
            }
            if (intent.getData() == null) {
                DraleRiaLog.warn(TAG, "data is empty");
                return;
            }
            long currentTime = System.currentTimeMillis();
            // The data URI of this broadcast has the form package:name, so its scheme-specific
            // part is the package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            // 1秒内清空两次数据
            if (currentTime - lastClearTime < 1000 && TextUtils.equals(packageName, lastClearPackage)) {
                lastClearTime = currentTime;
                DraleRiaLog.debug(TAG, "second broadcast");
                return;
            }
            lastClearTime = currentTime;
            lastClearPackage = packageName;
            DraleRiaLog.debug(TAG, packageName + " clean data");
            if (!TextUtils.isEmpty(packageName)
                    && listener != null) {
                listener.appUninstall(packageName);
            }
        }
    };

    /**
     * 注册监听卡片提供方清除数据广播的回调
     *
     * @param drasaFenListener 注册的回调
     */
    public void register(DrasaFenListener drasaFenListener) {
        if (drasaFenListener == null) {
            return;
        }
        // Only one registration is held at a time, and the listener passed on a repeat call is not
        // stored.
        if (registered) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_PACKAGE_DATA_CLEARED);
        // The broadcast carries a package URI, and a filter without a data scheme would not match
        // intents that carry data.
        intentFilter.addDataScheme("package");
        CarApplication.getAppContext().registerReceiver(clearDataReceiver, intentFilter);
        DraleRiaLog.debug(TAG, "register hiboard clear data broadcast");
        listener = drasaFenListener;
        registered = true;
    }

    /**
     * 注销广播
     */
    public void unregister() {
        if (!registered) {
            DraleRiaLog.warn(TAG, "not register!");
            return;
        }
        // Guarded by the registered flag because unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        CarApplication.getAppContext().unregisterReceiver(clearDataReceiver);
        listener = null;
        registered = false;
    }
}

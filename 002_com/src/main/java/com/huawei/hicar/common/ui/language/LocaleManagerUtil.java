/*
 * Keeps one process-wide list of language-change callbacks and a single broadcast receiver for
 * ACTION_LOCALE_CHANGED. Once LanguageActionReceiver.register has been called, each locale
 * broadcast goes first to every registered Callback in insertion order. It then goes to
 * AppIxvaFenUtils, and finally the park notification and the NssManager pop notification are
 * refreshed. The receiver is an inner class, so it reads the singleton's callback list directly.
 */
package com.huawei.hicar.common.ui.language;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.park.ParkNotifier;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.client.control.nss.NssManager;

import app.ixvafen.AppIxvaFenUtils;

import app.util3.IntentWrapperUtils;
import app.util3.DraleRiaLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 封装语言变更监听的功能
 *
 */
public class LocaleManagerUtil {
    private static final String TAG = "LocaleManagerUtil";

    private static LocaleManagerUtil instance;

    private LanguageActionReceiver receiver;

    private List<Callback> callbacks;

    private LocaleManagerUtil() {
        // The receiver is created once with the singleton and receives nothing until register() is
        // called.
        receiver = new LanguageActionReceiver();
        callbacks = new ArrayList<>(10);
    }

    public static synchronized LocaleManagerUtil getInstance() {
        if (instance == null) {
            instance = new LocaleManagerUtil();
        }
        return instance;
    }

    /**
     * Runs after the callbacks and AppIxvaFenUtils on every accepted broadcast, rebuilding the
     * park notification and asking NssManager to send its pop notification.
     */
    private void reloadLocaleResources() {
        new ParkNotifier().refreshNotification();
        NssManager.getInstance().maybeSendPopNotification();
    }

    /**
     * 添加回调
     *
     * @param callback 回调对象
     */
    public void addCallback(Callback callback) {
        // contains uses equals, so adding an equal callback again is ignored and it is notified
        // once per broadcast.
        if (callback == null || callbacks.contains(callback)) {
            return;
        }
        callbacks.add(callback);
    }

    public LanguageActionReceiver getReceiver() {
        return receiver;
    }

    /**
     * 移除回调
     *
     * @param callback 回调对象
     */
    public void removeCallback(Callback callback) {
        if (callback == null) {
            return;
        }
        callbacks.remove(callback);
    }

    /**
     * 语言广播处理
     *
     */
    public class LanguageActionReceiver extends BroadcastReceiver {
        private boolean registered;

        private LanguageActionReceiver() {}

        public void register() {
            // The flag makes repeated calls register with the application context only once.
            if (!registered) {
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
                DraleRiaLog.info(TAG, "register");
                CarApplication.getAppContext().registerReceiver(this, intentFilter);
            }
            registered = true;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that IntentWrapperUtils.hasAction rejects reach no callback and trigger
            // no refresh.
            if (!IntentWrapperUtils.hasAction(intent)) {
                DraleRiaLog.warn(TAG, "intent is valid");
                return;
            }
            // Callbacks run before the app-level locale handling and the notification refresh
            // below.
            for (Callback callback : callbacks) {
                callback.onLanguageChange(intent);
            }
            AppIxvaFenUtils.onLocaleChanged(intent);
            reloadLocaleResources();
        }
    }

    public interface Callback {
        void onLanguageChange(Intent localeChange);
    }
}

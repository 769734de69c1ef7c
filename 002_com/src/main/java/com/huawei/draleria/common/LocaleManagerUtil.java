package com.huawei.draleria.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.huawei.draleria.CarApplication;

import java.util.ArrayList;
import java.util.List;

import analytics.AnalyticsReporter;


import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

/**
 * To manage locale update
 * <p>
 */
public class LocaleManagerUtil {
    private LanguageActionReceiver languageReceiver = new LanguageActionReceiver();

    /**
     * Plain list with no locking, so callers share it across threads at their own risk.
     */
    private List<Callback> callbacks = new ArrayList<>(10);
    private static LocaleManagerUtil instance;

    private LocaleManagerUtil() {

    }

    /**
     * Get instance of locale manager util.
     *
     * @return The instance of locale manager util
     */
    public static synchronized LocaleManagerUtil getInstance() {
        if (instance == null) {
            instance = new LocaleManagerUtil();
        }
        return instance;
    }

    /**
     * Add callback of language change.
     *
     * @param callback Information callback for updating processing
     */
    public void addCallback(Callback callback) {
        // Null and duplicate callbacks are ignored.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    /**
     * Remove callback of language change.
     *
     * @param callback Information callback for updating processing
     */
    public void removeCallback(Callback callback) {
        if (callback != null) {
            callbacks.remove(callback);
        }
    }

    public LanguageActionReceiver getLanguageReceiver() {
        return languageReceiver;
    }

    /**
     * Callback interface processing class
     * <p>
     */
    public interface Callback {
        /**
         * Receive locale changed broadcast
         *
         * @param intent Broadcast message
         */
        void onLanguageChange(Intent intent);
    }

    /**
     * Receiver of locale changed broadcasts
     * <p>
     */
    public class LanguageActionReceiver extends BroadcastReceiver {
        private boolean registered;

        /**
         * The only instance is the one held by LocaleManagerUtil.
         */
        private LanguageActionReceiver() {

        }

        /**
         * register the receiver
         */
        public void register() {
            // Repeated calls register the receiver only once.
            if (!registered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_LOCALE_CHANGED);
                DraleRiaLog.info("LocaleManagerUtil", "register");
                CarApplication.getInstance().registerReceiver(this, filter);
            }
            registered = true;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents rejected by IntentWrapperUtils.isValidIntent reach neither the callbacks nor
            // analytics.
            if (!IntentWrapperUtils.isValidIntent(intent)) {
                DraleRiaLog.warn("LocaleManagerUtil", "intent is valid");
                return;
            }

            // Callbacks run before the analytics report.
            for (Callback recv : callbacks) {
                recv.onLanguageChange(intent);
            }
            AnalyticsReporter.handleLocaleChange(intent);
        }
    }
}

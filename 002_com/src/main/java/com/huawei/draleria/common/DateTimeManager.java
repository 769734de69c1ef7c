/*
 * Delivers wall-clock minute updates and time-zone changes to registered callbacks, running only
 * while at least one callback is registered. Adding the first callback starts a Handler tick
 * aligned to the next minute boundary. It also registers a receiver for time broadcasts and a
 * ConfigurationStatusManager callback for locale changes. Removing the last callback, or calling
 * destroy, stops all three. Both the handler tick and the ACTION_TIME_TICK broadcast call
 * dispatchDateTimeChange, so a callback can get more than one onDateTimeChange in the same minute.
 */
package com.huawei.draleria.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;

import java.util.concurrent.CopyOnWriteArrayList;

import app.config.ConfigurationStatusManager;
import app.util3.DraleRiaLog;

/**
 * Make every 1 minute method
 */
public class DateTimeManager implements ConfigurationCallbacks {
    private static DateTimeManager sInstance;
    private boolean mRegistered = false;
    private Handler mHandler;
    private Runnable mTickRunnable;
    /**
     * CopyOnWriteArrayList lets the dispatch loops run while callbacks are added or removed,
     * including from inside a callback.
     */
    private CopyOnWriteArrayList<TimeChangeCallbacks> mCallbacks = new CopyOnWriteArrayList<>();
    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                DraleRiaLog.warn("DateTimeManager", "intent err:the intent is null ");
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                DraleRiaLog.warn("DateTimeManager", "action err:the action is null ");
                return;
            }
            switch (action) {
                case Intent.ACTION_TIME_TICK:
                case Intent.ACTION_TIME_CHANGED:
                case Intent.ACTION_DATE_CHANGED:
                    notifyDateChanged(DateTimeManager.this);
                    break;
                // A time-zone change changes the local wall time as well, so callbacks get
                // onTimeZoneChange first and then a fresh onDateTimeChange.
                case Intent.ACTION_TIMEZONE_CHANGED:
                    notifyTimeZoneChanged(DateTimeManager.this);
                    notifyDateChanged(DateTimeManager.this);
                    break;
                default:
                    break;
            }
        }
    };

    private DateTimeManager() {
    }

    private void stopTicking() {
        if (mHandler != null && mTickRunnable != null) {
            mHandler.removeCallbacks(mTickRunnable);
        }
        unregisterReceiver2();
    }

    /**
     * Get single instance.
     *
     * @return instance.
     */
    public static synchronized DateTimeManager getInstance() {
        if (sInstance == null) {
            sInstance = new DateTimeManager();
        }
        return sInstance;
    }

    /**
     * The Handler is created once, on the first start, and kept after stopping. The no-argument
     * Handler binds to the looper of the calling thread, so the first addCallbacks must run on a
     * thread that has a Looper, and all ticks run on that thread.
     */
    private void startTicking() {
        if (mHandler == null || mTickRunnable == null) {
            mHandler = new Handler();
            mTickRunnable = this::onTick;
        }
        scheduleNextTick();
        registerReceiver2();
    }

    /**
     * Each tick reschedules itself, so ticking continues until stopTicking or removeCallbacks
     * removes the pending runnable.
     */
    private void onTick() {
        dispatchDateTimeChange();
        scheduleNextTick();
    }

    private void registerReceiver2() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        // The flag keeps the receiver and the ConfigurationStatusManager registration to one each.
        if (!mRegistered) {
            CarApplication.getInstance().registerReceiver(mTimeReceiver, intentFilter);
            mRegistered = true;
            ConfigurationStatusManager.getInstance().registerCallback(this);
        }
    }

    /**
     * Destroy single instance.
     */
    public static synchronized void destroy() {
        // After destroy, the next getInstance builds a fresh manager with no callbacks. Existing
        // callbacks are not carried over.
        if (sInstance != null) {
            sInstance.stopTicking();
            sInstance = null;
        }
    }

    /**
     * Removing the pending runnable before posting keeps at most one delayed tick queued, even
     * when startTicking runs again.
     */
    private void scheduleNextTick() {
        long delayMs = millisUntilNextMinute();
        if (delayMs <= 0) {
            // it is time to refresh now
            mHandler.post(mTickRunnable);
        } else {
            mHandler.removeCallbacks(mTickRunnable);
            mHandler.postDelayed(mTickRunnable, delayMs);
        }
    }

    private void unregisterReceiver2() {
        if (mRegistered) {
            // The flag is cleared before unregistering, so a second call does nothing instead of
            // unregistering the receiver twice.
            mRegistered = false;
            CarApplication.getInstance().unregisterReceiver(mTimeReceiver);
            ConfigurationStatusManager.getInstance().unregisterCallback(this);
        }
    }

    private synchronized void dispatchDateTimeChange() {
        long date = System.currentTimeMillis();
        for (TimeChangeCallbacks callback : mCallbacks) {
            callback.onDateTimeChange(date);
        }
    }

    private synchronized void dispatchTimeZoneChange() {
        for (TimeChangeCallbacks callback : mCallbacks) {
            callback.onTimeZoneChange();
        }
    }

    /**
     * Add callbacks of date and time.
     *
     * @param callback TimeChangeCallbacks.
     */
    public void addCallbacks(TimeChangeCallbacks callback) {
        if (callback == null) {
            return;
        }
        // Emptiness is read before the add, so ticking starts only on the change from no callbacks
        // to one.
        boolean callbacksWasEmpty = mCallbacks.isEmpty();
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
        if (callbacksWasEmpty) {
            startTicking();
        }
    }

    /**
     * Remove callbacks of date and time.
     *
     * @param callback TimeChangeCallbacks instance.
     */
    public void removeCallbacks(TimeChangeCallbacks callback) {
        if (callback == null) {
            return;
        }
        mCallbacks.remove(callback);
        // Only the last removal stops the tick and the receiver. The Handler and runnable are kept
        // for a later restart.
        if (mCallbacks.isEmpty()) {
            if (mHandler != null && mTickRunnable != null) {
                mHandler.removeCallbacks(mTickRunnable);
            }
            unregisterReceiver2();
        }
    }

    @Override
    public void onLayoutDirectionChanged(int isRTL) {
        // ignore direction change;
    }

    /**
     * A locale change can alter how time is formatted, so callbacks get both a date-time refresh
     * and a time-zone notification.
     */
    @Override
    public void onLocalChanged() {
        dispatchDateTimeChange();
        dispatchTimeZoneChange();
    }

    /**
     * interface of TimeChangeCallbacks.
     */
    public interface TimeChangeCallbacks {
        /**
         * Notified date or time is changed.
         *
         * @param times Here is the date and time we got.
         */
        void onDateTimeChange(long times);

        /**
         * the time zone has changed.
         */
        void onTimeZoneChange();
    }

    static void notifyDateChanged(DateTimeManager instance) {
        instance.dispatchDateTimeChange();
    }

    static void notifyTimeZoneChanged(DateTimeManager instance) {
        instance.dispatchTimeZoneChange();
    }

    /**
     * The result is the time left until the next whole minute. For example, if the current time
     * modulo 60000 is 15000, the delay is 45000 ms. For a non-negative clock the value lies
     * between 1 and 60000.
     */
    private long millisUntilNextMinute() {
        return 60000L
                - System.currentTimeMillis() % 60000L;
    }
}

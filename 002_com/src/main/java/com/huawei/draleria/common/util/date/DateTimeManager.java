/*
 * Delivers minute-aligned time updates and time-zone changes to registered listeners through one
 * shared instance. The first listener added starts two sources: a Handler runnable that re-posts
 * itself at each minute boundary, and a broadcast receiver for tick, time, date and zone actions.
 * Starting also hooks the manager into configuration callbacks so that locale changes are
 * forwarded. Both sources feed the same notify methods, which iterate the copy-on-write listener
 * list. Removing the last listener, or calling release, cancels the pending runnable and
 * unregisters the receiver and the configuration callback.
 */
package com.huawei.draleria.common.util.date;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;

import app.config.ConfigurationStatusManager;

import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Time manager
 *
 */
public class DateTimeManager implements ConfigurationCallbacks {
    private static final String TAG = "DateTimeManager";
    /**
     * Copy-on-write, so each notify loop iterates a snapshot and a listener that adds or removes
     * itself during a callback does not break the loop.
     */
    private CopyOnWriteArrayList<TimeChangeCallbacks> callbacks;
    /**
     * Created lazily in start and kept after stop, so a later first listener reuses the same
     * handler.
     */
    private Handler handler;
    private Runnable timeTickRunnable;
    private static DateTimeManager sInstance;
    /**
     * Guards the receiver and configuration-callback registration, so repeated starts register
     * only once and stops undo only what was registered.
     */
    private boolean isReceiverRegistered = false;

    private DateTimeManager() {
        callbacks = new CopyOnWriteArrayList<>();
    }

    /**
     * Get instance.
     *
     * @return DateTimeManager
     */
    public synchronized static DateTimeManager getInstance() {
        if (sInstance == null) {
            sInstance = new DateTimeManager();
        }
        return sInstance;
    }

    /**
     * On first use this must run on a thread with a Looper, because the no-argument Handler
     * constructor binds to the calling thread's Looper.
     */
    private void start() {
        // 如果变量为空则初始化
        if (handler == null || timeTickRunnable == null) {
            handler = new Handler();
            timeTickRunnable = () -> onTimeTick();
        }

        // 计算下一个 tick（对齐到下一分钟的开始）
        scheduleNextTick();
        registerTimeReceiver();
    }

    private void stop() {
        if (handler != null && timeTickRunnable != null) {
            handler.removeCallbacks(timeTickRunnable);
        }
        unregisterTimeReceiver();
    }

    /**
     * Notifies first and then re-arms, so each run keeps the chain alive until removeCallbacks
     * cancels it.
     */
    private void onTimeTick() {
        notifyDateTimeChange();
        scheduleNextTick();
    }

    private void scheduleNextTick() {
        // 计算从当前时间到下一分钟开始的毫秒数
        long delay = getMillisUntilNextMinute();
        if (delay <= 0) {
            // 如果计算结果小于等于0，立即执行
            handler.post(timeTickRunnable);
        } else {
            // 清除之前的调度，避免重复
            handler.removeCallbacks(timeTickRunnable);
            // 调度下一次 tick
            handler.postDelayed(timeTickRunnable, delay);
        }
    }

    /**
     * Rounds the current time up to the next whole minute. For now = 125,000 ms, 125,000 / 60,000
     * = 2, so the boundary is 3 × 60,000 = 180,000 and the delay is 55,000. At exactly 120,000 the
     * delay is a full 60,000.
     */
    private long getMillisUntilNextMinute() {
        final long ONE_MINUTE = 60 * 1000;
        long now = System.currentTimeMillis();
        long nextMinute = ((now / ONE_MINUTE) + 1) * ONE_MINUTE;
        return nextMinute - now;
    }

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Checked before the switch, because switching on a null action string would throw.
            if (!IntentWrapperUtils.hasAction(intent)) {
                DraleRiaLog.warn(TAG,"intent err:the intent or action is null ");
                return;
            }
            String action = intent.getAction();
            switch (action) {
                // A zone change shifts local wall-clock time, so listeners get both the zone event
                // and a fresh timestamp.
                case Intent.ACTION_TIMEZONE_CHANGED:
                    notifyTimeZoneChange();
                    notifyDateTimeChange(); // 时区变化也需要更新时间显示
                    break;
                // The three cases below fall through to one date-time notification; any action not
                // listed is ignored.
                case Intent.ACTION_TIME_CHANGED:
                    // 时间改变（手动设置时间）
                case Intent.ACTION_TIME_TICK:
                    // 每分钟时间变化
                case Intent.ACTION_DATE_CHANGED:
                    // 日期变化
                    notifyDateTimeChange();
                    break;
            }
        }
    };

    @Override
    public void onLayoutDirectionChanged(int layoutDirection) {
    }

    /**
     * Resends a timestamp and a zone event so listeners can reformat what they display after a
     * locale change.
     */
    @Override
    public void onLocalChanged() {
        notifyDateTimeChange();
        notifyTimeZoneChange();
    }

    private void registerTimeReceiver() {
        // 注册多个时间相关的广播接收器
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK); // 每分钟时间变化
        filter.addAction(Intent.ACTION_TIME_CHANGED); // 时间改变（手动设置时间）
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED); // 时区变化
        filter.addAction(Intent.ACTION_DATE_CHANGED); // 日期变化
        // The receiver and the configuration callback are registered together, so
        // unregisterTimeReceiver undoes both together.
        if (!isReceiverRegistered) {
            CarApplication.getInstance().registerReceiver(timeReceiver, filter);
            isReceiverRegistered = true;
            ConfigurationStatusManager.getInstance().registerCallback(this);
        }
    }

    private void unregisterTimeReceiver() {
        if (isReceiverRegistered) {
            isReceiverRegistered = false;
            CarApplication.getInstance().unregisterReceiver(timeReceiver);
            ConfigurationStatusManager.getInstance().unregisterCallback(this);
        }
    }

    /**
     * The timestamp is read once before the loop, so every listener in one round gets the same
     * value.
     */
    private synchronized void notifyDateTimeChange() {
        long currentTime = System.currentTimeMillis();
        for (TimeChangeCallbacks callback : callbacks) {
            callback.onDateTimeChange(currentTime);
        }
    }

    private synchronized void notifyTimeZoneChange() {
        for (TimeChangeCallbacks callback : callbacks) {
            callback.onTimeZoneChange();
        }
    }

    /**
     * Register time change callback
     *
     * @param callback {@link TimeChangeCallbacks}
     */
    public void addCallback(TimeChangeCallbacks callback) {
        if (callback != null) {
            // Read before adding, so start runs only when the list goes from empty to non-empty;
            // adding a duplicate to a non-empty list does nothing further.
            boolean isEmpty = callbacks.isEmpty();
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
            if (isEmpty) {
                start();
            }
        }
    }

    /**
     * Unregister time change callback
     *
     * @param callback callback {@link TimeChangeCallbacks}
     */
    public void removeCallback(TimeChangeCallbacks callback) {
        if (callback != null) {
            callbacks.remove(callback);
            // Once the last listener is gone, the pending tick is cancelled and the receiver
            // unregistered, but the handler is kept for reuse.
            if (callbacks.isEmpty()) {
                if (handler != null && timeTickRunnable != null) {
                    handler.removeCallbacks(timeTickRunnable);
                }
                unregisterTimeReceiver();
            }
        }
    }

    /**
     * Interface for receiving time change callbacks
     */
    public interface TimeChangeCallbacks {
        /**
         * Time change callback which is triggered every minute
         *
         * @param dateTime Timestamp long value
         */
        void onDateTimeChange(long dateTime);

        /**
         * Time zone change callback which is triggered when the time zone changes
         */
        void onTimeZoneChange();
    }

    /**
     * Release the instance.
     */
    public synchronized static void release() {
        // Both sources are stopped before the instance is dropped, so the next getInstance returns
        // a fresh manager with no listeners.
        if (sInstance != null) {
            sInstance.stop();
            sInstance = null;
        }
    }
}

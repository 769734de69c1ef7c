/*
 * Keeps ThemeManager's is_dark flag in step with a weather record's day window while automatic
 * mode is on. startEngine registers once for time and timezone broadcasts, sets the flag and
 * notifies at once, then schedules the next check on the background handler. Every timed check
 * reposts one shared Runnable, so at most one delayed refresh is queued, and each wait is capped
 * at one hour. A clock change cancels the pending check and redoes these steps under the engine's
 * lock. stopEngine cancels the check and unregisters the receiver.
 */
package app.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.model2.EventRecord;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.theme.WeatherManager;

/**
 * 天气引擎
 *
 */
public class WeatherEngine extends themeengine.WeatherEngine {
    private EventRecord weatherData;
    /**
     * Lets startEngine and stopEngine register and unregister the receiver at most once each.
     */
    private boolean receiverRegistered;
    private Runnable updateTask;
    private BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
                // Intents without an action, and any action other than a time or timezone change,
                // are ignored.
                if (context == null || !IntentWrapperUtils.hasAction(intent)) {
                    return;
                }
                if (!Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())
                    && !Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
                    return;
                }
                DraleRiaLog.info(":PhoneWeatherEngine ", "action time or timezone had changed");
                // Takes the same lock as refreshAll, so a broadcast and a timed refresh do not
                // interleave.
                synchronized (WeatherEngine.this) {
                    cancelRefresh();
                    loadWeatherData();
                    callUpdateDarkMode(WeatherEngine.this);
                    updateStatus();
                    callScheduleTimeTask(WeatherEngine.this);
                }
            }
        };

    /**
     * Constructor
     */
    public WeatherEngine() {
        // Created once so removeCallbacks can find and replace the pending post.
        updateTask = () -> refreshAll();
    }

    /**
     * Timed refresh on the background handler: it reloads, then schedules again, which keeps the
     * cycle going.
     */
    private synchronized void refreshAll() {
        loadWeatherData();
        scheduleTimeTask();
    }

    private void runScheduledExecutor() {
        DraleRiaLog.info(":PhoneWeatherEngine ", "UI handle.");
        updateDarkModeFromWeather();
    }

    private void scheduleRefresh() {
        long time = getNextCheckDelay();
        // A delay of 5,000,000 ms waits one hour, and 2,000,000 waits thirty minutes. A delay of
        // 600,000 waits exactly that. Zero or less runs a check now on the main thread and retries
        // in one hour.
        if (time > 3600000L) {
            DraleRiaLog.info(":PhoneWeatherEngine ", "wait one hour.");
            postDelayedUpdate(3600000L);
        } else if (time > 1800000L) {
            DraleRiaLog.info(":PhoneWeatherEngine ", "wait thirty minutes.");
            postDelayedUpdate(1800000L);
        } else if (time > 0L) {
            DraleRiaLog.info(":PhoneWeatherEngine ", "wait : " + time);
            postDelayedUpdate(time);
        } else {
            TaskExecutor.getInstance().getMainHandler().post(() -> runScheduledExecutor());
            postDelayedUpdate(3600000L);
        }
    }

    private void updateDarkModeFromWeather() {
        DraleRiaLog.info(":PhoneWeatherEngine ", "begin handle the executor.");
        // The record is fetched for each check, so a new day or a changed clock gets its own times.
        DraleRiaLog.info(":PhoneWeatherEngine ", "get weather");
        weatherData = WeatherManager.getInstance().getWeather();
        // The one-second lead means a check one second before the start already counts as light,
        // and one second before the end already counts as dark.
        long currentTime = System.currentTimeMillis() + 1000L;
        // Times inside [start, end) are light; anything else, including before start, is dark.
        if (currentTime >= weatherData.getStart() && currentTime < weatherData.getEnd()) {
            ThemeManager.getInstance().getFlags().put("is_dark", false);
            DraleRiaLog.info(":PhoneWeatherEngine ", "now is light mode.");
        } else {
            ThemeManager.getInstance().getFlags().put("is_dark", true);
            DraleRiaLog.info(":PhoneWeatherEngine ", "now is dark mode.");
        }
        ThemeManager.getInstance().notifyThemeChanged();
    }

    private void scheduleTimeTask() {
        // Forced modes end the timed cycle; mode 0 and any other value continue it.
        if (ThemeManager.getInstance().getDisplayMode() == 1
                || ThemeManager.getInstance().getDisplayMode() == 2) {
            DraleRiaLog.info(":PhoneWeatherEngine ", "now is dark or light mode, no need start time task.");
        } else {
            scheduleRefresh();
        }
    }

    private void postDelayedUpdate(Long delayTime) {
        // Removing first keeps a single delayed refresh queued.
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(updateTask);
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(updateTask, delayTime);
    }

    @Override
    public void cancelRefresh() {
        if (updateTask == null) {
            return;
        }
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(updateTask);
    }

    @Override
    public boolean startEngine() {
        DraleRiaLog.info(":PhoneWeatherEngine ", "startEngine");
        if (!receiverRegistered) {
            DraleRiaLog.info(":PhoneWeatherEngine ", "register receiver");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            // Registered on the application context, which stopEngine also uses to unregister.
            CarApplication.getAppContext().registerReceiver(timeChangeReceiver, intentFilter);
            receiverRegistered = true;
        }

        fetchWeatherFromConfig();
        // The flag is set and observers notified at once, before the next check is scheduled.
        // Success is always reported.
        updateDarkModeFromWeather();
        updateStatus();
        scheduleTimeTask();
        return true;
    }

    @Override
    public void stopEngine() {
        DraleRiaLog.info(":PhoneWeatherEngine ", "stopEngine");
        cancelRefresh();
        if (receiverRegistered) {
            DraleRiaLog.info(":PhoneWeatherEngine ", "unregister receiver");
            CarApplication.getAppContext().unregisterReceiver(timeChangeReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Static helpers the receiver calls with the enclosing engine.
     */
    static void callUpdateDarkMode(WeatherEngine engine) {
        engine.updateDarkModeFromWeather();
    }
    static void callScheduleTimeTask(WeatherEngine engine) {
        engine.scheduleTimeTask();
    }
}

/*
 * Picks the default light or dark theme from a time window in weather data, and checks it again on
 * a timer and whenever the system time or time zone changes. startEngine registers the time
 * receiver, loads cached weather from ThemeConfigManager, applies the theme through
 * handleExecutor, records the current phase in status and schedules refreshTask. Each refresh
 * reloads weather from WeatherManager and schedules itself again. When getNextCheckDelay detects a
 * phase change it returns 0, which posts runScheduledExecutor to the main handler to apply the
 * theme again. Display modes 1 and 2 force dark and light and stop the scheduling, and the
 * receiver, refreshAll and runScheduledExecutor all lock on the engine instance.
 */
package themeengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.model2.EventRecord;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.theme.WeatherManager;
import com.huawei.draleria.theme.conf.ThemeConfigManager;
import com.huawei.draleria.theme.conf.engine.ThemeEngineClient;
import com.huawei.draleria.theme.logic.excute.AbstractThemeExecutor;
import com.huawei.draleria.theme.logic.excute.ThemeExecutorFactory;

public class WeatherEngine implements ThemeEngineClient {

    private static final int CURRENT_STATUS_BEFORE_START = 0;

    private static final int ONE_HOUR = 60 * 60 * 1000;

    private static final int HALF_HOUR = 30 * 60 * 1000;

    /**
     * Phase values used below: 0 before the window start, 1 inside the window, 2 after its end.
     */
    private int status = CURRENT_STATUS_BEFORE_START;

    private boolean isReceiverRegistered = false;

    private AbstractThemeExecutor weather_theme_engine;

    /**
     * Keeping a single Runnable instance lets removeCallbacks cancel a pending refresh before a
     * new one is posted.
     */
    private Runnable refreshTask = () -> refreshAll();

    private EventRecord weatherData;

    private BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || !IntentWrapperUtils.hasAction(intent)) {
                return;
            }
            if ("android.intent.action.TIME_SET".equals(intent.getAction()) || "android.intent.action.TIMEZONE_CHANGED".equals(intent.getAction())) {
                DraleRiaLog.info(":Theme WeatherEngine ", "action time or timezone changed");
                // Locks the same monitor as refreshAll and runScheduledExecutor, so a time change
                // does not interleave with a scheduled refresh. Weather is reloaded before
                // handleExecutor, and status is updated before scheduling so the new phase is not
                // reported as a change.
                synchronized (WeatherEngine.this) {
                    cancelRefresh();
                    loadWeatherData();
                    handleExecutor();
                    updateStatus();
                    scheduleIfAuto();
                }
            }
        }
    };

    private AbstractThemeExecutor resolveWeatherExecutor() {
        // Falls back to WeatherManager only when no data has been loaded, and the result is cached
        // in weatherData.
        if (weatherData == null) {
            DraleRiaLog.info(":Theme WeatherEngine ", "get weather first");
            weatherData = WeatherManager.getInstance().getWeather();
        }
        long currentTimeMillis = System.currentTimeMillis();
        // The theme is dark outside the half-open window [start, end). For example, with start
        // 06:00 and end 18:00, both 05:59 and 18:00 are dark and 12:00 is light. The is_dark and
        // is_day_mode flags are set as a pair before the executor is built.
        if (currentTimeMillis < weatherData.getStart() || currentTimeMillis >= weatherData.getEnd()) {
            ThemeConfigManager.getInstance().setFlag("is_dark", true);
            ThemeConfigManager.getInstance().setFlag("is_day_mode", false);
            DraleRiaLog.info(":Theme WeatherEngine ", "now is dark mode.");
            return ThemeExecutorFactory.getInstance().createExecutor("Default", "Dark");
        }
        ThemeConfigManager.getInstance().setFlag("is_dark", false);
        ThemeConfigManager.getInstance().setFlag("is_day_mode", true);
        DraleRiaLog.info(":Theme WeatherEngine ", "now is light mode.");
        return ThemeExecutorFactory.getInstance().createExecutor("Default", "Light");
    }

    private void handleExecutor() {
        DraleRiaLog.info(":Theme WeatherEngine ", "begin handle the executor.");
        // Mode 1 forces dark and mode 2 forces light regardless of weather. Any other mode uses
        // the weather window, and it is the only path reported as a weather-triggered switch.
        if (ThemeConfigManager.getInstance().getThemeDisplayMode() == 1) {
            weather_theme_engine = ThemeExecutorFactory.getInstance().createExecutor("Default", "Dark");
            ThemeConfigManager.getInstance().setFlag("is_dark", true);
            ThemeConfigManager.getInstance().setFlag("is_day_mode", false);
        } else if (ThemeConfigManager.getInstance().getThemeDisplayMode() == 2) {
            weather_theme_engine = ThemeExecutorFactory.getInstance().createExecutor("Default", "Light");
            ThemeConfigManager.getInstance().setFlag("is_dark", false);
            ThemeConfigManager.getInstance().setFlag("is_day_mode", true);
        } else {
            weather_theme_engine = resolveWeatherExecutor();
            BdReporter.reportDayNightSwitch(BdReporter.TriggerDayNightEvent.WEATHER_TRIGGER);
        }
        // A new executor is created on each call and run right away.
        weather_theme_engine.doExecute();
    }

    private synchronized void refreshAll() {
        // Only reloads the data and schedules again; the theme is applied again only when
        // scheduleRefresh sees a zero delay.
        loadWeatherData();
        scheduleIfAuto();
    }

    private void scheduleIfAuto() {
        if (ThemeConfigManager.getInstance().getThemeDisplayMode() == 1 || ThemeConfigManager.getInstance().getThemeDisplayMode() == 2) {
            DraleRiaLog.info(":Theme WeatherEngine ", "now is dark or light mode, no need start time task.");
        } else {
            scheduleRefresh();
        }
    }

    /**
     * Caps the wait at one hour or half an hour, so long gaps are checked in steps. For example, a
     * start 45 minutes away gives 2,700,000 ms, which is above 1,800,000, so the task runs in 30
     * minutes, while a start 10 minutes away posts exactly 600,000 ms. A zero delay applies the
     * theme again on the main handler and checks again in an hour. Pending refreshTask posts are
     * removed first, so only one is queued.
     */
    private void scheduleRefresh() {
        long nextCheckDelay = getNextCheckDelay();
        if (nextCheckDelay > 3600000) {
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(refreshTask);
            TaskExecutor.getInstance().getBackgroundHandler().postDelayed(refreshTask, ONE_HOUR);
        } else if (nextCheckDelay > 1800000) {
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(refreshTask);
            TaskExecutor.getInstance().getBackgroundHandler().postDelayed(refreshTask, HALF_HOUR);
        } else if (nextCheckDelay > 0) {
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(refreshTask);
            TaskExecutor.getInstance().getBackgroundHandler().postDelayed(refreshTask, nextCheckDelay);
        } else {
            TaskExecutor.getInstance().getMainHandler().post(() -> runScheduledExecutor());
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(refreshTask);
            TaskExecutor.getInstance().getBackgroundHandler().postDelayed(refreshTask, ONE_HOUR);
        }
    }

    /**
     * Computes the wait until the next phase boundary and moves status forward. Entering the
     * window with status not 1, or passing its end with status still 1, returns 0 once to signal a
     * phase change, and the next call returns the real remaining time. After the end with status
     * already 2 it returns 3,601,000 ms, which scheduleRefresh turns into a one-hour wait. With no
     * data it returns 1,800,000, which takes the positive-delay branch and waits half an hour.
     */
    public long getNextCheckDelay() {
        if (this.weatherData == null) {
            DraleRiaLog.warn(":Theme WeatherEngine ", "get weather info failed.");
            return 1800000;
        }
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis <= this.weatherData.getStart()) {
            this.status = 0;
            return this.weatherData.getStart() - currentTimeMillis;
        } else if (currentTimeMillis > this.weatherData.getStart() && currentTimeMillis <= this.weatherData.getEnd()) {
            if (this.status != 1) {
                this.status = 1;
                DraleRiaLog.info(":Theme WeatherEngine ", "change the status, now is after sunrise.");
                return 0;
            }
            this.status = 1;
            return this.weatherData.getEnd() - currentTimeMillis;
        } else if (this.status == 1) {
            this.status = 2;
            DraleRiaLog.info(":Theme WeatherEngine ", "change the status, now is after sunset.");
            return 0;
        } else {
            this.status = 2;
            return 3601000;
        }
    }

    /**
     * Sets status to the current phase without returning a delay, so a later getNextCheckDelay
     * does not report the phase just applied as a change.
     */
    public void updateStatus() {
        if (this.weatherData == null) {
            DraleRiaLog.info(":Theme WeatherEngine ", "mWeatherData is null.");
            this.weatherData = WeatherManager.getInstance().getWeather();
        }
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis <= this.weatherData.getStart()) {
            this.status = 0;
        } else if (currentTimeMillis > this.weatherData.getStart() && currentTimeMillis <= this.weatherData.getEnd()) {
            this.status = 1;
        } else {
            this.status = 2;
        }
        DraleRiaLog.info(":Theme WeatherEngine ", "last status is : " + this.status);
    }

    public void loadWeatherData() {
        this.weatherData = WeatherManager.getInstance().getWeather();
        // The loaded data is also stored in ThemeConfigManager, where fetchWeatherFromConfig reads
        // it on the next start.
        ThemeConfigManager.getInstance().setWeatherInfo(this.weatherData);
    }

    public void cancelRefresh() {
        if (refreshTask != null) {
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(refreshTask);
        }
    }

    @Override
    public boolean startEngine() {
        // The flag keeps the receiver from being registered twice across repeated starts. The
        // receiver stays registered even when the refresh check below returns false.
        if (!this.isReceiverRegistered) {
            DraleRiaLog.info(":Theme WeatherEngine ", "register receiver");
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.TIME_SET");
            intentFilter.addAction("android.intent.action.TIMEZONE_CHANGED");
            CarApplication.getAppContext().registerReceiver(this.timeChangeReceiver, intentFilter);
            this.isReceiverRegistered = true;
        }
        if (!ThemeConfigManager.getInstance().isNeedRefresh()) {
            DraleRiaLog.info(":Theme WeatherEngine ", "now load task not run, no need start engine.");
            return false;
        }
        fetchWeatherFromConfig();
        handleExecutor();
        // status must be set before scheduleIfAuto. If status were still the initial 0 while
        // inside the window, getNextCheckDelay would return 0 and apply the theme a second time.
        updateStatus();
        scheduleIfAuto();
        return true;
    }

    @Override
    public void stopEngine() {
        cancelRefresh();
        // Unregisters only when registered, since Android throws IllegalArgumentException for a
        // receiver that is not registered.
        if (this.isReceiverRegistered) {
            DraleRiaLog.info(":Theme WeatherEngine ", "unregister receiver");
            CarApplication.getAppContext().unregisterReceiver(this.timeChangeReceiver);
            this.isReceiverRegistered = false;
        }
    }

    private synchronized void runScheduledExecutor() {
        handleExecutor();
    }

    @Override
    public String getEngineName() {
        return "com.huawei.hicar.theme.conf.engine.impl.WeatherEngine";
    }

    public void fetchWeatherFromConfig() {
        weatherData = ThemeConfigManager.getInstance().getWeatherInfo();
    }
}

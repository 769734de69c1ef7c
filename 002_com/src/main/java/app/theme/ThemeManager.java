/*
 * Decides whether the app shows light or dark, using a lazily created singleton built on its
 * parent's flag map and observer map. The stored display mode 0 means automatic, 1 forces dark and
 * 2 forces light. In automatic mode the is_dark flag comes from a weather record's day window.
 * startWeatherEngine posts a background load of that record, which hops to the main thread to
 * refresh the flags, and starts a WeatherEngine that rechecks on a timer and on clock changes.
 * notifyThemeChanged persists the resolved value under "isDark", updates the cache and calls every
 * registered ThemeCallBack.
 */
package app.theme;

import android.content.Context;
import android.content.res.Configuration;

import app.model2.EventRecord;
import splitscreen.AutoSplitScreenModeManager;
import app.theme2.ThemeConfigManager;
import app.theme2.ThemeUtils;
import app.thread.TaskExecutor;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.theme.WeatherManager;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 主题管理类
 *
 */
public class ThemeManager extends ThemeConfigManager {
    private static ThemeManager instance;

    /**
     * Written on the background handler and read on the main thread, hence volatile.
     */
    private volatile EventRecord weatherData;

    private WeatherEngine weatherEngine;

    /**
     * Set from startEngine's result so that a running engine is not started twice.
     */
    private boolean engineStarted = false;

    /**
     * Cached dark result: -1 until isDarkMode or notifyThemeChanged fills it, then 1 for dark and
     * 0 for light.
     */
    private final AtomicInteger darkModeCache = new AtomicInteger(-1);

    /**
     * Cached display mode: -1 until shouldUseDarkMode reads the stored setting or setDisplayMode
     * writes one.
     */
    private final AtomicInteger displayModeCache = new AtomicInteger(-1);

    private ThemeManager() {}

    private void stopWeatherEngine() {
        if (weatherEngine != null) {
            DraleRiaLog.info(":PhoneThemeManager ", "stop engine!");
            weatherEngine.stopEngine();
            engineStarted = false;
        }
    }

    private void refreshThemeData() {
        // Nothing can be refreshed before the background load has produced a record.
        if (weatherData == null) {
            DraleRiaLog.warn(":PhoneThemeManager ", "empty data, not need update.");
            return;
        }
        // is_day_mode and is_dark are always set opposite to each other from the same day check.
        setFlag("is_day_mode", ThemeUtils.isDayByTime(weatherData));
        setFlag("is_dark", !ThemeUtils.isDayByTime(weatherData));
        // Observers are called only when the resolved mode differs from the cached one. For
        // example, cached dark with is_dark now false in automatic mode leads to a notify.
        if (isDarkMode() == shouldUseDarkMode()) {
            return;
        }
        notifyThemeChanged();
    }

    private boolean shouldUseDarkMode() {
        // On a cache miss the stored setting is read, defaulting to 0 (automatic), and written
        // back into the cache.
        int displayMode =
                (displayModeCache.get() != -1)
                        ? displayModeCache.get()
                        : DraleRiaSettings.getInstance()
                                .getInt("phone_theme_display_mode", 0);
        if (displayModeCache.get() == -1) {
            displayModeCache.set(displayMode);
        }

        if (displayMode == 1) {
            return true;
        }
        if (displayMode == 2) {
            return false;
        }

        // Automatic mode, or any unexpected stored value, falls back to the is_dark flag.
        return this.getFlag("is_dark");
    }

    /**
     * 单例
     *
     * @return ThemeManager
     */
    public static synchronized ThemeManager getInstance() {
        if (instance == null) {
            instance = new ThemeManager();
        }
        return instance;
    }

    private void loadWeatherData() {
        // Runs on the background handler. The record is stored in every mode, but only automatic
        // mode goes on to refresh the flags on the main thread.
        weatherData = WeatherManager.getInstance().getWeather();
        if (getDisplayMode() != 0) {
            DraleRiaLog.info(":PhoneThemeManager ", "is not auto mode, return");
            return;
        }
        TaskExecutor.runOnMainThread(() -> onWeatherDataChanged());
    }

    /** 释放主题单例 */
    public static synchronized void releaseInstance() {
        if (instance != null) {
            // Clears flags, caches and the engine before dropping the instance, so the next
            // getInstance starts with both caches at -1.
            instance.resetAll();
            instance = null;
        }
    }

    /** 启动天气引擎，开启时间发生变化监听 */
    public void startWeatherEngine() {
        DraleRiaLog.info(":PhoneThemeManager ", "begin start weather engine.");
        // 获取是否为深浅色的数据，获取到之后再通知
        scheduleWeatherLoad();
        // The engine is created once. An existing engine that is running is left alone, and a
        // stopped one is started again.
        if (weatherEngine == null) {
            DraleRiaLog.info(":PhoneThemeManager ", "engine is null, start new");
            weatherEngine = new WeatherEngine();
        } else if (engineStarted) {
            DraleRiaLog.info(":PhoneThemeManager ", "engine is Started, return");
            return;
        }

        // Keeps startEngine's result so a later call can skip a running engine.
        engineStarted = weatherEngine.startEngine();
    }

    /**
     * 设置模式
     *
     * @param mode 模式
     */
    public void setDisplayMode(int mode) {
        DraleRiaLog.info(":PhoneThemeManager ", "store theme mode is : " + mode);
        // Storing the mode that is already saved returns early, without touching the engine or
        // observers.
        if (DraleRiaSettings.getInstance()
                        .getInt("phone_theme_display_mode", 0)
                == mode) {
            return;
        }
        DraleRiaSettings.getInstance().putInt("phone_theme_display_mode", mode);
        // Updates the cache so shouldUseDarkMode sees the new mode at once.
        displayModeCache.set(mode);
        // Mode 0 resumes automatic tracking, and the engine's first check notifies observers when
        // it starts. Modes 1 and 2 stop tracking and notify at once with the forced value. Any
        // other value is stored but otherwise only logged.
        switch (mode) {
            case 0:
                startWeatherEngine();
                break;
            case 1:
            case 2:
                stopWeatherEngine();
                notifyThemeChanged();
                break;
            default:
                DraleRiaLog.info(":PhoneThemeManager ", "unexpected theme mode, mode is : " + mode);
        }
    }

    /**
     * Only in-memory state and the engine are cleared; the stored display mode and isDark value
     * remain.
     */
    public void resetAll() {
        clearAll();
        weatherData = null;
        darkModeCache.set(-1);
        displayModeCache.set(-1);
        stopWeatherEngine();
        weatherEngine = null;
    }

    /**
     * 创建上下文
     *
     * @return 上下文
     */
    public Context createThemedContext() {
        // Copies the application configuration and replaces only its uiMode, so its other settings
        // carry over.
        Configuration configuration =
                new Configuration(CarApplication.getAppContext().getResources().getConfiguration());
        boolean isDarkMode = isDarkMode();
        DraleRiaLog.info(":PhoneThemeManager ", "isDarkMode: " + isDarkMode);
        configuration.uiMode =
                isDarkMode
                        ? Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL
                        : Configuration.UI_MODE_NIGHT_NO | Configuration.UI_MODE_TYPE_NORMAL;
        return CarApplication.getAppContext().createConfigurationContext(configuration);
    }

    /**
     * 创建对应模式的上下文
     *
     * @param isDarkMode 深色模式
     * @return 上下文
     */
    public Context createContextForMode(boolean isDarkMode) {
        // Builds the context for the requested mode. If the resulting night bits still differ,
        // uiMode is set again on that context's configuration and a second context is derived from
        // it.
        Configuration configuration =
                new Configuration(CarApplication.getAppContext().getResources().getConfiguration());
        configuration.uiMode =
                isDarkMode
                        ? Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL
                        : Configuration.UI_MODE_NIGHT_NO | Configuration.UI_MODE_TYPE_NORMAL;
        Context context = CarApplication.getAppContext().createConfigurationContext(configuration);

        boolean currentIsDark =
                (context.getResources().getConfiguration().uiMode
                                & Configuration.UI_MODE_NIGHT_MASK)
                        == Configuration.UI_MODE_NIGHT_YES;
        if (isDarkMode != currentIsDark) {
            Configuration darkConfiguration = context.getResources().getConfiguration();
            darkConfiguration.uiMode =
                    isDarkMode
                            ? Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL
                            : Configuration.UI_MODE_NIGHT_NO | Configuration.UI_MODE_TYPE_NORMAL;
            DraleRiaLog.info(":PhoneThemeManager ", "configChange ui mode: " + darkConfiguration.uiMode);
            return context.createConfigurationContext(darkConfiguration);
        }

        return context;
    }

    /**
     * 获取样式
     *
     * @return 样式
     */
    public int getDisplayMode() {
        // Reads storage on every call, unlike shouldUseDarkMode, which uses the cache.
        return DraleRiaSettings.getInstance()
                .getInt("phone_theme_display_mode", 0);
    }

    /**
     * 深色模式
     *
     * @return 结果
     */
    public boolean isDarkMode() {
        // On a cache miss the persisted isDark value wins. shouldUseDarkMode is still evaluated as
        // the default argument, so the display-mode cache gets filled too.
        if (darkModeCache.get() == -1) {
            darkModeCache.set(
                    DraleRiaSettings.getInstance().getBoolean("isDark", shouldUseDarkMode()) ? 1 : 0);
        }
        return darkModeCache.get() == 1;
    }

    /** 通知主题变化 */
    public void notifyThemeChanged() {
        boolean isDark = shouldUseDarkMode();
        // Persisting here lets isDarkMode return the same value after resetAll clears the cache.
        DraleRiaSettings.getInstance().putBoolean("isDark", isDark);
        darkModeCache.set(isDark ? 1 : 0);
        Map<String, ThemeCallBack> callbacks = getObserver();
        if (callbacks == null || callbacks.isEmpty()) {
            DraleRiaLog.info(":PhoneThemeManager ", "no activities need to notify.");
            return;
        }

        for (ThemeCallBack callback : callbacks.values()) {
            // Null entries in the observer map are skipped.
            if (callback == null) {
                continue;
            }
            callback.onThemeModeChanged(isDark);
        }
    }

    /**
     * 仅设置主题模式
     */
    public void setThemeModeOnly() {
        boolean isSupportSplit = AutoSplitScreenModeManager.getInstance().isSupportSplit();
        boolean isAutoTheme = getDisplayMode() == 0;
        // Applies only on split-screen capable devices in automatic mode before any record is
        // loaded. It takes the default record and stores the dark result directly, without setting
        // the flags or calling observers.
        if (isSupportSplit && isAutoTheme && weatherData == null) {
            weatherData = WeatherManager.getInstance().getDefaultWeather();
            DraleRiaSettings.getInstance().putBoolean("isDark", !ThemeUtils.isDayByTime(weatherData));
            darkModeCache.set(!ThemeUtils.isDayByTime(weatherData) ? 1 : 0);
            DraleRiaLog.info(":PhoneThemeManager ", "setThemeModeOnly --> dark mode setted");
        }
    }

    /** 获取是否为深浅色的数据，获取到之后再通知 */
    private void scheduleWeatherLoad() {
        // The weather lookup runs on the background handler, not on the caller's thread.
        TaskExecutor.getInstance().getBackgroundHandler().post(() -> loadWeatherData());
    }

    private void onWeatherDataChanged() {
        refreshThemeData();
    }
}

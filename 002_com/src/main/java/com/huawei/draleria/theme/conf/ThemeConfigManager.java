/*
 * A singleton that decides whether the theme is dark or light and tells registered ThemeCallBack
 * objects. The user's display mode (auto, dark or light) is cached in displayMode and loaded from
 * DraleRiaSettings on first read. In auto mode, dark and day flags come from the light sensor when
 * it has an update; otherwise loadWeatherInfo fetches sun times on the background handler and
 * hands back to the main thread to set the flags and notify. startThemeService builds the
 * ThemeStrategyController, whose applyStrategy becomes the action behind notifyThemeChanged. The
 * constructor routes CommonThemeContainer's dark-mode query here, and resetAll clears flags,
 * cache, action and loader.
 */
package com.huawei.draleria.theme.conf;

import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.listener.ThemeCallBack;
import com.huawei.draleria.launcher.wallpaper.WallpaperMgr;
import com.huawei.draleria.theme.ThemeActionInf;
import com.huawei.draleria.theme.WeatherManager;

import app.cardata.CarDataChannelManager;
import theme.controller.ThemeStrategyController;
import app.exception.CarChannelNotFoundException;
import app.model2.EventRecord;
import app.thread.TaskExecutor;
import app.theme2.ThemeUtils;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 主题相关状态数据中心
 *
 */
public class ThemeConfigManager extends app.theme2.ThemeConfigManager {

    private static final String TAG = ":ThemeConfigManager ";

    private static final String THEME_DISPLAY_PREFERENCE = "theme_display_mode";

    private static final String IS_SENSOR_SUPPORT_KEY = "is_sensor_support";

    private static final String IS_DARK_MODE_KEY = "is_dark";

    private static final String IS_DAY_MODE_KEY = "is_day_mode";

    private static final String MODE_DAY = "day";

    private static final String MODE_NIGHT = "night";

    // 尚未读取保存的显示模式
    private static final int MODE_UNSET = -1;

    /**
     * Stored display modes. isDarkMode treats any value other than DARK_MODE and LIGHT_MODE like
     * automatic mode, while isAutoMode is true only for DEFAULT_MODE itself.
     */
    private static final int DEFAULT_MODE = 0;

    private static final int DARK_MODE = 1;

    private static final int LIGHT_MODE = 2;

    private static ThemeConfigManager instance;

    /**
     * Once a refresh has been requested, a later weather result triggers a full theme change
     * instead of only notifying the cached layouts. Only resetAll clears it.
     */
    private boolean needRefresh = false;

    /**
     * Volatile because loadWeatherInfo writes it on the background thread while the main thread
     * reads it.
     */
    private volatile EventRecord weatherInfo;

    /**
     * Caches the stored mode. MODE_UNSET means the next read goes to DraleRiaSettings.
     */
    private final AtomicInteger displayMode = new AtomicInteger(MODE_UNSET);

    private ThemeStrategyController themeLoader;

    /**
     * False while initThemeMode runs, and set to true by notifyThemeInitCompleted on either the
     * sensor path or the weather path.
     */
    private boolean initCompleted = false;

    /**
     * Registering here means CommonThemeContainer.isDarkMode answers from this instance from its
     * first creation on.
     */
    private ThemeConfigManager() {
        super();

        registerThemeInfoCallBack();
    }

    public static synchronized ThemeConfigManager getInstance() {
        if (instance == null) {
            instance = new ThemeConfigManager();
        }
        return instance;
    }

    /**
     * State is reset before the reference is dropped. The next getInstance builds a fresh manager
     * and registers its own callback.
     */
    public static synchronized void releaseInstance() {
        if (instance != null) {
            instance.resetAll();
            instance = null;
        }
    }

    /**
     * 记录是否需要刷新界面
     *
     * @param refresh 主界面是否需要刷新
     */
    public void setNeedRefresh(boolean refresh) {
        needRefresh = refresh;

        // The change is posted to the main handler, so it runs after the current main-thread work.
        // The flag itself stays set.
        if (refresh) {
            TaskExecutor.getInstance().getMainHandler().post(() -> onPendingRefresh());
        }
    }

    /**
     * The sensor result is used only when the sensor has a pending update. Otherwise, and also
     * when the car channel is missing, dayOrNight stays "" and the weather path decides
     * asynchronously.
     */
    private void initThemeMode() {
        initCompleted = false;

        if (!ThemeUtils.isDayNightModeSupported()) {
            setFlag(IS_SENSOR_SUPPORT_KEY, false);
            scheduleWeatherLoad();
            return;
        }

        String dayOrNight = "";
        try {
            if (CarDataChannelManager.getInstance().getLightSensorOper().isAlreadyUpdatedNightMode()) {
                dayOrNight = CarDataChannelManager.getInstance().getLightSensorOper().isNightMode()
                    ? "night"
                    : "day";
                // The update flag is cleared after it is read, so the same sensor update is used
                // only once.
                CarDataChannelManager.getInstance().getLightSensorOper().setIsAlreadyUpdatedNightMode(false);
            }
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "CarChannelNotFoundException");
        }

        DraleRiaLog.info(TAG, "day night mode is : " + dayOrNight);

        // 白天或者黑夜
        setFlag(IS_SENSOR_SUPPORT_KEY, true);
        if (MODE_DAY.equals(dayOrNight)) {
            setFlag(IS_DARK_MODE_KEY, false);
            setFlag(IS_DAY_MODE_KEY, true);
            notifyThemeInitCompleted();
        } else if (MODE_NIGHT.equals(dayOrNight)) {
            setFlag(IS_DARK_MODE_KEY, true);
            setFlag(IS_DAY_MODE_KEY, false);
            notifyThemeInitCompleted();
        } else {
            scheduleWeatherLoad();
        }
    }

    /**
     * getWeather makes a blocking content-provider call, so it is kept off the main thread.
     */
    private void scheduleWeatherLoad() {
        TaskExecutor.getInstance().getBackgroundHandler().post(() -> loadWeatherInfo());
    }

    /**
     * 启动主题服务，初始化主题模式并应用主题策略
     */
    public void startThemeService() {
        DraleRiaLog.info(TAG, "begin load theme service.");

        // This runs before the loader and the theme action exist. On the sensor path,
        // init-completed is therefore signalled before themeAction is set, and notifyThemeChanged
        // does nothing until setThemeAction below.
        initThemeMode();

        themeLoader = new ThemeStrategyController();

        setThemeAction(new ThemeActionInf() {
            @Override
            public void changeTheme() {
                themeLoader.applyStrategy();
            }
        });

        // The strategy is applied once right away, without waiting for weather.
        themeLoader.applyStrategy();
    }

    /**
     * Weather is stored even outside auto mode, so isDarkMode can use it later if the user
     * switches to auto.
     */
    private void loadWeatherInfo() {
        weatherInfo = WeatherManager.getInstance().getWeather();
        if (!isAutoMode()) {
            DraleRiaLog.info(TAG, "is not auto mode");
            TaskExecutor.runOnMainThread(() -> notifyThemeInitCompleted());
            return;
        }

        TaskExecutor.runOnMainThread(() -> onWeatherReady());
    }

    private void onWeatherReady() {
        updateThemeByWeather();
    }

    private void onPendingRefresh() {
        notifyThemeChanged();
    }

    /**
     * Called on the main thread after the weather load. ThemeUtils.isDayByTime decides from the
     * record's times, and the flags are written before observers hear of init completion.
     */
    private void updateThemeByWeather() {
        if (weatherInfo == null) {
            DraleRiaLog.warn(TAG, "empty data, no need update.");
            notifyThemeInitCompleted();
            return;
        }

        boolean isDay = ThemeUtils.isDayByTime(weatherInfo);

        if (isDay) {
            setFlag(IS_DAY_MODE_KEY, true);
            setFlag(IS_DARK_MODE_KEY, false);
            DraleRiaLog.info(TAG, "init light.");
        } else {
            setFlag(IS_DAY_MODE_KEY, false);
            setFlag(IS_DARK_MODE_KEY, true);
            DraleRiaLog.info(TAG, "init dark.");
        }

        notifyThemeInitCompleted();

        // If setNeedRefresh(true) came before this point, the whole theme is reapplied. Otherwise
        // only the cached layouts are told of the new mode.
        if (isNeedRefresh()) {
            DraleRiaLog.info(TAG, "later than engine start, update again.");
            notifyThemeChanged();
        } else {
            notifyLayoutsOfModeChange();
        }
    }

    /**
     * Uses the parent's layout cache and skips null entries. isDarkMode is read again for each
     * callback, but it is answered from the cached mode and flags.
     */
    private void notifyLayoutsOfModeChange() {
        if (getCache() == null || getCache().isEmpty()) {
            DraleRiaLog.warn(TAG, "no layout need to notify.");
            return;
        }

        for (ThemeCallBack callBack : getCache().values()) {
            if (callBack == null) {
                continue;
            }
            callBack.onThemeModeChanged(isDarkMode());
        }

        DraleRiaLog.info(TAG, "notify pre layout.");
    }

    /**
     * The wallpaper reload happens before the observer check, so it runs even when no callback is
     * registered.
     */
    private void notifyThemeInitCompleted() {
        initCompleted = true;
        WallpaperMgr.getInstance().reloadOnThemeChange();
        Map<String, ThemeCallBack> callBackMap = getObserver();
        if (callBackMap == null || callBackMap.isEmpty()) {
            DraleRiaLog.warn(TAG, "no callback need to notify");
            return;
        }

        DraleRiaLog.info(TAG, "theme init completed.");
        for (ThemeCallBack callBack : callBackMap.values()) {
            if (callBack == null) {
                continue;
            }
            callBack.onThemeInitCompleted();
        }
    }

    /**
     * 切换主题的抽象接口
     */
    private ThemeActionInf themeAction;

    public void setThemeAction(ThemeActionInf action) {
        this.themeAction = action;
    }

    /**
     * 设置并保存主题显示模式
     */
    public void setThemeDisplayMode(int mode) {
        // Nothing is saved, notified or reported when the mode equals the cached or stored one.
        // For example, with 0 stored, a call with 1 saves 1, caches it, reapplies the theme and
        // reports DARK_MODE. An unknown value is still saved and applied, and is only logged
        // instead of reported.
        DraleRiaLog.info(TAG, "store theme mode is : " + mode);

        int storeMode = (displayMode.get() != MODE_UNSET)
            ? displayMode.get()
            : DraleRiaSettings.getInstance().getInt(THEME_DISPLAY_PREFERENCE, DEFAULT_MODE);
        if (storeMode != mode) {
            DraleRiaSettings.getInstance().putInt(THEME_DISPLAY_PREFERENCE, mode);

            displayMode.set(mode);
            notifyThemeChanged();

            switch (mode) {
                case DEFAULT_MODE:
                    BdReporter.reportModifyDayNightMode(BdReporter.DayNightMode.AUTOMATIC_MODE);
                    break;
                case DARK_MODE:
                    BdReporter.reportModifyDayNightMode(BdReporter.DayNightMode.DARK_MODE);
                    break;
                case LIGHT_MODE:
                    BdReporter.reportModifyDayNightMode(BdReporter.DayNightMode.LIGHT_MODE);
                    break;
                default:
                    DraleRiaLog.info(TAG, "unexpected theme mode, mode is : " + mode);
                    break;
            }
        }
    }

    public void notifyThemeChanged() {
        // The field is read once, so a concurrent resetAll cannot null it between the check and
        // the call.
        ThemeActionInf action = themeAction;
        if (action == null) {
            return;
        }

        action.changeTheme();
    }

    /**
     * The mode is loaded from settings on first use and cached. DEFAULT_MODE is used when nothing
     * has been saved.
     */
    public int getThemeDisplayMode() {
        if (displayMode.get() != MODE_UNSET) {
            return displayMode.get();
        }

        int mode = DraleRiaSettings.getInstance().getInt(THEME_DISPLAY_PREFERENCE, DEFAULT_MODE);
        displayMode.set(mode);
        return displayMode.get();
    }

    /**
     * An explicit dark or light choice wins. In any other mode the flags from the sensor or
     * weather paths decide, and they are computed here only if no path has set them yet.
     */
    public boolean isDarkMode() {
        int mode;
        if (displayMode.get() != MODE_UNSET) {
            mode = displayMode.get();
        } else {
            mode = DraleRiaSettings.getInstance().getInt(THEME_DISPLAY_PREFERENCE, DEFAULT_MODE);
            displayMode.set(mode);
        }

        if (mode == DARK_MODE) {
            return true;
        }

        if (mode == LIGHT_MODE) {
            return false;
        }

        // Before any flags exist, loaded weather decides, or the default 07:00–18:00 window if
        // none has loaded, and the flags and weatherInfo are kept for later calls.
        if (!getFlags().containsKey(IS_DARK_MODE_KEY)) {
            EventRecord weather = weatherInfo;
            if (weather == null) {
                weather = WeatherManager.getInstance().getDefaultWeather();
                weatherInfo = weather;
            }
            boolean isDay = ThemeUtils.isDayByTime(weather);

            setFlag(IS_DARK_MODE_KEY, !isDay);
            setFlag(IS_DAY_MODE_KEY, isDay);
        }

        return getFlag(IS_DARK_MODE_KEY);
    }

    public void setWeatherInfo(EventRecord weatherInfo) {
        this.weatherInfo = weatherInfo;
    }

    public EventRecord getWeatherInfo() {
        return weatherInfo;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    /**
     * After this, flags, callbacks held by the parent, the cached mode and the loader are all
     * gone, and startThemeService must run again to rebuild the loader and the action.
     */
    public void resetAll() {
        clearAll();

        // The next mode read goes back to DraleRiaSettings.
        displayMode.set(MODE_UNSET);
        themeAction = null;
        needRefresh = false;
        weatherInfo = null;

        ThemeStrategyController loader = themeLoader;
        if (loader == null) {
            return;
        }

        loader.destroyStrategy();
        themeLoader = null;
    }

    private void registerThemeInfoCallBack() {
        // The anonymous callback keeps a reference to this instance, so CommonThemeContainer
        // answers from it until another callback replaces it.
        CommonThemeContainer.getInstance().setThemeInfoCallBack(new CommonThemeContainer.ThemeInfoCallBack() {
            @Override
            public boolean getDarkMode() {
                return isDarkMode();
            }
        });
    }

    /**
     * This goes through getThemeDisplayMode, so the first call also loads and caches the stored
     * mode.
     */
    public boolean isAutoMode() {
        return getThemeDisplayMode() == DEFAULT_MODE;
    }

    public boolean isInitCompleted() {
        return initCompleted;
    }

    /**
     * Adds a callback that hears of theme init and mode changes, keyed by its current name.
     *
     * @param callBack the callback
     * @return false when the callback or its name is missing
     */
    public boolean addThemeCallback(ThemeCallBack callBack) {
        return addRegisterCallBack(callBack);
    }

    /**
     * Removes the callback that stands under the same current name.
     *
     * @param callBack the callback
     * @return false when the callback or its name is missing
     */
    public boolean removeThemeCallback(ThemeCallBack callBack) {
        return removeRegisterCallBack(callBack);
    }
}

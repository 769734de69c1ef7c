/*
 * Keeps one shared weather fetcher that decides when to refresh data and run location. It tracks
 * two consumers: the launcher card visibility in isCardShowing, and the detail activity through
 * the inherited notifyListener. init registers with the dock, network, launcher app state,
 * configuration and page-change sources, and unregisterAll undoes each of these. A Timer runs
 * RefreshTask every five minutes, asking for new weather once data is over thirty minutes old and
 * a consumer is present. Changes in card visibility post locationTask to a background handler
 * after five seconds, replacing any task still pending.
 */
package com.huawei.draleria.externalapps.weather;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.base.systemui.dock.DockCallback;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.draleria.common.util.network.NetWorkManager;
import com.huawei.draleria.launcher.LauncherPageManager;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.draleria.systemui.dock.DockStateManager;

import app.util3.DraleRiaLog;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import proxy.CommonFeatureProxy;

import app.thread.TaskExecutor;

import app.weathercard.WeatherClientCardMgr;

import app.config.ConfigurationStatusManager;

import app.cardsettings.CardSettingsManager;
import com.huawei.hicar.launcher.util.ThirdAppConnectorStore;
import com.huawei.hicar.externalapps.weather.WeatherDataFetch;

public class WeatherPageManager extends WeatherDataFetch
    implements ConfigurationCallbacks, NetWorkManager.NetConnectedCallBack,
    LauncherPageManager.LauncherPageChangeListener, DockCallback {
    private static final String TAG = ":WeatherPageMgr ";

    private static final String WEATHER_PACKAGE_NAME = "com.huawei.draleria.weather";

    /**
     * Five minutes between timer runs.
     */
    private static final long REFRESH_INTERVAL_MS = 300000L;

    /**
     * Data older than thirty minutes is treated as outdated.
     */
    private static final long DATA_EXPIRE_TIME_MS = 1800000L;

    /**
     * Five-second delay before acting on a card visibility change.
     */
    private static final long LOCATION_DELAY_TIME_MS = 5000L;

    /**
     * Read and written only inside the synchronized getInstance and destroyInstance.
     */
    private static WeatherPageManager instance;

    /**
     * Atomic because it is read from the Timer thread and the background handler.
     */
    private AtomicBoolean isCardShowing = new AtomicBoolean(false);

    private Timer refreshTimer;

    private TimerTask refreshTask;

    /**
     * Prevents scheduling the same task twice, which makes Timer.schedule throw
     * IllegalStateException.
     */
    private boolean isTimerRunning = false;

    private WeatherPageManager() {
        
    }

    public static synchronized WeatherPageManager getInstance() {
        if (instance == null) {
            instance = new WeatherPageManager();
        }
        return instance;
    }

    private boolean isWeatherDataOutdated() {
        // Missing data counts as outdated, so the timer requests it.
        if (weatherData == null) {
            DraleRiaLog.warn(TAG, "isMoreThenThirtyMin mWeatherDataBean is empty");
            return true;
        }
        // Example: data refreshed 31 minutes ago gives 1860000 > 1800000, so it is outdated.
        return System.currentTimeMillis() - weatherData.getRefreshTime() > DATA_EXPIRE_TIME_MS;
    }

    /**
     * Undoes every registration made in init, clears both flags and stops the timer.
     */
    private void unregisterAll() {
        super.release();
        DockStateManager.unregisterDockCallback(this);
        NetWorkManager.getInstance().removeCallback(this);
        LauncherAppState.getInstance().removeCallbacks(this);
        ConfigurationStatusManager.getInstance().unregisterCallback(this);
        ThirdAppConnectorStore.removeConnectorsByPackageName(WEATHER_PACKAGE_NAME);
        LauncherPageManager.getInstance().removePageChangeListener(this);
        appLoaded.set(false);
        isCardShowing.set(false);
        cancelTimer();
        WeatherClientCardMgr.releaseInstance();
    }

    public static synchronized void destroyInstance() {
        if (instance != null) {
            // After this, getInstance returns a fresh instance that has not been through init.
            instance.unregisterAll();
            instance = null;
        }
    }

    private void refreshOnStart() {
        // The card is built from local data first, so it appears before any network answer.
        createCardFromLocalData();
        if (CommonFeatureProxy.getInstance().isNetworkAvailable(CarApplication.getAppContext())
            || WeatherClientCardMgr.getInstance().isCardCreated()) {
            requestWeather();
            startTimer();
        } else {
            startTimer();
        }
    }

    @Override
    public void detach() {
        super.detach();
        // Once the page detaches and the card is disabled, nothing keeps the manager alive.
        if (!CardSettingsManager.getInstance().isEnabled(WEATHER_PACKAGE_NAME)) {
            destroyInstance();
        }
    }

    // Periodically refreshes outdated weather data while the card or the detail page is visible
    private class RefreshTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread, and skips when neither the card nor the detail page is
            // showing.
            if (!(isCardShowing.get() || notifyListener != null)) {
                return;
            }
            if (!isWeatherDataOutdated()) {
                return;
            }
            requestWeather();
        }
    }

    public void cancelTimer() {
        if (refreshTimer != null) {
            // A cancelled Timer or TimerTask cannot be scheduled again, so both are dropped and
            // startTimer creates new ones.
            refreshTimer.cancel();
            refreshTimer = null;
        }
        if (refreshTask != null) {
            refreshTask.cancel();
            refreshTask = null;
            DraleRiaLog.info(TAG, "cancelTimer");
        }
        isTimerRunning = false;
    }

    public void init() {
        DraleRiaLog.info(TAG, "init");
        // With the card disabled, nothing is registered and no data is fetched.
        if (!CardSettingsManager.getInstance().isEnabled(WEATHER_PACKAGE_NAME)) {
            DraleRiaLog.warn(TAG, "weather card isn't allow show");
            return;
        }
        initLocation();
        DockStateManager.getInstance().registerDockCallback(this);
        NetWorkManager.getInstance().addCallback(this);
        LauncherAppState instance = LauncherAppState.getInstance();
        if (instance != null) {
            // Until the launcher model has finished loading, only the card is shown;
            // refreshOnStart waits for loadAllAppFinish.
            appLoaded.set(instance.getModel() != null && instance.getModel().isLoadFinished());
            instance.addCallbacks(this);
        }
        ConfigurationStatusManager.getInstance().registerCallback(this);
        LauncherPageManager.getInstance().addPageChangeListener(this);
        if (appLoaded.get()) {
            refreshOnStart();
        } else {
            showOrUpdateCard();
        }
    }

    public void startTimer() {
        if (isTimerRunning) {
            return;
        }
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }
        if (refreshTask == null) {
            refreshTask = new RefreshTask();
        }
        // The first run comes one interval later, not at once.
        refreshTimer.schedule(refreshTask, REFRESH_INTERVAL_MS, REFRESH_INTERVAL_MS);
        DraleRiaLog.info(TAG, "startTimer");
        isTimerRunning = true;
    }

    @Override
    public void loadAllAppFinish() {
        DraleRiaLog.info(TAG, "loadAllAppFinish");
        super.loadAllAppFinish();
        // Marks the card visible once all apps have loaded.
        isCardShowing.set(true);
        if (!WeatherClientCardMgr.getInstance().isCardCreated()) {
            refreshOnStart();
        } else {
            showOrUpdateCard();
        }
    }

    @Override
    public void onLocalChanged() {
        DraleRiaLog.info(TAG, "onLanguageChange");
        // Offline, the card is rebuilt from local data after the locale change.
        if (!CommonFeatureProxy.getInstance().isNetworkAvailable(CarApplication.getAppContext())) {
            createCardFromLocalData();
            return;
        }
        if (WeatherClientCardMgr.getInstance().isCardCreated()) {
            requestWeather();
        }
    }

    @Override
    public void onNetChange(boolean isNetworkAvailable) {
        DraleRiaLog.info(TAG, "network changed,now isConnected = " + isNetworkAvailable);
        // Network changes are ignored when neither the card nor the detail page is showing.
        if (!(isCardShowing.get() || notifyListener != null)) {
            return;
        }
        if (WeatherClientCardMgr.getInstance().isCardCreated()) {
            showOrUpdateCard();
        }
        if (!isNetworkAvailable) {
            return;
        }
        if (!WeatherClientCardMgr.getInstance().isCardCreated()) {
            requestWeather();
            return;
        }
        // With the card created, location restarts with adCode cleared instead of requesting
        // weather at once.
        adCode = null;
        startLocation();
    }

    @Override
    public void onPhoneThemeChanged() {
        DraleRiaLog.info(TAG, "onPhoneThemeChanged");
        if (WeatherClientCardMgr.getInstance().isCardCreated()) {
            showOrUpdateCard();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        
    }

    @Override
    public void onPageSelected(int targetPageIndex) {
        // The card sits on launcher page 0.
        onCardVisibilityChanged(targetPageIndex == 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        
    }

    @Override
    public void onStateChanged(DockState dockState) {
        if (dockState == null) {
            DraleRiaLog.warn(TAG, "onStateChanged dockState is null");
            return;
        }
        // The card counts as visible only in the CAR_HOME dock state on page 0.
        boolean isCardPageShow = dockState == DockState.CAR_HOME
            && LauncherPageManager.getInstance().getCurrentPage() == 0;
        onCardVisibilityChanged(isCardPageShow);
    }

    private void onCardVisibilityChanged(boolean isCardShow) {
        // A no-op when visibility is unchanged or no card exists.
        if (isCardShow == isCardShowing.get() || !WeatherClientCardMgr.getInstance().isCardCreated()) {
            DraleRiaLog.warn(TAG, "card visiable is not change or weather card not create");
            return;
        }
        DraleRiaLog.info(TAG, "isCardPageShow=" + isCardShow);
        isCardShowing.set(isCardShow);
        // Visibility is recorded even offline, but no location task is scheduled.
        if (!CommonFeatureProxy.getInstance().isNetworkAvailable(CarApplication.getAppContext())) {
            DraleRiaLog.warn(TAG, "no network ");
            return;
        }
        // Removing first means rapid changes within five seconds run one task, which reads the
        // latest isCardShowing.
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(locationTask);
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(locationTask, LOCATION_DELAY_TIME_MS);
    }

    // Starts location while the card is shown, stops it once neither the card nor the detail page needs it
    private Runnable locationTask = new Runnable() {
        @Override
        public void run() {
            // Location runs while the card shows and keeps running while the detail page listens;
            // it stops only when neither needs it.
            if (isCardShowing.get()) {
                startLocation();
                return;
            }
            if (notifyListener != null) {
                return;
            }
            stopLocation();
        }
    };
}

/*
 * Application object for the process: it sets up car-side services when the process starts,
 * releases them at termination, and holds static handles that other code reads, such as the
 * instance, a cached context, a night-mode context, the version, the device id and the launcher
 * and navigation bar UIs. attachBaseContext publishes the instance first, so onCreate can
 * initialize configuration and hand service setup to TaskExecutor, stopping early for a restricted
 * user. Later, startServices creates every class in uiClasses, in order, on a car display context,
 * and stopServices destroys them in reverse order. The servicesStarted flag lets each of start and
 * destroy run once per cycle. The launcher and navigation bar references each have their own lock,
 * so the root-view getters never read them halfway through a start or destroy.
 */
package com.huawei.draleria;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.huawei.android.os.BuildEx;
import com.huawei.draleria.base.AppContext;
import com.huawei.draleria.base.CarUi;
import com.huawei.draleria.base.HiAnalyticsReporterManager;
import com.huawei.draleria.client.bean.InvokerName;
import com.huawei.draleria.common.DraleRiaAppConfigsManager;
import com.huawei.draleria.common.app.TopActivityManager;
import com.huawei.hicar.common.app.remotelogdiagnose.RemoteLogDiagnoseManager;
import com.huawei.draleria.common.auth.BaseAppInfo2;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.hicar.common.hag.RecommendCardMgr;
import com.huawei.draleria.deviceai.DeviceAiUi;
import com.huawei.draleria.externalapps.media.plugin.PluginManager;
import com.huawei.draleria.launcher.CarLauncherUi;
import com.huawei.draleria.launcher.app.AppsCustomManager;
import com.huawei.draleria.launcher.app.dynamic.DynamicIconUpdaterManager;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.hicar.launcher.card.cardfwk.CardDataCenter;
import com.huawei.draleria.launcher.util.ThirdAppControllerUtil;
import com.huawei.draleria.mdmp.privacymode.SuperPrivacyModeManager;
import com.huawei.draleria.mobile.modemanage.constant.UserAction;
import com.huawei.draleria.mobile.MobileLifecycleManager;
import com.huawei.draleria.settings.notice.StatementManager;
import com.huawei.draleria.systemui.Dependency;
import com.huawei.draleria.systemui.dock.CarNavigationBar;
import com.huawei.draleria.voicemodule.AlmeDex;

import app.audio.AudioHelper;

import app.bluetooth.ContextAwarenessMgr;

import app.config.ConfigurationStatusManager;

import mode.ModeSwitchContext;

import app.thread.TaskExecutor;

import app.hash.HashCalculator;

import app.lifecycle.ActivityTracker;

import app.location.LocationManager2;

import app.util3.DraleRiaLog;

import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;

import carservice.ParkLocationManager;

import car.power.PowerKitManager;

import app.connect.ActiveReconnectManager;

import app.fentavia.FentaViaHelper;

import app.shortcut.ShortcutUtils;

import draleria.config.DraleRiaUserConfig;

import wifi.CarWifiAdapter;

import app.vallavia.PhoneStateController;

import app.display6.CarDisplayUtils;

import app.devices.DeviceInfoManager;

import mobile.app.MobileAppUtils;

/**
 * Application of current process.
 *
 */
public class CarApplication extends Application {
    private static final String TAG = "CarApplication ";

    /**
     * Set in attachBaseContext, before onCreate runs, and read through the synchronized
     * getInstance; getAppContext dereferences it, so it must be set before that method is first
     * called.
     */
    private static CarApplication instance;

    /**
     * Filled lazily by getAppContext; getAppVersion reads this field directly rather than through
     * that getter.
     */
    private static Context appContext;

    /**
     * Built on the first getNightModeContext call and dropped by resetNightModeContext, so the
     * next call rebuilds it from the configuration current at that time.
     */
    private static Context nightContext;

    // Start timestamp
    private static long startTimestamp;

    private static CarLauncherUi launcherUi;

    private static CarNavigationBar navigationBarUi;

    /**
     * Only stored by setDraleRiaRunningStatus and returned by getDraleRiaRunningStatus; the global
     * setting that onCreate writes is a separate value and does not change this field.
     */
    private static int draleRiaRunningStatus;
    /**
     * An empty string means the version is not resolved yet, so getAppVersion looks it up again on
     * every call until it gets a non-empty name.
     */
    private static String appVersion = "";

    /**
     * Order matters: startUiClasses creates these in this order through their no-argument
     * constructors, and destroyServices walks them in reverse, so Dependency starts first and is
     * destroyed last.
     */
    private final Class<?>[] uiClasses = {Dependency.class, CarNavigationBar.class, CarLauncherUi.class,
            AlmeDex.class, DeviceAiUi.class};
    /**
     * Parallel to uiClasses: slot i holds the started instance of uiClasses[i], or null if that
     * class is not a CarUi, was never loaded, or has been destroyed.
     */
    private final CarUi[] uiInstances = new CarUi[uiClasses.length];
    /**
     * True from the start of a UI load until destroyServices; it keeps a second startServices call
     * from creating duplicate UIs.
     */
    private final AtomicBoolean servicesStarted = new AtomicBoolean(false);
    /**
     * Registered in onCreate, then unregistered and set to null in onTerminate.
     */
    private ActivityLifecycleCallbacks activityCallbacks = new ActivityTracker();

    /**
     * Cache for getPhoneUdid; an empty value means no id has been found yet.
     */
    private static String deviceId = "";

    private static final Object launcherLock = new Object();
    private static final Object navigationBarLock = new Object();

    public static void setDraleRiaRunningStatus(int runningStatus) {
        DraleRiaLog.info(TAG, "setDraleRiaRunningStatus status:" + runningStatus);
        draleRiaRunningStatus = runningStatus;
    }

    private static void notifyThirdAppStatus() {
        ThirdAppControllerUtil.notificationThirdApp(1);
    }

    /**
     * Runs through TaskExecutor from onCreate instead of inline; the reconnect manager is
     * initialized before the app configuration is loaded.
     */
    private static void initServices() {
        ActiveReconnectManager.getInstance().init();
        BaseAppInfo2.getInstance().loadAppConfig();
    }

    /**
     * Synchronized on the class, the same monitor used by getInstance, getAppContext and
     * getPhoneUdid.
     */
    private static synchronized void setInstance(CarApplication application) {
        CarApplication.instance = application;
    }

    @Override
    protected void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so the instance and AppContext are in place
        // before any other lifecycle code runs.
        super.attachBaseContext(base);
        CarApplication.setInstance(this);
        FentaViaHelper.init(CarApplication.instance);
        AppContext.setAppContext(this);
    }

    /**
     * Stop DraleRia services and clear context.
     */
    public void stopServices() {
        // UIs are destroyed before the display cache and AppContext are released, so their destroy
        // calls still see those resources; if nothing was started, destroyServices only schedules
        // the third-party notification.
        destroyServices();
        CarDisplayUtils.resetDisplayCache();
        AppContext.releaseResources();
    }

    /**
     * Handling configuration changes.
     *
     * @param newConfig Configuration object, include modified configs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        DraleRiaLog.info(TAG, "onConfigurationChanged");
        // The context cache is cleared before the null check, so even a null configuration clears
        // it; a null configuration then returns without reaching the status manager or super.
        CarDisplayUtils.clearContextCache();
        if (newConfig == null) {
            DraleRiaLog.warn(TAG, "newConfig is null.");
            return;
        }
        ConfigurationStatusManager.getInstance()
                .onConfigurationChanged(newConfig);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Initialization when the application is started, unless DraleRia may not be initialized.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        RemoteLogDiagnoseManager.getInstance().register();
        DraleRiaLog.info(TAG, "onCreate");
        MobileAppUtils.logAppVersion(InvokerName.CLASS_CARAPPLICATION);
        // 初始化车机系统配置信息
        ConfigurationStatusManager.getInstance().init(this);
        ShortcutUtils.checkVersionAndUpdate(this);
        // For a restricted user, onCreate ends here: no analytics, plugin copy, service init or
        // lifecycle callbacks are set up.
        if (DraleRiaUserConfig.isRestrictedForCurrentUser()) {
            DraleRiaLog.warn(TAG, "no allow draleria init");
            return;
        }
        CarApplication.setInstance(this);
        // Analytics is enabled only once the user has accepted a statement, and it is initialized
        // with the id from getPhoneUdid, which may fall back to a hashed serial.
        if (StatementManager.getInstance().hasAnyAgreement()) {
            HiAnalyticsReporterManager.getInstance().setUserAgreed(true);
            HiAnalyticsReporterManager.getInstance().init(getPhoneUdid());
        }
        PluginManager.getInstance().copyPluginApksAsync();
        TaskExecutor.getInstance().execute(CarApplication::initServices);
        CarWifiAdapter.getInstance().handleAutoConnect(DeviceInfoManager.getInstance().hasAutoConnectDevice());
        // Writes 0 to a global setting, which other processes can read through the content
        // resolver.
        Settings.Global.putInt(getAppContext().getContentResolver(), "draleria_running_status", 0);
        AudioHelper.setMediaControllerSupport(false);
        // Both callbacks registered here are unregistered again in onTerminate.
        registerActivityLifecycleCallbacks(activityCallbacks);
        registerActivityLifecycleCallbacks(MobileLifecycleManager.getInstance());
    }

    @Override
    public void onTerminate() {
        // Releases the singletons the process set up; activityCallbacks is set to null after it is
        // unregistered so the tracker is no longer referenced.
        super.onTerminate();
        DraleRiaLog.info(TAG, "onTerminate");
        DynamicIconUpdaterManager.release();
        PowerKitManager.getInstance().destroy();
        CardDataCenter.releaseInstance();
        TopActivityManager.release();
        unregisterActivityLifecycleCallbacks(activityCallbacks);
        activityCallbacks = null;
        unregisterActivityLifecycleCallbacks(MobileLifecycleManager.getInstance());
        ThirdAppAuthMgr.getInstance().resetAuth();
        ModeSwitchContext.getInstance().acceptAction(UserAction.STOP_PHONE_APP);
        AppsCustomManager.releaseInstance();
        ContextAwarenessMgr.getInstance().release();
        LauncherAppState.getInstance().unregisterAppsCallback();
        RecommendCardMgr.release();
        DraleRiaAppConfigsManager.releaseInstance();
        LocationManager2.releaseInstance();
        ParkLocationManager.destroyInstance();
        HiAnalyticsReporterManager.destroyInstance();
        CarWifiAdapter.destroy();
        DeviceInfoManager.release();
        PhoneStateController.release();
        RemoteLogDiagnoseManager.destroyInstance();
        ActiveReconnectManager.destroyInstance();
    }

    public static synchronized Application getInstance() {
        return instance;
    }

    public static synchronized Context getAppContext() {
        if (appContext == null) {
            // Requires instance to be set, which attachBaseContext does; after the first call the
            // cached context is returned.
            appContext = instance.getApplicationContext();
        }
        return appContext;
    }

    /**
     * 获取当前导航栏根View
     *
     * @return 导航栏根View，可能为空
     */
    public static Optional<View> getNavigationBarRootView() {
        // Holding navigationBarLock keeps clearNavigationBarUi from nulling the field between the
        // check and its use.
        synchronized (navigationBarLock) {
            if (navigationBarUi == null) {
                DraleRiaLog.info(TAG, "getNavigationBarRootView sCarNavigationBar is null");
                return Optional.empty();
            }
            // The bar itself may still return no view, hence ofNullable rather than of.
            return Optional.ofNullable(navigationBarUi.getNavBarView());
        }
    }

    /**
     * 获取当前桌面根View
     *
     * @return 桌面根View，可能为空
     */
    public static Optional<View> getLauncherRootView() {
        synchronized (launcherLock) {
            if (launcherUi == null) {
                return Optional.empty();
            }
            // The launcher UI supplies its own Optional, which may be empty.
            return launcherUi.getRootView();
        }
    }

    /**
     * Get the application context with night ui mode, created once and then cached.
     *
     * @return Context
     */
    public static synchronized Context getNightModeContext() {
        if (nightContext == null) {
            Configuration config = new Configuration(getAppContext().getResources().getConfiguration());
            // Clears only the night bits and sets night to yes; for example, uiMode 0x11 (normal
            // type, night no) becomes 0x11 & ~0x30 = 0x01, then 0x01 | 0x20 = 0x21.
            config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | Configuration.UI_MODE_NIGHT_YES;
            nightContext = getAppContext().createConfigurationContext(config);
        }

        return nightContext;

    }

    /**
     * Reset Night mode context.
     */
    public static synchronized void resetNightModeContext() {
        // Call after a theme or configuration change so the next getNightModeContext call builds a
        // fresh context.
        nightContext = null;
    }

    /**
     * 获取车机应用版本号
     *
     * @return 应用版本号
     */
    public static synchronized String getAppVersion() {
        // If the PackageManager is null or the name is not found, appVersion stays empty and the
        // method returns ""; the next call tries again.
        if (TextUtils.isEmpty(appVersion)) {
            PackageManager manager = appContext.getPackageManager();
            if (manager == null) {
                return appVersion;
            }
            try {
                PackageInfo info = manager.getPackageInfo(
                        appContext.getPackageName(), 0);
                appVersion = info.versionName;
            } catch (PackageManager.NameNotFoundException exception) {
                DraleRiaLog.error(TAG, "get app version name fail");
            }
        }
        return appVersion;
    }

    /**
     * Start up DraleRia services.
     *
     * @param isStartFromService startFromService
     */
    public void startServices(boolean isStartFromService) {
        // Public entry point; any caller can ask for a start, and the checks in startUiClasses
        // decide whether it goes ahead.
        startUiClasses(uiClasses, isStartFromService);

    }

    private void startUiClasses(Class<?>[] loadingClass, boolean isStartFromService) {
        Optional<Context> displayContext = getDisplayContext(isStartFromService);
        // Without a display context, nothing starts and servicesStarted is left unchanged, so a
        // later call can try again.
        if (!displayContext.isPresent()) {
            DraleRiaLog.warn(TAG, " it is started from service, but display is null");
            return;
        }
        if (servicesStarted.get()) {
            DraleRiaLog.warnLazy(CarApplication::getServicesStartedMessage);
            return;
        }

        // The flag is set before the loop, so if a class fails partway through, destroyServices
        // still tears down the UIs that did load.
        servicesStarted.set(true);
        // index advances only after a class is created without error, even if it is not a CarUi;
        // if the third class fails, slots 0 and 1 are filled, the loop breaks, and the other slots
        // stay null.
        int index = 0;
        for (Class<?> clazz : loadingClass) {
            DraleRiaLog.infoLazy(() -> CarApplication.getLoadingMessage(clazz));
            Object ui = clazz;
            try {
                ui = clazz.newInstance();
                if (ui instanceof CarUi) {
                    uiInstances[index] = (CarUi) ui;
                    // The context is set before start, and recordUi runs only after start returns,
                    // so the root-view getters never see a UI that has not started.
                    uiInstances[index].setContext(this);
                    DraleRiaLog.info(TAG, "running: " + uiInstances[index]);
                    uiInstances[index].start();
                    recordUi(uiInstances[index]);
                }
                index++;
            } catch (IllegalAccessException exception) {
                DraleRiaLog.error(TAG, "error IllegalAccess loading: " + ui);
                break;
            } catch (InstantiationException ee) {
                DraleRiaLog.error(TAG, "error Instantiation loading: " + ui);
                break;
            }
        }
    }

    private void clearNavigationBarUi() {
        synchronized (navigationBarLock) {
            navigationBarUi = null;
        }
    }

    private void clearLauncherUi() {
        synchronized (launcherLock) {
            launcherUi = null;
        }
    }

    /**
     * Keep the launcher and navigation bar ui for the root view getters.
     *
     * @param ui ui.
     */
    private void recordUi(CarUi ui) {
        // Only the launcher and the navigation bar are published to static fields; the other UIs
        // are reachable only through uiInstances.
        if (ui instanceof CarLauncherUi) {
            synchronized (launcherLock) {
                launcherUi = (CarLauncherUi) ui;
            }
        } else if (ui instanceof CarNavigationBar) {
            synchronized (navigationBarLock) {
                navigationBarUi = (CarNavigationBar) ui;
            }
            // Runs only after the navigation bar reference has been stored, telling the privacy
            // mode manager that the navigation bar is no longer loading.
            SuperPrivacyModeManager.setLoadingCarNavigation(false);
        }
    }

    private void destroyServices() {
        // If services never started, only the third-party notification is scheduled on
        // TaskExecutor, and nothing is destroyed.
        if (!servicesStarted.get()) {
            DraleRiaLog.warn(TAG, "destroyServices return");
            TaskExecutor.getInstance().execute(CarApplication::notifyThirdAppStatus);
            return;
        }
        DraleRiaLog.info(TAG, "destroyServices begin ");
        servicesStarted.set(false);
        // Reverse order: for example, DeviceAiUi is destroyed first and Dependency last, the
        // opposite of the start order.
        for (int index = uiInstances.length - 1; index >= 0; index--) {
            CarUi ui = uiInstances[index];
            DraleRiaLog.info(TAG, "destroyServices: " + ui);
            if (ui != null) {
                ui.destroy();
                // The context is removed and the slot emptied so the array no longer holds the
                // destroyed UI or the Application.
                ui.setContext(null);
                uiInstances[index] = null;
            }
        }
        // The static references are cleared only after every UI is destroyed; from then on both
        // root-view getters return empty.
        clearLauncherUi();
        clearNavigationBarUi();
        DraleRiaLog.info(TAG, "destroyServices end ");
    }

    private Optional<Context> getDisplayContext(boolean isStartFromService) {
        // The car display context is the only source; when it is absent this method just logs and
        // returns the empty Optional.
        Optional<Context> context = CarDisplayUtils.getCarDisplayContext();
        if (!context.isPresent()) {
            DraleRiaLog.info(TAG, "context is null.,isFromService:" + isStartFromService);
        }
        return context;
    }

    /**
     * Passed to the lazy log calls as a method reference instead of being built inline.
     */
    private static String getServicesStartedMessage() {
        return "CarApplication  startServicesIfNeeded return";
    }

    private static String getLoadingMessage(Class<?> clazz) {
        return "CarApplication loading: " + clazz;
    }

    public static void setStartTimestamp(long startTime) {
        startTimestamp = startTime;
    }

    public static long getStartTimestamp() {
        return startTimestamp;
    }

    /**
     * The UDID is used first, and the hashed serial is the fallback. If both are empty, nothing is
     * cached and the lookup repeats on the next call. Named apart from Context#getDeviceId, which
     * a static method may not hide.
     */
    public static String getPhoneUdid() {
        synchronized (CarApplication.class) {
            // The whole lookup holds the class monitor, so concurrent callers never both run the
            // UDID or serial lookup.
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = BuildEx.getUDID();
            }
            if (TextUtils.isEmpty(deviceId)) {
                try {
                    // A SecurityException leaves deviceId empty, so this call returns "" and the
                    // next call repeats the lookup.
                    deviceId = HashCalculator.getInstance().hashText(Build.getSerial());
                } catch (SecurityException e) {
                    DraleRiaLog.error(TAG, "get serial failed");
                }
            }
            return deviceId;
        }
    }

    public static int getDraleRiaRunningStatus() {
        return draleRiaRunningStatus;
    }

    /**
     * Returns the field without taking launcherLock; it is null before the launcher UI starts and
     * after destroyServices.
     */
    public static CarLauncherUi getLauncherUi() {
        return launcherUi;
    }
}

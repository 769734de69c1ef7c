/*
 * Hosts the phone-side driving screen. On creation it starts the drive services and registers with
 * the mode-switch center, the launcher-apps callback, a local broadcast receiver and a system
 * activity life-state notifier. It then builds a SplitWindowMainView with its
 * SplitWindowMainPresenter and sends INIT to the DriveModeContext state machine; onDestroy undoes
 * these registrations and releases the singletons. Lifecycle and configuration events become
 * DriveAction values for DriveModeContext and window-mode and split-ratio updates on
 * AutoSplitScreenModeManager. The static notifier keeps a static list of the three most recently
 * resumed components for DialogCheckUtil, and once the driving scene stop callback fires,
 * configuration changes are ignored and the task is finished.
 */
package com.huawei.draleria.mobile.split;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.UserHandle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.IHwActivityNotifierEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.R;
import com.huawei.draleria.base.CarSessionManager;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.base.listener.IModeSwitchCallbacks;
import com.huawei.draleria.base.listener.IModeSwitchListener;
import com.huawei.draleria.client.bean.InvokerName;
import com.huawei.draleria.common.DraleRiaAppConfigsManager;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.draleria.common.report.helper.DrivingModeReportHelper;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.draleria.launcher.app.LauncherAppsCompat;
import com.huawei.draleria.mobile.BaseMobileActivity;
import com.huawei.draleria.mobile.ExclusiveActivity;
import com.huawei.draleria.mobile.modemanage.constant.UserAction;
import com.huawei.draleria.mobile.notification.DrivingSceneNotifManager;
import com.huawei.draleria.mobile.notification.DrivingSceneStatusBarManager;
import com.huawei.draleria.mobile.split.broadcast.SplitActivityReceiver;
import com.huawei.draleria.mobile.split.cardview.CardPresenter;
import com.huawei.draleria.mobile.split.constant.DriveConstant;
import com.huawei.draleria.mobile.split.icon.PhoneWhiteConfigManager;
import com.huawei.hicar.mobile.split.mask.MaskViewManager;

import app.bluetooth.ContextAwarenessMgr;
import app.vallavia.PhoneStateController;
import carservice.CruiseHelper;
import carservice.DownloadAppManager;
import app.config.ConfigurationStatusManager;
import app.display3.DensityUtils;
import app.display4.FoldScreenUtils;
import app.display4.ScreenUtils;
import drivemode2.DriveModeContext;
import drivemode.StringPair;
import app.briveno.ongoing.OnGoingFloatViewManager;
import app.font.FontScaleUtils;
import app.form.park.HmCardManager;
import id.DialogCheckUtil;
import id.SplitStartHelper;
import mediacontrol.MediaControlCentre;
import app.mobile.MobileCommonManager;
import mobile.MobileSceneHelper;
import mobile.app.MobileAppUtils;
import mode.ModeSwitchContext;
import mode.ModeSwitchEventCenter;
import app.remind.BluetoothRemindCache;
import splitscreen.AutoSplitScreenModeManager;
import app.theme.ThemeManager;
import app.thread.TaskExecutor;
import app.util3.BundleUtils2;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;

import java.util.LinkedList;
import java.util.Locale;
import com.huawei.hicar.common.CommonUtil;

/**
 * 在车机后代表手机Dock所在主页面
 *
 */
public class SplitWindowActivity extends BaseMobileActivity
        implements IModeSwitchListener, LauncherAppsCompat.OnAppsChangedCallbackCompat, ConfigurationCallbacks {
    private static final String TAG = "SplitWindowActivity ";

    // 最近打开的app组件信息
    private static final LinkedList<StringPair> recentComponents = new LinkedList<>();

    // 用于记录最近使用过的三个应用信息
    private static final int MAX_SIZE_RECENT_COMPONENT = 3;

    /**
     * Runs for each activity life-state event once it is registered in onCreate. Only onResume
     * events are acted on, and nothing happens while car mode is active or when the extras lack a
     * ComponentName or a state. The resumed component is always pushed to recentComponents first,
     * so DialogCheckUtil sees it at the head. If another package matching SplitStartHelper's
     * recent package resumed, the mask hide is posted and its class is stored as the recent
     * activity. Otherwise dialog handling runs only for split activities or the permission grant
     * dialog.
     */
    private static final IHwActivityNotifierEx lifeStateNotifier = new IHwActivityNotifierEx() {
        @Override
        public void call(Bundle extras) {
            if (MobileCommonManager.isCarModeActive()) {
                return;
            }
            if (BundleUtils2.isEmpty(extras)) {
                DraleRiaLog.warn(TAG, "call: extras is empty");
                return;
            }

            Parcelable comp = BundleUtils2.getParcelable(extras, "comp").orElse(null);
            if (!(comp instanceof ComponentName)) {
                return;
            }
            String state = BundleUtils2.getString(extras, "state");
            if (state == null) {
                return;
            }
            String curPackage = ((ComponentName) comp).getPackageName();

            DraleRiaLog.info(TAG, "NOTIFIER_FOR_LIFE_STATE state:" + state + " comp: " + comp + " packageName: "
                    + curPackage + " mSplitStartHelper.getRecentPackage(): "
                    + SplitStartHelper.getInstance().getRecentPackage());

            if (TextUtils.equals(state, "onResume")) {
                final String className = ((ComponentName) comp).getClassName();
                pushRecentComponent(className, curPackage);
                if (!curPackage.equals("com.huawei.draleria")
                        && curPackage.equals(SplitStartHelper.getInstance().getRecentPackage())) {
                    // 将mask动画的隐藏延后150ms
                    TaskExecutor.getInstance().getMainHandler().postDelayed(() -> hideMaskView(), 150);
                    // The in-call UI and the home launcher still trigger the mask hide and dialog
                    // handling but never replace the stored recent activity class.
                    if (!curPackage.equals("com.android.incallui")
                            && !curPackage.equals("com.huawei.android.launcher")) {
                        SplitStartHelper.getInstance().setRecentPackageActivity(className);
                    }
                    DialogCheckUtil.handleDialogTasks(recentComponents, false);
                } else {
                    boolean isSplitActivity = DialogCheckUtil.isSplitActivity(className, curPackage);
                    if (isSplitActivity || isGrantPermissionActivity(className, curPackage)) {
                        DialogCheckUtil.handleDialogTasks(recentComponents, isSplitActivity);
                    }
                }
            }
        }

        // Static so the posted lambda inside the static notifier can call it; the hide decision
        // itself is left to MaskViewManager.checkHideTime.
        private static void hideMaskView() {
            MaskViewManager.getInstance().checkHideTime();
        }
    };

    /**
     * Locale tag and layout direction are recorded in onCreate; handleLanguageChange compares each
     * new configuration against them and refreshes only when one differs.
     */
    private String languageTag;

    private SplitActivityReceiver activityReceiver;

    /**
     * Shared singleton holding this task's id, window mode and split ratio. It is written in
     * updateTaskState, onConfigurationChanged, onResume and onStop, and released in onDestroy.
     */
    private final AutoSplitScreenModeManager splitScreenHelper = AutoSplitScreenModeManager.getInstance();

    private int layoutDirection;

    private SplitWindowMainView mainView;

    private SplitWindowMainPresenter mainPresenter;

    /**
     * Same SplitStartHelper singleton the static notifier uses; it supplies recent and map
     * packages and package types for dock updates, and is reset in onDestroy.
     */
    private final SplitStartHelper appStateManager = SplitStartHelper.getInstance();

    private CruiseHelper dockController = new CruiseHelper();

    // 屏幕当前状态是否可见
    private boolean isResumed = false;

    // 是否已收到驾驶场景停止的通知
    private boolean isDrivingSceneStopped = false;

    /**
     * Half-folded state last seen by checkFoldStateChanged, set in initView. It is kept apart from
     * isFoldAbleScreen so each fold check detects the same transition on its own.
     */
    private boolean wasInMultiWindow = false;

    /**
     * Handed out through getModeSwitchCallbacks; isResumed gates the two car callbacks.
     */
    private final IModeSwitchCallbacks modeSwitchCallbacks = new IModeSwitchCallbacks() {
        @Override
        public void onPhoneDrivingSceneStop() {
            // Set first so onConfigurationChanged ignores every change that arrives while the task
            // is being finished.
            isDrivingSceneStopped = true;
            DraleRiaLog.info(TAG, "onPhoneDrivingSceneStop, jump to launcher and finish self");
            Lifecycle.State lifecycleState = getLifecycle().getCurrentState();
            // The home launcher is started only while the activity is at least started and in
            // multi-window mode; in every case the task is finished and removed.
            if (lifecycleState == Lifecycle.State.STARTED || lifecycleState == Lifecycle.State.RESUMED) {
                if (isInMultiWindowMode()) {
                    MobileCommonManager.launchUniHomeLauncher(CarApplication.getAppContext());
                }
            }
            finishAndRemoveTask();
        }

        @Override
        public void onSwitchToCar() {
            DraleRiaLog.info(TAG, "onSwitchToCar");
            // Sends CONNECTED_TO_CAR only while resumed; onResume sends the same action itself
            // when car mode is already active.
            if (isResumed) {
                DriveModeContext.getInstance().handleAction(DriveConstant.DriveAction.CONNECTED_TO_CAR);
            }
        }

        @Override
        public void onCarConnected() {
            DraleRiaLog.info(TAG, "onCarConnected");
            if (isResumed) {
                DriveModeContext.getInstance().handleAction(DriveConstant.DriveAction.CONNECTED_TO_CAR);
            }
        }
    };

    /**
     * Half-folded state seen by checkFoldAbleScreen, captured at construction. A mismatch on a
     * configuration change sends SCREEN_HEIGHT_CHANGE and asks the presenter to relayout.
     */
    private boolean isFoldAbleScreen = FoldScreenUtils.isHalfFoldedMode();

    /**
     * Navigation bar height baseline taken in onCreate; checkNavigationBarHeight sends
     * SCREEN_HEIGHT_CHANGE only when the height differs from it.
     */
    private int navigationBarHeight;

    private void checkFoldAbleScreen() {
        if (isFoldAbleScreen != FoldScreenUtils.isHalfFoldedMode()) {
            DraleRiaLog.info(TAG, "updateFoldAbleScreenState");
            isFoldAbleScreen = FoldScreenUtils.isHalfFoldedMode();
            // The state machine hears about the height change before the presenter relayouts the
            // dock, and the presenter is skipped while it is null.
            DriveModeContext.getInstance().handleAction(DriveConstant.DriveAction.SCREEN_HEIGHT_CHANGE);
            if (mainPresenter != null) {
                mainPresenter.updateFoldAbleScreenState();
            }
        }
    }

    /**
     * Keeps at most MAX_SIZE_RECENT_COMPONENT entries, newest first, and reuses the evicted tail
     * object instead of allocating. Example: with [A, B, C] and D resumed, C is removed, its pair
     * is overwritten with D, and the list becomes [D, A, B]. With fewer than three entries a new
     * StringPair is added at the head.
     */
    private static void pushRecentComponent(String className, String packageName) {
        StringPair componentInfo = null;
        if (recentComponents.size() >= MAX_SIZE_RECENT_COMPONENT) {
            componentInfo = recentComponents.removeLast();
            componentInfo.setPair(className, packageName);
        }
        recentComponents.addFirst(componentInfo == null ? new StringPair(className, packageName) : componentInfo);
    }

    /**
     * Logs the map and common packages, then delegates to SplitStartHelper.launchDefaultApps;
     * called from onDestroy.
     */
    private void finishHighPowerApp() {
        DraleRiaLog.info(TAG, "finishHighPowerApp mapApp:" + appStateManager.getMapPackage() + " || commonApp:"
                + appStateManager.getCommonPackage());
        appStateManager.launchDefaultApps();
    }

    /**
     * 记录UI方向与语言
     */
    private void updateLocaleDirection() {
        // Reads the application context's configuration. When no locale is found both fields stay
        // at their defaults, so the first configuration change that has a locale counts as a
        // language change.
        Locale curLocale = DensityUtils.getLocale(CarApplication.getAppContext().getResources().getConfiguration())
                .orElse(null);
        if (curLocale == null) {
            return;
        }

        layoutDirection = TextUtils.getLayoutDirectionFromLocale(curLocale);
        languageTag = curLocale.toLanguageTag();
    }

    /**
     * The task state is stored before the view is built, and the view is created before the
     * presenter, whose constructor takes the bottom dock view from it. INIT is sent only after the
     * presenter has registered for events.
     */
    private void initView() {
        setContentView(R.layout.activity_split_window_main);
        // 设置布局全屏显示
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        updateTaskState();
        mainView = new SplitWindowMainView(this);
        mainPresenter = new SplitWindowMainPresenter(mainView);
        mainView.onCreate();
        mainPresenter.register();
        initDriveState();
        ConfigurationStatusManager.getInstance().registerCallback(this);
        // Baseline for checkFoldStateChanged, so the first configuration change compares against
        // the state at view creation.
        wasInMultiWindow = FoldScreenUtils.isHalfFoldedMode();
    }

    /**
     * Stores this task id and the current window mode in the shared helper before the split ratio
     * is recalculated. Runs from initView, onNewIntent and onResume.
     */
    private void updateTaskState() {
        splitScreenHelper.setSplitTaskId(getTaskId());
        int windowMode = splitScreenHelper.getActivityWindowMode(this);
        splitScreenHelper.setWindowMode(windowMode);
        splitScreenHelper.calculateSplitRatio();
    }

    /**
     * Returns true once per transition of the half-folded state and records the new value.
     * Example: with a baseline of false, a device that becomes half-folded returns true and the
     * field becomes true; the next call with no change returns false.
     */
    private boolean checkFoldStateChanged() {
        boolean curIsFoldAbleScreen = FoldScreenUtils.isHalfFoldedMode();
        if (wasInMultiWindow == curIsFoldAbleScreen) {
            return false;
        }
        wasInMultiWindow = curIsFoldAbleScreen;
        return true;
    }

    /**
     * 判断是否是系统模块拉起的权限拦截弹窗
     *
     * @param className 类名
     * @param curPackage 系统模块包名
     * @return 是否是
     */
    private static boolean isGrantPermissionActivity(String className, String curPackage) {
        return "com.android.permissioncontroller".equals(curPackage) && className.endsWith(
                "GrantPermissionsActivity");
    }

    /**
     * Submitted to TaskExecutor from onCreate rather than called inline. It loads the dock white
     * list, third-party auth and app configs, starts the weather engine only when the theme
     * display mode is 0, and starts the Bluetooth reminder and context-awareness managers.
     */
    private static void initDriveServices() {
        PhoneWhiteConfigManager.getInstance().loadAppConfig();
        ThirdAppAuthMgr.getInstance().loadAuthConfig();
        DraleRiaAppConfigsManager.getInstance().checkOrUpdateConfigInfo();
        if (ThemeManager.getInstance().getDisplayMode() == 0) {
            ThemeManager.getInstance().startWeatherEngine();
        }
        BluetoothRemindCache.getInstance().init();
        ContextAwarenessMgr.getInstance().start();
    }

    /**
     * On any difference in direction or tag, both fields are updated, the activity resources are
     * refreshed with the new configuration, and CardPresenter redraws the cards. Example:
     * switching from en-US to ar changes the tag and the direction from LTR to RTL, so one refresh
     * runs; a second identical configuration then does nothing.
     */
    private void handleLanguageChange(Configuration newConfiguration) {
        Locale curLocale = DensityUtils.getLocale(newConfiguration).orElse(null);
        // 用于确保当前页面在语言或UI方向切换时作正常的刷新操作
        if (curLocale == null) {
            return;
        }

        int curLayoutDirection = TextUtils.getLayoutDirectionFromLocale(curLocale);
        String newLanguage = curLocale.toLanguageTag();

        if (curLayoutDirection != layoutDirection || !TextUtils.equals(newLanguage, languageTag)) {
            DraleRiaLog.info(TAG, "languageChange::layoutDirectionId: " + curLayoutDirection + " newLanguage: "
                    + newLanguage);
            layoutDirection = curLayoutDirection;
            languageTag = newLanguage;
            Resources resources = getResources();
            if (resources != null) {
                resources.updateConfiguration(newConfiguration, resources.getDisplayMetrics());
            }
            CardPresenter.getInstance().notifyCardChanged();
        }
    }

    private void checkNavigationBarHeight() {
        int curNavigationBarHeight = ScreenUtils.getNavigationBarHeight(getBaseContext());
        DraleRiaLog.info(TAG, "height:" + curNavigationBarHeight + "getNavigationBarrHeight:" + navigationBarHeight);
        // The action fires before the new height is stored, so later calls compare against the
        // latest height.
        if (navigationBarHeight != curNavigationBarHeight) {
            DriveModeContext.getInstance().handleAction(DriveConstant.DriveAction.SCREEN_HEIGHT_CHANGE);
            navigationBarHeight = curNavigationBarHeight;
        }
    }

    /**
     * A second call keeps the existing receiver. The receiver is given this activity and listens
     * on the app-local broadcast manager for the finish, move-to-front, unsupported and
     * recent-media-package actions.
     */
    private void registerActivityReceiver() {
        if (activityReceiver != null) {
            return;
        }
        activityReceiver = new SplitActivityReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.huawei.draleria.activity.finish");
        filter.addAction("com.huawei.draleria.activity.move.front");
        filter.addAction("com.huawei.draleria.activity.unsupported");
        filter.addAction("com.huawei.draleria.UPDATE_RECENT_MEDIA_PKG");
        LocalBroadcastManager.getInstance(CarApplication.getAppContext()).registerReceiver(activityReceiver, filter);
    }

    private void unregisterActivityReceiver() {
        if (activityReceiver != null) {
            LocalBroadcastManager.getInstance(CarApplication.getAppContext()).unregisterReceiver(activityReceiver);
            // Clearing the field lets registerActivityReceiver register again later.
            activityReceiver = null;
        }
    }

    /**
     * Refreshes dock icons for code 2 through the presenter, and does nothing once onDestroy has
     * released the presenter.
     */
    public void updateDockAppIcon() {
        if (mainPresenter != null) {
            mainPresenter.updateDockAppIcon(2);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        if (base != null) {
            DraleRiaLog.info(TAG, "update BaseContext");
            Configuration configuration = new Configuration(base.getResources().getConfiguration());
            float scale = FontScaleUtils.getFontScale();
            if (scale > 1.75F) {
                configuration.fontScale = 1.75F;
            }
            // 强制使用深色模式
            int systemUiMode = configuration.uiMode;
            configuration.uiMode =
                    (systemUiMode != (Configuration.UI_MODE_NIGHT_NO | Configuration.UI_MODE_TYPE_NORMAL)
                            && systemUiMode != Configuration.UI_MODE_NIGHT_NO)
                            ? Configuration.UI_MODE_NIGHT_YES | Configuration.UI_MODE_TYPE_NORMAL
                            : Configuration.UI_MODE_NIGHT_YES;
            super.attachBaseContext(base.createConfigurationContext(configuration));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig == null) {
            DraleRiaLog.warn(TAG, "configuration is null.");
            return;
        }
        // super runs before the stop flag check, so the base class still sees every non-null
        // configuration.
        super.onConfigurationChanged(newConfig);
        if (isDrivingSceneStopped) {
            DraleRiaLog.info(TAG, "has received driving scene stopped, do not deal with configuration changed");
            return;
        }
        // The orientation is taken from ConfigurationStatusManager, not from newConfig.
        if (ConfigurationStatusManager.getInstance().getOrientation() == Configuration.ORIENTATION_LANDSCAPE) {
            showExitDialog(getString(R.string.draleria_drive_mode_big_screen_not_allow));
            return;
        }

        checkFoldAbleScreen();

        DraleRiaLog.info(TAG, "onConfigurationChanged configuration:" + newConfig
                + ", mSplitScreenModeManager.getCurrentMode():" + DriveModeContext.getInstance().getDriveState());
        int windowMode = splitScreenHelper.getActivityWindowMode(this);
        splitScreenHelper.setWindowMode(windowMode);
        checkNavigationBarHeight();
        // A null presenter skips this block, and so does a view that is still in split window.
        if (mainPresenter != null && !mainPresenter.isViewInSplitWindow()) {
            if (MobileCommonManager.isCarModeActive()) {
                DraleRiaLog.info(TAG, "car is connected, go to Exclusive and finish self");
                // In car mode ExclusiveActivity is started, this task is finished, the exit reason
                // is reported, and the rest of the handler is skipped.
                Intent intent = new Intent();
                intent.setClass(this, ExclusiveActivity.class);
                ComponentUtils2.startActivitySafely(this, intent);
                finishAndRemoveTask();
                DrivingModeReportHelper.reportExitUser(DrivingModeReportHelper.ExitUser.CONNECT_TO_CAR);
                return;
            }
            DriveModeContext.getInstance().handleAction(DriveConstant.DriveAction.WINDOW_CHANGE);
        }

        // Only reached when the car-mode branch above did not return.
        handleLanguageChange(newConfig);
        // 检测折叠屏状态变化
        if (mainView != null && checkFoldStateChanged()) {
            mainView.onFoldScreenChanged();
        }

        // Registers the call listener unless it is already registered.
        PhoneStateController.getInstance().scheduleListenerRegistration();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigationBarHeight = ScreenUtils.getNavigationBarHeight(getBaseContext());
        DraleRiaLog.info(TAG, "onCreate");
        MobileAppUtils.logAppVersion(InvokerName.CLASS_SPLITWINDOWACTIVITY);
        updateLocaleDirection();
        MediaControlCentre.getInstance().init();
        ModeSwitchContext.getInstance().acceptAction(UserAction.START_PHONE_APP);

        CardPresenter.getInstance().bindLifecycle(this);
        initView();
        PhoneStateController.getInstance().scheduleListenerRegistration();
        TaskExecutor.getInstance().execute(() -> initDriveServices());
        CarSessionManager.getInstance().updateTimestamp();
        LauncherAppsCompat.getInstance(CarApplication.getAppContext()).addOnAppsChangedCallback(this, null);
        CommonUtil.initLauncherData();
        DownloadAppManager.getInstance().init();
        CarMapController.getInstance().startNavClientMode();
        DraleRiaSettings.getInstance().putBoolean("super_app_first_start", false);
        // The list is static, so it is cleared before the notifier is registered; a new instance
        // then never starts with entries from an earlier one.
        recentComponents.clear();
        // Unregistered in onDestroy with the same notifier instance.
        ActivityManagerEx.registerHwActivityNotifier(lifeStateNotifier, "activityLifeState");
        ModeSwitchEventCenter.register(this);
        if (dockController != null) {
            dockController.register();
        }
        registerActivityReceiver();
        DrivingModeReportHelper.reportModeSwitch(SplitStartHelper.getInstance().getMapPackage(), 1);
        OnGoingFloatViewManager.getInstance().onCreate();
        DrivingSceneNotifManager.getInstance().startService();
    }

    @Override
    protected void onDestroy() {
        DraleRiaLog.info(TAG, "onDestroy");
        super.onDestroy();
        unregisterActivityReceiver();
        CardPresenter.getInstance().unbindLifecycle(this);
        ModeSwitchEventCenter.unregister(this);
        LocalBroadcastManager.getInstance(CarApplication.getAppContext())
                .sendBroadcast(new Intent("com.huawei.draleria.ACTION_LAUNCHER_ACTIVITY_DESTROY"));
        DrivingSceneStatusBarManager.getInstance().setCapsuleVisible(false);
        ActivityManagerEx.unregisterHwActivityNotifier(lifeStateNotifier);

        OnGoingFloatViewManager.getInstance().onDestroy();

        // 结束高功耗应用
        finishHighPowerApp();
        // 通知模式机销毁投屏页面
        if (!MobileCommonManager.isCarModeActive()) {
            ModeSwitchContext.getInstance().acceptAction(UserAction.STOP_PHONE_APP);
        }
        HmCardManager.getInstance().disconnect();
        CarMapController.getInstance().stopNavClientMode();
        if (mainPresenter != null) {
            mainPresenter.unregister();
            mainPresenter = null;
        }
        if (mainView != null) {
            mainView.onDestroy();
            mainView = null;
        }
        if (splitScreenHelper != null) {
            splitScreenHelper.release();
        }
        DownloadAppManager.destroyInstance();
        ThemeManager.releaseInstance();
        if (dockController != null) {
            dockController.destroy();
        }
        LauncherAppsCompat.getInstance(CarApplication.getAppContext()).removeOnAppsChangedCallback(this);
        DriveModeContext.getInstance().release();
        PhoneWhiteConfigManager.destroyInstance();
        if (appStateManager != null) {
            appStateManager.reset();
        }
        MaskViewManager.getInstance().destroy();
        MobileSceneHelper.release();
        ConfigurationStatusManager.getInstance().unregisterCallback(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DraleRiaLog.info(TAG, "onKeyDown keycode:" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                DraleRiaLog.info(TAG, "KEYCODE_BACK:");
                DriveModeContext.getInstance().handleAction(DriveConstant.DriveAction.BACK_PRESSED);
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        DraleRiaLog.info(TAG, "onNewIntent:" + DriveModeContext.getInstance().getDriveState());
        updateTaskState();
        initDriveState();
        ModeSwitchContext.getInstance().acceptAction(UserAction.START_PHONE_APP);
    }

    @Override
    public void onPackageAdded(String packageName, UserHandle user) {
        DraleRiaLog.info(TAG, "onPackageAdded packageName ");
        int packageType = appStateManager.getPackageType(packageName);
        if (mainPresenter != null
                && (packageType == 1 || packageType == 2)) {
            TaskExecutor.runOnMainThread(() -> updateDockIconOnAdd(packageType));
        }
    }

    @Override
    public void onPackageRemoved(String packageName, UserHandle user) {
        DraleRiaLog.info(TAG, "onPackageRemoved packageName " + packageName);
        if (TextUtils.isEmpty(packageName)) {
            DraleRiaLog.info(TAG, "onPackageRemoved packageName is null.");
            return;
        }
        int packageType = appStateManager.getPackageType(packageName);
        appStateManager.removeRecentPackage(packageName);
        if (mainPresenter != null) {
            TaskExecutor.runOnMainThread(() -> updateDockIconOnRemove(packageType));
        }
    }

    @Override
    public void onPackageChanged(String packageName, UserHandle user) {
        DraleRiaLog.info(TAG, "onPackageChanged packageName ");
    }

    @Override
    protected void onPause() {
        super.onPause();
        DraleRiaLog.info(TAG, "onPause");
        isResumed = false;
        Settings.Secure.putInt(
                CarApplication.getAppContext().getContentResolver(),
                "drivemode_state",
                0);
        mainView.onPause();
    }

    @Override
    protected void onResume() {
        DensityUtils.applyDensity(getBaseContext(), true);
        DensityUtils.applyDensity(CarApplication.getAppContext(), true);
        super.onResume();
        DraleRiaLog.info(TAG, "onResume:" + getTaskId());
        if (MobileCommonManager.isCarModeActive()) {
            DriveModeContext.getInstance().handleAction(DriveConstant.DriveAction.CONNECTED_TO_CAR);
            return;
        }
        updateTaskState();
        // updateTaskState has just recalculated the ratio; it is then adjusted for the current
        // drive state.
        splitScreenHelper.updateSplitRatio(DriveModeContext.getInstance().getDriveState());
        isResumed = true;
        Settings.Secure.putInt(
                CarApplication.getAppContext().getContentResolver(),
                "drivemode_state",
                1);
        OnGoingFloatViewManager.getInstance().onActivityResumed();
        mainView.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        DraleRiaLog.info(TAG, "onStart");
        OnGoingFloatViewManager.getInstance().setActivityResumed();
        Settings.Secure.putInt(
                CarApplication.getAppContext().getContentResolver(),
                "autonavi_draleria_drivemode_state",
                1);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DraleRiaLog.info(TAG, "onStop");
        OnGoingFloatViewManager.getInstance().onActivityPaused();
        Settings.Secure.putInt(
                CarApplication.getAppContext().getContentResolver(),
                "autonavi_draleria_drivemode_state",
                0);

        // Resets the stored window mode to 0 while stopped; updateTaskState or the next
        // configuration change stores a fresh value.
        splitScreenHelper.setWindowMode(0);
    }

    /**
     * get mode switch listener
     *
     * @return ModeSwitchListener
     */
    @Override
    public IModeSwitchCallbacks getModeSwitchCallbacks() {
        return modeSwitchCallbacks;
    }

    /**
     * The dialog gets finishAndRemoveTask as its callback; used for the landscape and
     * incompatible-theme cases.
     */
    public void showExitDialog(String message) {
        MobileAppUtils.handleDrivingSceneUnsupported(message, this::finishAndRemoveTask);
    }

    @Override
    public void onPhoneThemeChanged() {
        showExitDialog(getString(R.string.draleria_mode_theme_not_compat));
    }

    private void initDriveState() {
        // Sent from initView and from onNewIntent.
        DriveModeContext.getInstance().handleAction(DriveConstant.DriveAction.INIT);
    }

    private void updateDockIconOnAdd(int packageType) {
        mainPresenter.updateDockAppIcon(packageType);
    }

    private void updateDockIconOnRemove(int packageType) {
        mainPresenter.updateDockAppIcon(packageType);
    }
}

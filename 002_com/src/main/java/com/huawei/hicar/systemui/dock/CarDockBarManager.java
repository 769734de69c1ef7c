/*
 * Coordinates the car dock bar. Dock taps arrive through onDockClick and in-process
 * ACTION_DOCK_CLICK broadcasts, and they become home, navigation, media and phone actions. Icon,
 * state, arrow and voice updates are fanned out to every registered CarDockBarCallback. The single
 * lazily created instance must be wired up with init() to the dock state, launcher, default-app,
 * recent-app, driving-mode, voice and display sources, and destroyInstance() removes that wiring.
 * The dock state cached in mDockState decides whether a tap launches the default app or toggles
 * the app list window, and tap handling shares debounce fields, mHomeMode, mHomeSwitch and the
 * cached driving and voice state across calls.
 */
package com.huawei.hicar.systemui.dock;

import com.huawei.draleria.systemui.dock.DockSizeManager;
import com.huawei.draleria.systemui.dock.DockBackgroundController;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.draleria.systemui.dock.DockPhoneStateManager;
import com.huawei.draleria.systemui.dock.CarDockBarCallback;
import com.huawei.draleria.systemui.dock.AbsCarNavigationBarView;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.telecom.TelecomManager;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.adapter.AppListWindow;

import app.cardata.CarDataChannelManager;

import app.exception.CarChannelNotFoundException;

import com.huawei.draleria.CarApplication;
import com.huawei.hicar.R;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.listener.AlmeDexStateListener;
import com.huawei.draleria.base.listener.ConfigurationCallbacks;
import com.huawei.draleria.base.systemui.dock.DockCallback;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.common.anim.leashanim.LeashAnimFactory;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.report.helper.ReportHelperForApps;
import com.huawei.draleria.externalapps.media.MediaActivityManager;
import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.draleria.launcher.LauncherPageManager;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.draleria.launcher.app.dynamic.DynamicIconUpdaterManager;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.hicar.launcher.mapwindowcard.MapFreeFormCardManager;
import com.huawei.draleria.launcher.util.LauncherStatusManager;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.cardata.drivingmode.interfaces.DrivingModeCallBack;
import com.huawei.hicar.mdmp.cardata.drivingmode.interfaces.IDrivingModeMgr;
import com.huawei.hicar.mdmp.connect.interfaces.DisplayStatusChangeCallback;
import com.huawei.draleria.systemui.dock.recentapps.RecentAppsCardMgr;
import com.huawei.draleria.theme.logic.component.ComponentManager;

import app.config.ConfigurationStatusManager;

import app.display6.CarDisplayUtils;

import app.floatmenu.FloatWindowMediator;

import car.input.RockerUtils;

import app.ixvafen.AppIxvaFenUtils;

import simcard.SimCardUtils;

import app.status.ThirdPartyAppStatusManager;

import app.thread.TaskExecutor;

import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.IntentWrapperUtils;

import proxy.VoiceCapabilityProxy;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceState;
import com.huawei.draleria.base.constant.BdVoiceConstant$VoiceWakeUpMode;

/**
 * 车载Dock管理类
 */
public class CarDockBarManager implements DockCallback, LauncherPageManager.LauncherPageChangeListener,
        CarDefaultAppManager.ICarDefaultAppChangeListen, LauncherModel.Callbacks, ConfigurationCallbacks,
        DisplayStatusChangeCallback, DynamicIconUpdaterManager.DynamicIconCallBack,
        RecentAppsCardMgr.RecentAppsChangeCallback, DrivingModeCallBack, AlmeDexStateListener {
    private static final String TAG = "CarDockBarManager ";

    /**
     * Debounce window in milliseconds, measured with SystemClock.elapsedRealtime(). It applies
     * only to repeated taps on the same view id.
     */
    private static final long DOCK_CLICK_DEFAULT_TIME_SPACE = 500L;

    /**
     * Read and written only inside the synchronized getInstance and destroyInstance, so both use
     * the class lock.
     */
    private static CarDockBarManager sInstance;

    /**
     * Copy-on-write, so each notification loop walks a snapshot. A callback can add or remove
     * listeners while being notified without a ConcurrentModificationException.
     */
    private final CopyOnWriteArrayList<CarDockBarCallback> mCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Assigned in init(). The receiver registration, reporting and phone-state calls that use it
     * depend on init() having run first.
     */
    private Context mContext;

    /**
     * Replaced on every onDockClick, even when the clicked view is null. It stays null until the
     * first tap and after destroy, so startAppActivity silently does nothing in that window.
     */
    private AbsCarNavigationBarView mNavigationBarView;

    // 记录车机的dock导航栏状态
    private DockState mDockState = DockState.CAR_HOME;

    /**
     * Home tap mode chosen in onHomeDockClick. 0 means already on the home state, 1 means view
     * page 1 was showing, 2 means any other page. Mode 1 is re-checked when page scrolling
     * settles.
     */
    private int mHomeMode = 0;

    /**
     * Id of the last accepted tap, -1 before any tap. Ignored taps do not update it.
     */
    private int mLastClickId = -1;

    private long mLastClickTime;

    /**
     * Set only by a real home tap, not by the HOME broadcast, and cleared on every dock state
     * change. handleBackgroundChange only moves the rocker and relayouts while it is true.
     */
    private boolean mHomeSwitch = false;

    // 是否已注册DockClickReceiver
    private final AtomicBoolean mIsRegistered = new AtomicBoolean(false);

    /**
     * -1 until initDrivingMode or onDrivingModeChanged supplies a value. Because the parking check
     * in onPhoneDockClick compares against 0, the -1 value never blocks the phone tap.
     */
    private int mCarDrivingStatus = -1;

    /**
     * Stays false if the driving-mode channel was unavailable at init.
     */
    private boolean mOnlyPark = false;

    // 广播监听不同Dock状态的点击事件
    private final BroadcastReceiver mDockClickReceiver = new BroadcastReceiver() {
        // Maps the keyCodeExtra string onto the same handlers used by real taps, without
        // debouncing or voice-mode switching. The exit-voice report is still sent first.
        @Override
        public void onReceive(Context context, Intent intent) {
            DraleRiaLog.info(TAG, "Perform dock click onReceive");
            if (context == null || !IntentWrapperUtils.hasAction(intent)) {
                DraleRiaLog.warn(TAG, "Perform dock click context null");
                return;
            }
            String action = intent.getAction();
            if ("com.huawei.draleria.ACTION_DOCK_CLICK".equals(action)) {
                DraleRiaLog.info(TAG, "Perform dock click broadcast");
                String keyCodeExtra = IntentWrapperUtils.getStringExtra(intent, "keyCodeExtra");
                reportDockClickVoiceSignOut(keyCodeExtra);
                switch (keyCodeExtra) {
                    case "HOME":
                        // A broadcast HOME while already on the home state is dropped. A real home
                        // tap in that state instead toggles the launcher page.
                        if (DockStateManager.getInstance().getCurrentDockState() != DockState.CAR_HOME) {
                            onHomeDockClick();
                        }
                        break;
                    case "NAVIGATION":
                        onNavDockClick();
                        break;
                    case "MEDIA":
                        onMusicDockClick();
                        break;
                    case "TEL":
                        // Broadcast TEL passes true, so the recent-app shortcut in
                        // onPhoneDockClick is bypassed and the phone path is always tried.
                        onPhoneDockClick(true);
                        break;
                    default:
                        DraleRiaLog.info(TAG, "wrong dock click extra");
                        break;
                }
            }
        }
    };

    // 车机当前语音播报状态
    private int mVoiceState = 0;

    private CarDockBarManager() {
    }

    /**
     * 获取单例
     *
     * @return CarDockBarManager
     */
    public static synchronized CarDockBarManager getInstance() {
        // Lazy creation under the class lock. Callers still need init() before the instance does
        // anything useful.
        if (sInstance == null) {
            sInstance = new CarDockBarManager();
        }
        return sInstance;
    }

    /**
     * 销毁CarDockBarManager实例
     */
    public static synchronized void destroyInstance() {
        if (sInstance != null) {
            // Unregisters everything before the reference is dropped, so a later getInstance
            // builds a fresh, uninitialised manager.
            sInstance.destroy();
        }
        sInstance = null;
    }

    /**
     * 初始化
     */
    public void init() {
        // Prefers the car display context and falls back to the application context when none is
        // available.
        mContext = CarDisplayUtils.getCarDisplayContext().orElse(CarApplication.getAppContext());
        // Read first so mCarDrivingStatus and mOnlyPark are populated before any dock event can
        // reach onPhoneDockClick.
        initDrivingMode();
        ConfigurationStatusManager.getInstance().registerCallback(this);
        ConnectionManager.getInstance().addDisplayCallback(this);
        DynamicIconUpdaterManager.getInstance().addCallBack(this);
        VoiceCapabilityProxy.getInstance().registerAssistantManagerListener(this);
        AppIxvaFenUtils.registerTipReceiver();
        // Resets the dock status and registers this manager before the initial CAR_HOME state is
        // posted.
        DockStateManager.getInstance().resetDockStatus();
        DockStateManager.getInstance().registerDockCallback(this);
        DockStateManager.getInstance().postDockState(DockState.CAR_HOME);
        LauncherPageManager.getInstance().addPageChangeListener(this);
        LauncherAppState.getInstance().addCallbacks(this);
        CarDefaultAppManager.getInstance().registerListener(this);
        RecentAppsCardMgr.getInstance().addCallback(this);
        // Leaves the screen on the launcher by hiding third-party apps at start-up.
        startLauncherHome();
        DockPhoneStateManager.getInstance().registerListeners();
        // Registered last because it needs mContext, which is set at the top of init().
        registerDockReceiver();
    }

    /**
     * Every state change refreshes all four slot icons, whichever state is new, and consumes any
     * pending home-tap flag. Only the home state also hides the floating dock bar.
     */
    @Override
    public void onStateChanged(DockState dockState) {
        updateDockBarIcon(DockState.CAR_HOME);
        updateDockBarIcon(DockState.CAR_NAV);
        updateDockBarIcon(DockState.CAR_MUSIC);
        updateDockBarIcon(DockState.CAR_PHONE);
        mHomeSwitch = false;
        if (dockState == DockState.CAR_HOME) {
            // home状态不显示小窗
            FloatWindowMediator.getInstance().postHideDockBar();
        }
    }

    /**
     * Ignores null states. The handlers below must run in this order.
     */
    @Override
    public void onBackgroundChanged(DockState dockState) {
        if (dockState == null) {
            DraleRiaLog.warn(TAG, "onBackGroundChanged, dockState is null!");
            return;
        }
        // Must run before setDockState, because it compares the previous mDockState with the new
        // state.
        handleBackgroundChange(mDockState, dockState);

        setDockState(dockState);
        // Any open app list window is closed on every background change, including a reselection
        // of the same state.
        AppListWindow.getInstance().close();
        DraleRiaLog.info(TAG, " onBackGroundChanged dockState:" + dockState.getDockStateValue());
    }

    /**
     * Adds the callback once and ignores null and duplicates. Removal of an absent callback is a
     * no-op.
     */
    public void addCallback(CarDockBarCallback callback) {
        if (callback == null) {
            return;
        }
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeCallback(CarDockBarCallback callback) {
        if (callback == null) {
            return;
        }
        mCallbacks.remove(callback);
    }

    @Override
    public void notifyAppListChanged() {
        // Re-sends the arrow visibility for the current cached state, so callbacks can recompute
        // it after the app list changes.
        notifyArrowChanged(mDockState);
    }

    /**
     * There are two cases, and each applies only after a real home tap. The first is leaving
     * another state for home while the map card mode is not working. The second is reselecting
     * home while float windows are supported. For example, going from CAR_NAV to CAR_HOME after a
     * home tap with card mode off moves the rocker by 743 and posts a window relayout to the main
     * thread.
     */
    private void handleBackgroundChange(DockState preDockState, DockState newDockState) {
        boolean shouldMoveRockerRight = preDockState != DockState.CAR_HOME && newDockState == DockState.CAR_HOME
                && !MapFreeFormCardManager.getInstance().isCardModeWorking();
        boolean isHomeReselected = preDockState == DockState.CAR_HOME && newDockState == DockState.CAR_HOME
                && MapFreeFormCardManager.getInstance().isFloatSupported();
        if (mHomeSwitch && (shouldMoveRockerRight || isHomeReselected)) {
            RockerUtils.moveRockerRight(743);
            TaskExecutor.runOnMainThread(() -> updateWindowLayout());
        }
    }

    private void updateDockBarIcon(DockState dockState) {
        for (CarDockBarCallback callback : mCallbacks) {
            callback.updateDockBarIcon(dockState);
        }
    }

    private void updateDockState(DockState dockState) {
        for (CarDockBarCallback callback : mCallbacks) {
            callback.updateDockState(dockState);
        }
    }

    /**
     * Stores the state, then notifies callbacks of the state and arrow change, and finally updates
     * the background controller with false as its second argument.
     */
    private void setDockState(DockState dockState) {
        if (dockState == null) {
            DraleRiaLog.warn(TAG, "setDockBackground, newDockState is null!");
            return;
        }
        mDockState = dockState;
        updateDockState(dockState);
        notifyArrowChanged(dockState);
        DockBackgroundController.getInstance().updateDockState(dockState, false);
    }

    private void notifyArrowChanged(DockState dockState) {
        for (CarDockBarCallback callback : mCallbacks) {
            callback.updateShowArrow(dockState);
        }
    }

    @Override
    public void updateRecentApps(String packageName) {
        updateDockBarIcon(DockState.CAR_PHONE);
        updateDefaultContactApp(packageName);
    }

    /**
     * Acts only when the reported package is the prilavia package. Any other package leaves the
     * default contact app as it is.
     */
    private void updateDefaultContactApp(String packageName) {
        if (!"com.huawei.prilavia".equals(packageName)) {
            return;
        }
        AppInfo defaultContactApp = CarDefaultAppManager.getInstance().getDefaultContactApp();
        // The default is switched to prilavia only when a default contact app exists, that default
        // is not already prilavia, and a prilavia app is listed.
        if (defaultContactApp == null || "com.huawei.prilavia".equals(defaultContactApp.getPackageName())) {
            return;
        }
        // 当前默认联系人应用不是meeTime时，更新为meeTime
        AppInfo prilaviaApp = CarDefaultAppManager
                .getInstance()
                .getAppByPackageName("com.huawei.prilavia")
                .orElse(null);
        if (prilaviaApp == null) {
            return;
        }
        DraleRiaLog.info(TAG, "updateDefaultContactAppIfNeeded pkg = " + packageName);
        // Calling setDefaultApp may in turn trigger onDefaultAppChange, which refreshes the phone
        // slot again.
        CarDefaultAppManager.getInstance().setDefaultApp(prilaviaApp);
    }

    @Override
    public void onDefaultAppChange(AppInfo defaultAppInfo) {
        DraleRiaLog.info(TAG, "onDefaultAppChange");
        if (defaultAppInfo == null) {
            return;
        }
        DockState dockState = dockStateForAppType(defaultAppInfo.getType());
        updateDockBarIcon(dockState);
    }

    @Override
    public void bindAllApplications(List<AppInfo> apps) {
        updateDockBarIcon(DockState.CAR_HOME);
        updateDockBarIcon(DockState.CAR_NAV);
        updateDockBarIcon(DockState.CAR_MUSIC);
        updateDockBarIcon(DockState.CAR_PHONE);
    }

    @Override
    public void bindAppsAddedOrUpdated(List<AppInfo> apps) {
        // An empty or null list skips the refresh. Otherwise only the phone slot is refreshed,
        // whatever the app types are.
        if (CommonUtil.isCollectionEmpty(apps)) {
            return;
        }
        updateDockBarIcon(DockState.CAR_PHONE);
    }

    @Override
    public void bindAppInfosRemoved(List<AppInfo> apps) {
        for (AppInfo appInfo : apps) {
            if (appInfo.getType() == 2) {
                updateDockBarIcon(DockState.CAR_NAV);
            } else if (appInfo.getType() == 4) {
                updateDockBarIcon(DockState.CAR_MUSIC);
            } else {
                updateDockBarIcon(DockState.CAR_PHONE);
            }
        }
    }

    @Override
    public void onDrivingModeChanged(int drivingMode) {
        DraleRiaLog.info(TAG, "onDrivingModeChanged, drivingMode : "
                + drivingMode + ", mCarDrivingStatus : " + mCarDrivingStatus);
        // Only a real change refreshes the phone icon. Going from -1 to 0 refreshes once, and a
        // repeated 0 does nothing.
        if (mCarDrivingStatus != drivingMode) {
            mCarDrivingStatus = drivingMode;
            updateDockBarIcon(DockState.CAR_PHONE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Re-hides third-party apps once page scrolling reports state 0, but only after a home tap
        // that chose mode 1.
        if (state == 0 && mHomeMode == 1) {
            DraleRiaLog.info(TAG, "start launcher home when scroll over");
            startLauncherHome();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // 当前为首页状态时更新Home图标
        if (DockStateManager.getInstance().getCurrentDockState() == DockState.CAR_HOME) {
            DraleRiaLog.info(TAG, "callback viewPage changed, update dock icon shape");
            updateDockBarIcon(DockState.CAR_HOME);
        }
    }

    @Override
    public void onLocalChanged() {
        for (CarDockBarCallback callback : mCallbacks) {
            callback.onLocalChanged();
        }
    }

    @Override
    public void onPhoneThemeChanged() {
        DraleRiaLog.info(TAG, "onPhoneThemeChanged");
        for (CarDockBarCallback callback : mCallbacks) {
            callback.onPhoneThemeChanged();
        }
    }

    @Override
    public void onDisplayPause() {
        // 空实现
    }

    @Override
    public void onDisplayResume() {
        for (CarDockBarCallback callback : mCallbacks) {
            callback.onDisplayResume();
        }
    }

    @Override
    public void notifyMapAppInstall(boolean isFirstInstall, boolean needUpdateDefault) {
        updateDockBarIcon(DockState.CAR_NAV);
        if (!needUpdateDefault) {
            DraleRiaLog.info(TAG, "notifyMapAppInstall not update");
            return;
        }

        if (DockStateManager.getInstance().getCurrentDockState() != DockState.CAR_NAV) {
            DraleRiaLog.info(TAG, "notifyMapAppInstall not CAR_NAV state");
            return;
        }

        if (isFirstInstall) {
            AppInfo map = CarDefaultAppManager.getInstance().getDefaultMapApp();
            // Silently does nothing if there is no default map app or no navigation bar view yet.
            startAppActivity(map, 2);
        }
    }

    @Override
    public void notifyMusicAppInstall(boolean isFirstInstall, boolean needUpdateDefault) {
        updateDockBarIcon(DockState.CAR_MUSIC);
        if (!needUpdateDefault) {
            DraleRiaLog.info(TAG, "notifyMusicAppInstall not update");
            return;
        }
        if (DockStateManager.getInstance().getCurrentDockState() != DockState.CAR_MUSIC) {
            DraleRiaLog.info(TAG, "notifyMusicAppInstall not CAR_MUSIC state");
            return;
        }
        if (isFirstInstall) {
            AppInfo media = CarDefaultAppManager.getInstance().getDefaultMediaApp();
            startAppActivity(media, 4);
        }
    }

    @Override
    public void onNewAnimationArrived(int voiceState, String extra, Intent animParam) {
        DraleRiaLog.info(TAG, "onNewAnimationArrived state = " + voiceState);
        mVoiceState = voiceState;
        boolean isShowArrivedAnim = mDockState != DockState.CAR_HOME && voiceState != 0;
        if (isShowArrivedAnim && DockSizeManager.getInstance().isFloatDock()
                && !FloatWindowMediator.getInstance().isDockBarShowing()) {
            // 悬浮DOCK栏弹出小窗
            FloatWindowMediator.getInstance().postShowDockBar();
        }
        notifyVoiceStateChanged(voiceState);
    }

    private void notifyVoiceStateChanged(int voiceState) {
        for (CarDockBarCallback callback : mCallbacks) {
            callback.onVoiceStateChange(voiceState);
        }
    }

    /**
     * 获取车机语音状态
     *
     * @return 车机的语音播报状态
     */
    public int getVoiceState() {
        // The last value passed to onNewAnimationArrived, which is 0 until the first voice
        // animation arrives.
        return mVoiceState;
    }

    /**
     * 车机语音状态是否为空闲状态
     *
     * @return true：语音状态为空闲状态，false：语音状态为处理状态
     */
    public boolean isVoiceStateIdle() {
        return mVoiceState == 0;
    }

    /**
     * 处理Dock栏各按钮点击事件
     *
     * @param navigationBarView navigationBarView
     * @param view 触发点击事件的dock item
     */
    public void onDockClick(AbsCarNavigationBarView navigationBarView, View view) {
        // Cached before the null check, because startAppActivity and the app list window use this
        // view to find anchors and contexts.
        mNavigationBarView = navigationBarView;
        if (view == null) {
            DraleRiaLog.warn(TAG, "onClick, view is null!");
            return;
        }
        int viewId = view.getId();
        // A tap on the same id within 500 ms of the last accepted tap is dropped. A different id
        // always passes. For example, taps on one button at 1000 and 1300 ms keep only the first,
        // and a third tap at 1600 ms passes because the window is measured from 1000.
        if ((SystemClock.elapsedRealtime() - mLastClickTime < DOCK_CLICK_DEFAULT_TIME_SPACE)
                && (mLastClickId == viewId)) {
            DraleRiaLog.info(TAG, "click frequently");
            return;
        }
        mLastClickId = viewId;
        mLastClickTime = SystemClock.elapsedRealtime();
        // Voice buttons keep any open app list window. Every other tap closes it before handling.
        if (viewId != R.id.dock_item_voice && viewId != R.id.dock_item_voice_only) {
            AppListWindow.getInstance().close();
        }
        DraleRiaLog.info(TAG, "onClick view:" + view);
        // 上报语音状态
        reportVoiceForViewClick(viewId);
        // Voice handling runs before navigation. Speech is interrupted or the voice service is
        // switched first, and only then does the tap change the dock state.
        handleVoiceClick(viewId);
        updateVoiceMode(viewId);
        switch (viewId) {
            case R.id.dock_item_home:
            case R.id.dock_item_home1:
                // Marks this as a user home tap so the next background change can move the rocker.
                mHomeSwitch = true;
                onHomeDockClick();
                break;
            case R.id.dock_item_navigation:
            case R.id.dock_item_navigation1:
                onNavDockClick();
                break;
            case R.id.dock_item_music:
            case R.id.dock_item_music1:
                onMusicDockClick();
                break;
            case R.id.dock_item_tel:
            case R.id.dock_item_tel1:
                onPhoneDockClick(false);
                break;
            case R.id.dock_item_voice:
            case R.id.dock_item_voice_only:
                VoiceCapabilityProxy.getInstance()
                        .startSolleDorInDock(BdVoiceConstant$VoiceWakeUpMode.CLICK_WAKE_UP);
                break;
            default:
                DraleRiaLog.info(TAG, "click no view");
                break;
        }
        ReportHelperForApps.reportDockViewClick(view);
    }

    /**
     * Only navigation and telephone taps switch the voice service, to 3 and 4 respectively. Other
     * ids leave it unchanged.
     */
    private void updateVoiceMode(int viewId) {
        switch (viewId) {
            case R.id.dock_item_navigation:
            case R.id.dock_item_navigation1:
                VoiceCapabilityProxy.getInstance().activeVoiceService(3);
                return;
            case R.id.dock_item_tel:
            case R.id.dock_item_tel1:
                VoiceCapabilityProxy.getInstance().activeVoiceService(4);
                return;
            default:
                break;
        }
    }

    /**
     * For the eight app buttons, an ongoing voice session is interrupted and set idle when its
     * mask is showing or the assistant state is 3. The voice buttons are left alone because they
     * start voice themselves.
     */
    private void handleVoiceClick(int viewId) {
        switch (viewId) {
            case R.id.dock_item_tel:
            case R.id.dock_item_tel1:
            case R.id.dock_item_music:
            case R.id.dock_item_music1:
            case R.id.dock_item_navigation:
            case R.id.dock_item_navigation1:
            case R.id.dock_item_home:
            case R.id.dock_item_home1:
                if (VoiceCapabilityProxy.getInstance().isMaskShowing()
                        || VoiceCapabilityProxy.getInstance().getAssistantState() == 3) {
                    DraleRiaLog.info(TAG, "dock is click and mask is show idle voice");
                    VoiceCapabilityProxy.getInstance().interruptContinueSpeechAndIdle();
                }
                return;
            case R.id.dock_item_voice:
            case R.id.dock_item_voice_only:
                return;
            default:
                DraleRiaLog.info(TAG, "click no view");
        }
    }

    /**
     * There are three cases. Already on home (mode 0) reports the page type and dispatches a page
     * change. Not on home with view page 1 showing gives mode 1. Anything else gives mode 2. Modes
     * 1 and 2 both report the mode as the event type and re-hide third-party apps.
     */
    private void onHomeDockClick() {
        if (DockStateManager.getInstance().getCurrentDockState() == DockState.CAR_HOME) {
            DraleRiaLog.info(TAG, "click the car_home_state, then switch cardPage and iconPage");
            mHomeMode = 0;
            // 切换首页状态
            reportPageType();
            LauncherStatusManager.getInstance().dispatchViewPageChange(mHomeMode);
        } else if (LauncherStatusManager.getInstance().getCurrentViewPage() == 1) {
            DraleRiaLog.info(TAG, "click the car_home_state, then change page to cardPage");
            mHomeMode = 1;
            BdReporter.reportE(mContext, 92, "\"type\":%d", 1);
        } else {
            mHomeMode = 2;
            BdReporter.reportE(mContext, 92, "\"type\":%d", 2);
        }
        // The clicked state is set before startLauncherHome runs, in every mode.
        DockStateManager.getInstance().setClickDockState(DockState.CAR_HOME);
        if (mHomeMode == 2 || mHomeMode == 1) {
            DraleRiaLog.info(TAG, "start launcher home do not need to scroll homePage");
            startLauncherHome();
        }
        ComponentManager.getInstance().setDockState(DockState.CAR_HOME.getDockStateValue());
    }

    /**
     * Maps app type codes to dock slots. Unknown codes give DEFAULT, which callers pass straight
     * to updateDockBarIcon.
     */
    private DockState dockStateForAppType(int type) {
        switch (type) {
            case 2:
                return DockState.CAR_NAV;
            case 4:
                return DockState.CAR_MUSIC;
            case 5:
                return DockState.CAR_PHONE;
            default:
                return DockState.DEFAULT;
        }
    }

    private void startLauncherHome() {
        // Clears the mdmp blocking flag before hiding all third-party apps.
        ThirdPartyAppStatusManager.getInstance().setMdmpBlocking(false);
        ThirdPartyAppStatusManager.getInstance().hideAllApps();
    }

    private void onMusicDockClick() {
        // Each dock button follows the same order: mark the clicked state, act on the slot, then
        // tell ComponentManager the new state value.
        DockStateManager.getInstance().setClickDockState(DockState.CAR_MUSIC);
        onHandleClickView(4);
        ComponentManager.getInstance().setDockState(DockState.CAR_MUSIC.getDockStateValue());
    }

    private void onNavDockClick() {
        DockStateManager.getInstance().setClickDockState(DockState.CAR_NAV);
        onHandleClickView(2);
        ComponentManager.getInstance().setDockState(DockState.CAR_NAV.getDockStateValue());
    }

    private void onPhoneDockClick(boolean isForceStartTelApp) {
        // The most recent top app drives the choices below. If there is none, the tap goes
        // straight to the phone path.
        AppInfo lastApp = RecentAppsCardMgr.getInstance().getRecentTopAppInfo().orElse(null);
        boolean isOtherInsInApps = lastApp != null
                && lastApp.getType() == 6
                && !"com.huawei.prilavia".equals(lastApp.getPackageName());
        // When only parking is allowed, driving status is 0 and the top recent app has type 6 and
        // is not prilavia, the tap is ignored entirely.
        if (mOnlyPark && mCarDrivingStatus == 0 && isOtherInsInApps) {
            return;
        }
        // A normal tap whose top recent app is not type 5 reopens that app instead of the phone.
        // The forced broadcast path skips this shortcut.
        if (!isForceStartTelApp && lastApp != null && lastApp.getType() != 5) {
            RecentAppsCardMgr.getInstance().openRecentTopApp();
            return;
        }
        DockStateManager.getInstance().setClickDockState(DockState.CAR_PHONE);
        startPhoneActivity();
        ComponentManager.getInstance().setDockState(DockState.CAR_PHONE.getDockStateValue());
    }

    private void initDrivingMode() {
        // If the car data channel is missing, the status stays -1, mOnlyPark stays false and no
        // driving-mode callback is registered.
        try {
            IDrivingModeMgr drivingModeMgr = CarDataChannelManager.getInstance().getDrivingModeMgr();
            mCarDrivingStatus = drivingModeMgr.getDrivingMode();
            mOnlyPark = drivingModeMgr.isOnlyParkAllow();
            CarDataChannelManager.getInstance().getDrivingModeMgr().registerCallback(this);
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "initDrivingMode CarChannelNotFoundException");
        }
    }

    /**
     * For types 2 and 4, a tap on the slot that is already the current state toggles the app list
     * window anchored to that slot's icon, using the bar's landscape flag. Otherwise it launches
     * the default app. Type 5 never launches when the phone state is already current or the
     * recent-apps manager reports isInCarAndNotExcluded.
     */
    private void onHandleClickView(int type) {
        AppInfo item = null;
        switch (type) {
            case 2:
                item = CarDefaultAppManager.getInstance().getDefaultMapApp();
                if (mDockState == DockState.CAR_NAV) {
                    if (AppListWindow.getInstance().isWindowShown()) {
                        AppListWindow.getInstance().close();
                    } else {
                        View navView = mNavigationBarView.findViewById(R.id.dock_item_navigation_icon);
                        AppListWindow.getInstance().show(navView, 2, mNavigationBarView.isLayoutLand());
                    }
                    return;
                }
                break;
            case 4:
                item = CarDefaultAppManager.getInstance().getDefaultMediaApp();
                if (mDockState == DockState.CAR_MUSIC) {
                    if (AppListWindow.getInstance().isWindowShown()) {
                        AppListWindow.getInstance().close();
                    } else {
                        View musicView = mNavigationBarView.findViewById(R.id.dock_item_music_icon);
                        AppListWindow.getInstance().show(musicView, 4, mNavigationBarView.isLayoutLand());
                    }
                    return;
                }
                break;
            case 5:
                item = CarDefaultAppManager.getInstance().getDefaultContactApp();
                if (mDockState == DockState.CAR_PHONE) {
                    DraleRiaLog.info(TAG, "onHandleClickView appType: " + type
                            + "; mDockState: " + mDockState);
                    return;
                }
                if (RecentAppsCardMgr.getInstance().isInCarAndNotExcluded()) {
                    DraleRiaLog.info(TAG, "onHandleClickView block open tips again");
                    return;
                }
                break;
            default:
                DraleRiaLog.info(TAG, "onHandleClickView appType: " + type);
                // Unknown types return here and never reach launchAppForType.
                return;
        }
        launchAppForType(type, item);
    }

    private void launchAppForType(int type, AppInfo appInfo) {
        // With no app for the type, type 2 opens the install guide for type 2 and reports that
        // there is no nav app, type 4 opens the install guide for type 4, and type 5 only logs.
        if (appInfo == null) {
            DraleRiaLog.info(TAG, "appInfo is null.type is : " + type);
            if (type == 2) {
                AppIxvaFenUtils.startToGuideInstallApp(2);
                // 未安装导航应用时上报
                BdReporter.reportNoNavApp();
            } else if (type == 4) {
                AppIxvaFenUtils.startToGuideInstallApp(4);
            } else {
                DraleRiaLog.info(TAG, "app type is : " + type);
            }
            return;
        }
        // The click is reported before the launch, even if the launch later returns early for lack
        // of an intent or a bar view.
        reportAppClick(type, appInfo.getPackageName());
        startAppActivity(appInfo, type);
    }

    private void startAppActivity(AppInfo item, int type) {
        // Needs both an app and a cached navigation bar view. An app whose getIntent is empty
        // starts nothing.
        if ((item == null) || mNavigationBarView == null) {
            DraleRiaLog.warn(TAG, "startAppActivity, param is null");
            return;
        }
        item.getIntent().ifPresent((intent) -> doStartActivity(type, item, intent));
    }

    private void doStartActivity(int type, AppInfo item, Intent intent) {
        // Navigation and media intents get dock animation extras. Navigation starts on the bar's
        // context, and media goes through MediaActivityManager with true as its second argument.
        if (type == 2) {
            AnimManager.getInstance().putDockAnimExtras(intent, type, item.getPackageName());
            CarDisplayUtils.startActivitySafely(mNavigationBarView.getContext(), intent);
        } else if (type == 4) {
            AnimManager.getInstance().putDockAnimExtras(intent, type, item.getPackageName());
            MediaActivityManager.getInstance().startMediaActivity(intent, true);
        } else {
            if (type == 5) {
                // Only the default contacts package under type 5 gets currentPageIndex 0. Every
                // non-nav, non-media launch then goes through startAppForResult with the DOCK_OPEN
                // leash animation.
                if (CarDefaultAppManager.DEFAULT_CONTACTS_PACKAGE.equals(item.getPackageName())) {
                    intent.putExtra("currentPageIndex", 0);
                }
            }
            CommonUtil.startAppForResult(mNavigationBarView.getContext(), item,
                    LeashAnimFactory.AnimType.DOCK_OPEN);
        }
    }

    private void startPhoneActivity() {
        boolean isCalling = DockPhoneStateManager.getInstance().isCallingHintShowing();
        int phoneStatus = SimCardUtils.getPhoneState(mContext);
        DraleRiaLog.info(TAG, " startPhoneActivity isCallInBackground = " + isCalling
                + " phoneStatus = " + phoneStatus);
        // A showing calling hint or a non-zero phone state sends the user to the in-call screen
        // instead of the contact app. Only the idle case reaches onHandleClickView(5).
        if (isCalling || phoneStatus != 0) {
            // A supported incallui version is handled through the car kit path, and TelecomManager
            // is used only as the fallback.
            if (CommonUtil.isSupportDraleRiaVersion("com.android.incallui", false, 1)) {
                DraleRiaLog.info(TAG, "call incall from carkit");
                CommonUtil.callInCallFromCarkit();
                return;
            }
            Object object = mContext.getSystemService("telecom");
            if (object instanceof TelecomManager) {
                TelecomManager telecomManager = (TelecomManager) object;
                try {
                    // False asks Android not to open the dialpad. A SecurityException, which is
                    // thrown when the phone-state permission is missing, is logged and the tap
                    // ends.
                    telecomManager.showInCallScreen(false);
                } catch (SecurityException ignored) {
                    DraleRiaLog.error(TAG, "showInCallScreen has an error");
                }
            } else {
                DraleRiaLog.warn(TAG, "telephonyPhone is null");
            }
            return;
        }
        onHandleClickView(5);
    }

    @Override
    public void dynamicIconChanged(AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        String appPkg = appInfo.getPackageName();
        if (TextUtils.isEmpty(appPkg)) {
            return;
        }
        AppInfo lastApp = RecentAppsCardMgr.getInstance().getRecentTopAppInfo().orElse(null);
        if (lastApp != null && TextUtils.equals(lastApp.getPackageName(), appPkg)) {
            updateDockBarIcon(DockState.CAR_PHONE);
        }
    }

    /**
     * Wrapped in Optional because the view is null before the first dock tap and after destroy.
     */
    public Optional<AbsCarNavigationBarView> getNavigationBarView() {
        return Optional.ofNullable(mNavigationBarView);
    }

    private void reportPageType() {
        // Reports the other page as the event type. Page 0 gives type 1, page 1 gives type 0, and
        // page 2 gives type 1.
        int type = (LauncherStatusManager.getInstance().getCurrentViewPage() + 1) % 2;
        BdReporter.reportE(mContext, 92, "\"type\":%d", type);
    }

    private void reportAppClick(int type, String pkg) {
        // Only navigation and music clicks with a non-empty package are reported. Other types are
        // ignored.
        if (TextUtils.isEmpty(pkg)) {
            return;
        }
        if (type == 2) {
            ReportHelperForApps.reportAppClick(ReportHelperForApps.AppClickType.DOCK_NAV, pkg);
        }
        else if (type == 4) {
            ReportHelperForApps.reportAppClick(ReportHelperForApps.AppClickType.DOCK_MUSIC, pkg);
        }
    }

    /**
     * 语音播报过程中点击Dock事件上报
     *
     * @param viewId 按钮的id
     */
    private void reportVoiceForViewClick(int viewId) {
        // Reports only while the voice mask is showing, and only for the eight app buttons. The
        // voice buttons are excluded.
        if (!VoiceCapabilityProxy.getInstance().isMaskShowing()) {
            return;
        }
        switch (viewId) {
            case R.id.dock_item_home:
            case R.id.dock_item_home1:
            case R.id.dock_item_music:
            case R.id.dock_item_music1:
            case R.id.dock_item_navigation:
            case R.id.dock_item_navigation1:
            case R.id.dock_item_tel:
            case R.id.dock_item_tel1:
                BdReporter.reportAlmeDexActive(BdVoiceConstant$VoiceState.SIGN_OUT,
                        BdVoiceConstant$VoiceWakeUpMode.CLICK_APP_WAKE_UP);
                break;
            default:
                break;
        }
    }

    /**
     * 语音播报过程中，通过广播点击Dock图标时上报
     *
     * @param keyCodeExtra Dock导航栏按钮的key
     */
    private void reportDockClickVoiceSignOut(String keyCodeExtra) {
        // Broadcast counterpart of reportVoiceForViewClick. It needs the voice mask showing and a
        // non-empty key, and only the four known keys are reported.
        if (!VoiceCapabilityProxy.getInstance().isMaskShowing()) {
            return;
        }
        if (TextUtils.isEmpty(keyCodeExtra)) {
            DraleRiaLog.warn(TAG, "reportReceiverChangeDockVoiceSignOut, params is valid!");
            return;
        }
        switch (keyCodeExtra) {
            case "HOME":
            case "NAVIGATION":
            case "MEDIA":
            case "TEL":
                BdReporter.reportAlmeDexActive(BdVoiceConstant$VoiceState.SIGN_OUT,
                        BdVoiceConstant$VoiceWakeUpMode.CLICK_APP_WAKE_UP);
                break;
            default:
                break;
        }
    }

    private void updateWindowLayout() {
        // Passes null as the window manager when the car display has none.
        ComponentUtils2.addInvisibleWindow(CarDisplayUtils.getWindowManager(mContext).orElse(null), mContext);
    }

    private void registerDockReceiver() {
        // The compare-and-set makes a second init() call skip registration. LocalBroadcastManager
        // delivers only broadcasts sent inside this process.
        if (mIsRegistered.compareAndSet(false, true)) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.huawei.draleria.ACTION_DOCK_CLICK");
            LocalBroadcastManager.getInstance(mContext).registerReceiver(mDockClickReceiver, intentFilter);
        }
    }

    private void unregisterDockReceiver() {
        // Unregisters only if registration actually happened, so a destroy without init is
        // harmless here.
        if (mIsRegistered.compareAndSet(true, false)) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mDockClickReceiver);
        }
    }

    private void destroy() {
        DraleRiaLog.info(TAG, "destroy");
        // Callbacks are cleared first, so any event that arrives during teardown no longer reaches
        // the dock views.
        mCallbacks.clear();
        mNavigationBarView = null;
        VoiceCapabilityProxy.getInstance().unregisterAssistantManagerListener(this);
        AppIxvaFenUtils.unregisterTipReceiver();
        // DockPhoneStateManager and DockStateManager are released through static calls, after the
        // dock callback is unregistered.
        DockPhoneStateManager.release();
        DockStateManager.unregisterDockCallback(this);
        DockStateManager.release();
        // Runs while mContext is still set, because LocalBroadcastManager needs it.
        unregisterDockReceiver();
        ConnectionManager.getInstance().removeDisplayCallback(this);
        ConfigurationStatusManager.getInstance().unregisterCallback(this);
        LauncherPageManager.getInstance().removePageChangeListener(this);
        LauncherAppState.getInstance().removeCallbacks(this);
        CarDefaultAppManager.getInstance().unregisterListener(this);
        DynamicIconUpdaterManager.getInstance().removeCallBack(this);
        RecentAppsCardMgr.getInstance().removeCallback(this);
        try {
            // The channel may be gone by teardown, so the exception is logged and the rest of
            // destroy has already completed.
            CarDataChannelManager.getInstance().getDrivingModeMgr().unRegisterCallback(this);
        } catch (CarChannelNotFoundException e) {
            DraleRiaLog.error(TAG, "unRegisterCallback CarChannelNotFoundException");
        }
    }
}

/*
 * Shows a map app as a small freeform card window on the car display's launcher home page, and
 * manages the overlay windows drawn around it: a first-use tip, a prompt, and a cruise exit
 * button. Dock, page, display, app-list, top-app and activity-lifecycle callbacks lead into
 * showFreeForm. That method either launches the map into the card (startFreeFormActivity then
 * startFloatActivity) or opens it full screen (startFullMap). Leaving the home page hides the card
 * through hideFreeWindow and hideCardWindow. initCardManager must run first: it fills cardRect and
 * the helpers and registers the callbacks, and only does so when float is supported;
 * resetCardState undoes it and destroyInstance also drops the context. Flags such as currentPkg,
 * killedPkg, isPendingStart, isAbortingStart and cruiseButtonType are shared by these paths,
 * overlay views are added and removed on the main thread, and deferred starts run on the
 * background handler.
 */
package com.huawei.hicar.launcher.mapwindowcard;

import com.huawei.draleria.R;
import com.huawei.draleria.launcher.mapwindowcard.TipViewCallBack;
import com.huawei.draleria.launcher.mapwindowcard.MapFreeFormThermalController;
import com.huawei.draleria.launcher.mapwindowcard.FreeFormTipView;
import com.huawei.draleria.launcher.mapwindowcard.FreeFormUtils;
import com.huawei.draleria.launcher.mapwindowcard.MapCardPositionMgr;
import com.huawei.draleria.launcher.mapwindowcard.FreeFormTipMgr;
import com.huawei.draleria.launcher.mapwindowcard.CardWindowStatusCallback;
import android.animation.ObjectAnimator;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.android.app.HwRecentTaskInfoEx;
import com.huawei.android.app.IHwActivityNotifierEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.auth.ThirdPermissionEnum;
import com.huawei.draleria.base.constant.BaseMapConstant;
import com.huawei.draleria.base.entity.ModeName;
import com.huawei.draleria.base.listener.TopAppCallback;
import com.huawei.draleria.base.systemui.dock.DockCallback;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.anim.AnimManager;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.hicar.common.auth.HagBlockWhiteManager;
import com.huawei.draleria.common.auth.ThirdAppAuthMgr;
import com.huawei.draleria.common.constant.MapConstant;
import com.huawei.draleria.externalapps.nav.client.CarMapController;
import com.huawei.draleria.externalapps.nav.cruise.CarCruiseManager;
import com.huawei.draleria.externalapps.nav.cruise.CarCruiseNotificationManager;
import com.huawei.draleria.externalapps.nav.cruise.DraleRiaCruiseManager;
import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.draleria.launcher.LauncherPageManager;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.launcher.launchercomponent.ILauncherStyleSwitchListener;
import com.huawei.draleria.launcher.util.LauncherStatusManager;
import com.huawei.draleria.launcher.views.MapCardPromptView;
import com.huawei.hicar.mdmp.ConnectionManager;
import com.huawei.hicar.mdmp.connect.interfaces.DisplayStatusChangeCallback;
import com.huawei.draleria.systemui.dock.DockSizeManager;
import com.huawei.draleria.systemui.dock.DockStateManager;
import com.huawei.draleria.theme.conf.ThemeConfigManager;

import mode.ModeSwitchContext;

import app.utils.MapCardUtils;
import app.utils.PackageLaunchTimer;

import app.thread.TaskExecutor;

import app.util3.BundleUtils2;
import app.util3.ComponentUtils2;
import app.util3.DraleRiaLog;
import app.util3.DraleRiaSettings;
import app.util3.IntentWrapperUtils;
import app.util3.PackageNameUtil;

import app.status.ThirdPartyAppStatusManager;
import app.display6.CarDisplayUtils;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements six callback interfaces. initCardManager registers them, registering the dock-click
 * one only in the old style, and resetCardState unregisters them.
 */
public class MapFreeFormCardManager
        implements DockCallback, LauncherModel.Callbacks, LauncherPageManager.LauncherPageChangeListener, DisplayStatusChangeCallback,
                   DockStateManager.DockViewClickCallBack, TopAppCallback {
    /**
     * Volatile so the unsynchronized fast-path read in getInstance sees a fully built instance.
     */
    private static volatile MapFreeFormCardManager sInstance;
    /**
     * Startup map package read from the "SP_mapCardApp" setting at init; saveMapCardApp changes it
     * in memory only while it is still empty.
     */
    private String mapCardPkg;
    /**
     * Read from FreeFormUtils.isPreScreenSizeSupport at init. When true, showPromptWindow shows
     * the card-corner cruise button instead of the prompt view, and startFullMap never takes its
     * delayed launch branch.
     */
    private boolean isPromptEnabled = false;
    private Context carContext;
    private WindowManager windowManager;
    /**
     * Told onPackageStart when a float launch is attempted and onPackageStop when a card show is
     * reported; null before init and after reset, so every use is null-checked.
     */
    private PackageLaunchTimer mapCardHelper;

    /**
     * Computed by reportStyleInfo from the cached card position. showFreeForm, isCardSupported,
     * isNeedShowFreeForm and checkAndRestartCard all refuse to act while it is false.
     */
    private volatile boolean isFloatSupported = false;
    /**
     * Set by showFreeForm; onStateChanged ignores dock changes until the first showFreeForm call.
     */
    private boolean isStarted;
    /**
     * -1 means no display yet. It is used for freeform task queries and to drop lifecycle events
     * coming from other displays.
     */
    private int carDisplayId = -1;
    /**
     * Pixel radius passed to setFreeFormScale; the scale is reapplied only when it is greater than
     * zero and a display id is known.
     */
    private float cardCornerRadius;
    /**
     * Taken from FreeFormUtils.isFreeFormDisabled at init. In this style the activity notifier and
     * dock-click callback are not registered, leaving page 0 does not hide the card, and deferred
     * starts wait 600 ms instead of 1000 ms.
     */
    private boolean isNewStyle;
    /**
     * While true, the dock and page callbacks and startFloatActivity do nothing; only
     * abortStartMapFreeForm sets or clears it.
     */
    private volatile boolean isAbortingStart = false;
    /**
     * Map package the user killed. isKilledBefore uses it to block automatic relaunch into the
     * card unless the intent is a voice start. It is cleared when a card is shown, by
     * goHomeRunnable, or by setKilledPkg with an empty value.
     */
    private String killedPkg = "";
    /**
     * Card bounds in car display pixels. While it is null, starts are refused, getCardBundle
     * returns an empty bundle and updateCardPosition does nothing; loadCardRect fills it lazily.
     */
    private Rect cardRect;
    /**
     * Copy-on-write so the notify loops can run while other code adds or removes callbacks.
     */
    private CopyOnWriteArrayList<CardWindowStatusCallback> cardCallbacks = new CopyOnWriteArrayList<>();
    private FreeFormTipView freeFormTipView;
    private MapCardPromptView promptView;
    private MapCardPromptView cruiseButtonView;
    private FreeFormTipMgr freeFormTipMgr;
    /**
     * Marks a card start that must wait for a previous full-screen activity to go back.
     * onDockStateChanged sets it from its isCheckTask argument. DelayedStartTask or the lifecycle
     * "onStopped" event consumes it, and startFloatActivity clears it for non-deferred launches.
     */
    private volatile boolean isPendingStart = false;
    /**
     * When true, startFloatActivity issues the launch twice. It is reset to true at init and
     * whenever the fixed package is killed before a launch.
     */
    private boolean isFirstShow = true;
    /**
     * Snapshot taken at init. When true, getStartUpMapPkg(true) returns "multiMapApp" instead of
     * the package.
     */
    private boolean hasSavedMapApp = false;
    /**
     * Package currently shown in the card; empty means none. onCardShown sets it and
     * hideCardWindow clears it.
     */
    private String currentPkg = "";
    /**
     * Shared by the tip view and the prompt view. It is built once as type 3 (covers the card) and
     * then only moved; it is set to null on reset and style switch so the next use rebuilds it
     * from the new cardRect.
     */
    private WindowManager.LayoutParams tipLayoutParams;
    /**
     * Atomic because it is set on the main thread but read from callers on any thread
     * (hideTipView, updateCardPosition, isCardShowing).
     */
    private AtomicBoolean isTipShowing = new AtomicBoolean(false);

    /**
     * onDockStateChanged starts a card only while this is true. onStateChanged sets it back to
     * true after each handled change, and setStateReady lets callers hold starts off.
     */
    private final AtomicBoolean isStateReady = new AtomicBoolean(true);
    private boolean isPromptShowing = false;
    private FreeFormTipMgr.OnFreeFormNoticeShowCallBack freeFormNoticeCallBack;
    /**
     * 0 means no cruise button, 1 means at the card's bottom left, 2 means above the dock. There
     * is only one button view, so this records where it currently sits.
     */
    private int cruiseButtonType = 0;
    private CarCruiseNotificationManager cruiseWindowHelper;
    private WindowManager.LayoutParams cruiseLayoutParams;
    /**
     * Intent saved by continueNavTask for a same-app navigation task that arrived away from home;
     * startByDockChange replays it once.
     */
    private Intent pendingIntent = null;
    /**
     * Thermal controller. When checkControl returns true, startFreeFormActivity shows its view
     * instead of the card, unless the package is whitelisted.
     */
    private MapFreeFormThermalController cruiseManager;

    /**
     * Copied from the intent's "isTaskOnSameApp" extra on each showFreeForm call;
     * startByDockChange uses it together with pendingIntent.
     */
    private boolean isTaskOnSameApp = false;
    /**
     * Posted with a 1000 ms delay when the user opens the killed map app with the dock in CAR_NAV;
     * it clears killedPkg only if that package is still the real top package.
     */
    private Runnable goHomeRunnable = () -> clearKilledPkg();
    /**
     * Static so the same object can be registered and later unregistered. It forwards every
     * lifecycle bundle to the current singleton's handleCallbackBundle.
     */
    private static final IHwActivityNotifierEx activityNotifier = new IHwActivityNotifierEx() {

        @Override
        public void call(Bundle bundle) {
            super.call(bundle);
            MapFreeFormCardManager.getInstance().handleCallbackBundle(bundle);
        }
    };

    private List<ILauncherStyleSwitchListener> styleSwitchListeners = new CopyOnWriteArrayList<>();
    /**
     * Set to true by isNeedShowFreeForm for any intent that targets a map app, and by
     * setSingleMapMode. While true, startFreeFormActivity skips its startup-package check.
     */
    private boolean isSingleMapMode = false;
    /**
     * A single reusable task, so one removeCallbacks call cancels any queued deferred start.
     */
    private DelayedStartTask startRunnable = new DelayedStartTask();

    /**
     * Deferred card start run on the background handler by postStartFreeForm. It acts only if
     * isPendingStart is still set, which means nothing else consumed it, and the dock is still on
     * CAR_HOME. The flag is cleared before showFreeForm so startFreeFormActivity does not defer
     * the start again.
     */
    private class DelayedStartTask implements Runnable {

        private Intent intent;

        private DelayedStartTask() {
        }

        @Override
        public void run() {
            if (!MapFreeFormCardManager.this.isPendingStart) {
                return;
            }
            MapFreeFormCardManager.this.isPendingStart = false;
            if (DockStateManager.getInstance().getCurrentDockState() == DockState.CAR_HOME) {
                MapFreeFormCardManager.this.showFreeForm(false, this.intent);
            }
        }

        public void setIntent(Intent intent) {
            this.intent = intent;
        }
    }

    private MapFreeFormCardManager() {
    }

    /**
     * Undoes what initCardManager set up: it releases the tip view, kills the app in the card,
     * clears the flags, unregisters all callbacks and releases the thermal controller. carContext,
     * carDisplayId and the listener lists are kept, so initCardManager can run again, as the style
     * switch does.
     */
    private void resetCardState() {
        FreeFormTipView freeFormTipView = this.freeFormTipView;
        if (freeFormTipView != null) {
            freeFormTipView.release();
        }
        destroyCardWindow();
        this.tipLayoutParams = null;
        this.isFloatSupported = false;
        this.isPendingStart = false;
        this.isPromptShowing = false;
        this.isPromptEnabled = false;
        this.killedPkg = "";
        this.cardRect = null;
        this.mapCardHelper = null;
        this.freeFormTipMgr = null;

        this.pendingIntent = null;
        this.isTaskOnSameApp = false;
        this.cruiseButtonType = 0;

        // Mirrors init, where the activity notifier is registered only in the old style.
        if (!isNewStyle()) {
            ActivityManagerEx.unregisterHwActivityNotifier(activityNotifier);
        }
        DockStateManager.unregisterViewClickCallback(this);
        DockStateManager.unregisterDockCallback(this);
        LauncherPageManager.getInstance().removePageChangeListener(this);
        LauncherAppState.getInstance().removeCallbacks(this);
        ConnectionManager.getInstance().removeDisplayCallback(this);
        ThirdPartyAppStatusManager.getInstance().removeTopAppCallback(this);

        if (cruiseManager != null) {
            cruiseManager.release();
            cruiseManager = null;
        }
        // Drops the position manager singleton so the next getInstance starts fresh.
        MapCardPositionMgr.resetInstance();

    }

    /**
     * Double-checked locking: it returns the existing instance without locking, and creates one
     * under the class lock only when none exists.
     */
    public static MapFreeFormCardManager getInstance() {
        MapFreeFormCardManager mapFreeFormCardManager = sInstance;
        if (mapFreeFormCardManager != null) {
            return mapFreeFormCardManager;
        }
        synchronized (MapFreeFormCardManager.class) {
            if (sInstance == null) {
                sInstance = new MapFreeFormCardManager();
            }
        }
        return sInstance;
    }

    /**
     * Releases everything and drops the singleton. A later getInstance returns a new, unconfigured
     * instance that needs initCardManager again.
     */
    public static synchronized void destroyInstance() {
        synchronized (MapFreeFormCardManager.class) {
            if (sInstance != null) {
                sInstance.releaseCardState();
            }
            sInstance = null;
        }
    }

    /**
     * Does nothing when no instance exists, so it never creates one just to remove a callback.
     */
    public static synchronized void removeCardCallback(CardWindowStatusCallback callback) {
        synchronized (MapFreeFormCardManager.class) {
            if (sInstance != null) {
                sInstance.removeCardWindowCallback(callback);
            }
        }
    }

    public static synchronized void setFreeFormNoticeCallback(FreeFormTipMgr.OnFreeFormNoticeShowCallBack noticeShowCallBack) {
        if (sInstance != null) {
            sInstance.setNoticeCallback(noticeShowCallBack);
        }
    }

    /**
     * Full release. Queued deferred starts and the killed-package clear are removed from the
     * background handler first, so they cannot run against the released state; then resetCardState
     * tears down the card.
     */
    private void releaseCardState() {
        this.styleSwitchListeners.clear();
        this.carContext = null;
        this.carDisplayId = -1;
        this.cardCallbacks.clear();

        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(this.startRunnable);

        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(goHomeRunnable);

        resetCardState();

        cruiseWindowHelper = null;
    }

    /**
     * Clears the killed package only when it is still the app in front.
     */
    private void clearKilledPkg() {
        if (!TextUtils.isEmpty(this.killedPkg) && TextUtils.equals(ThirdPartyAppStatusManager.getInstance().getRealPackage(), this.killedPkg)) {
            this.killedPkg = "";
        }
    }

    /**
     * Posted to the main thread by continueNavTask. If the launcher is off page 0 it dispatches
     * page change code 2, and it always hides every third-party app.
     */
    private static void resetLauncherState() {
        if (LauncherPageManager.getInstance().getCurrentPage() != 0) {
            LauncherStatusManager.getInstance().dispatchViewPageChange(2);
        }
        ThirdPartyAppStatusManager.getInstance().hideAllApps();
    }

    private void cancelStartRunnable() {
        if (TaskExecutor.getInstance().getBackgroundHandler().hasCallbacks(this.startRunnable)) {
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(this.startRunnable);
        }
    }

    /**
     * Runs on the caller's thread. It records the package, forgets any earlier kill, and tells
     * each card callback.
     */
    private void onCardShown(String pkg) {
        this.killedPkg = "";
        this.currentPkg = pkg;
        for (CardWindowStatusCallback callback : this.cardCallbacks) {
            callback.onCardWindowShow(pkg);
        }
    }

    public static synchronized void removeStyleListener(ILauncherStyleSwitchListener listener) {
        synchronized (MapFreeFormCardManager.class) {
            if (sInstance != null) {
                sInstance.removeStyleSwitchListener(listener);
            }
        }
    }

    /**
     * Leaves cardRect null when MapCardUtils cannot provide a size; callers check for null
     * afterwards.
     */
    private void loadCardRect() {
        if (this.cardRect == null) {
            MapCardUtils.getMapCardSize(this.carContext).ifPresent(rect -> this.cardRect = rect);
        }
    }

    /**
     * The flag is cleared at once while the view removal is posted to the main thread, so a second
     * call before it runs does not post another removal.
     */
    private void resetCardAnim() {
        if (!this.isPromptShowing) {
            return;
        }
        TaskExecutor.runOnMainThread(() -> hidePromptWindow());
        this.isPromptShowing = false;
    }

    /**
     * Besides reporting, this sets isFloatSupported from the cached position. For example, if the
     * cached position is 2 and isPositionPositive(2) is true, the flag becomes true and the report
     * string is {"style":1,"position":2}.
     */
    private void reportStyleInfo() {
        int position = MapCardPositionMgr.getInstance().getCachedPosition();
        this.isFloatSupported = MapCardPositionMgr.getInstance().isPositionPositive(position);
        String info = String.format(Locale.ENGLISH, "{\"style\":%d,\"position\":%d}", Integer.valueOf(this.isFloatSupported ? 1 : 0),
                Integer.valueOf(position));
        BdReporter.reportE(CarApplication.getAppContext(), 151, info);
    }

    /**
     * A dock click while the animation manager is ready cancels any queued deferred card start.
     */
    @Override
    public void onDockViewClick(DockState dockState) {
        if (AnimManager.getInstance().isAnimReady() && TaskExecutor.getInstance().getBackgroundHandler().hasCallbacks(this.startRunnable)) {
            TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(this.startRunnable);
        }
    }

    public boolean isNewStyle() {
        return this.isNewStyle;
    }

    public boolean isPromptEnabled() {
        return this.isPromptEnabled;
    }

    public void notifyNoticeShow() {
        FreeFormTipMgr.OnFreeFormNoticeShowCallBack onFreeFormNoticeShowCallBack = this.freeFormNoticeCallBack;
        if (onFreeFormNoticeShowCallBack != null) {
            onFreeFormNoticeShowCallBack.onFreeFormNoticeViewShow();
        }
    }

    private void setNoticeCallback(FreeFormTipMgr.OnFreeFormNoticeShowCallBack noticeShowCallBack) {
        this.freeFormNoticeCallBack = noticeShowCallBack;
    }

    /**
     * Ignores null and duplicates, so each callback is notified at most once per event.
     */
    public void addCardWindowCallback(CardWindowStatusCallback callback) {
        if (callback == null) {
            return;
        }

        if (!this.cardCallbacks.contains(callback)) {
            this.cardCallbacks.add(callback);
        }
    }

    private void removeCardWindowCallback(CardWindowStatusCallback callback) {
        if (this.cardCallbacks.contains(callback)) {
            this.cardCallbacks.remove(callback);
        }
    }

    /**
     * If float is supported but no freeform task is visible (-1), it re-reports currentPkg as
     * shown. onCardWindowShow then returns early for an empty or unpermitted package, or hides the
     * card when off home.
     */
    public void checkAndRestartCard() {
        if (this.isFloatSupported && FreeFormUtils.getVisibleFreeFormTaskId(this.carDisplayId) == -1) {
            onCardWindowShow(this.currentPkg, true);
        }
    }

    /**
     * A package counts as a map app only when the default-app manager knows it and reports type 2;
     * unknown packages give false.
     */
    public static boolean isMapApp(String packageName) {
        AppInfo appInfo = CarDefaultAppManager.getInstance().getAppByPackageName(packageName).orElse(null);
        return appInfo != null && appInfo.getType() == 2;
    }

    @Override
    public void onStateChanged(DockState dockState) {
        if (dockState == null || !this.isStarted) {
            DraleRiaLog.warn("MapFreeFormCardMgr ", "The map free form has not started up or dockState is null");
            return;
        }

        LauncherAppState launcherAppState = LauncherAppState.getInstance();
        // Dock changes are ignored until the launcher model has finished loading.
        boolean isModelInit = (launcherAppState == null || launcherAppState.getModel() == null || !launcherAppState.getModel().isLoadFinished()) ? false
                : true;
        if (!isModelInit) {
            DraleRiaLog.warn("MapFreeFormCardMgr ", "apps has not load finished");
            return;
        }

        DraleRiaLog.warn("MapFreeFormCardMgr ", "is card anim :mIsCardWindowAnim=" + this.isAbortingStart);

        if (this.isAbortingStart) {
            return;
        }
        // Passes true so any start triggered here is deferred until the previous activity goes
        // back; then it re-arms isStateReady.
        onDockStateChanged(true);
        this.isStateReady.set(true);
    }

    /**
     * Starts the card only when the dock is on CAR_HOME, no third-party app is in front
     * (getRealPackage is null) and the launcher is on page 0; in any other state it hides the
     * card. The isCheckTask value is stored in isPendingStart, which makes showFreeForm defer the
     * launch through postStartFreeForm.
     */
    private void onDockStateChanged(boolean isCheckTask) {
        DockState dockState = DockStateManager.getInstance().getCurrentDockState();
        if (dockState != DockState.CAR_HOME || ThirdPartyAppStatusManager.getInstance().getRealPackage() != null
                || LauncherPageManager.getInstance().getCurrentPage() != 0) {
            // Opening the killed map app while in navigation counts as a deliberate choice, so the
            // clear is rescheduled for 1000 ms later, replacing any earlier posting.
            if (dockState == DockState.CAR_NAV && !TextUtils.isEmpty(this.killedPkg) && TextUtils.equals(ThirdPartyAppStatusManager.getInstance().getRealPackage(), this.killedPkg)) {
                DraleRiaLog.info("MapFreeFormCardMgr ", "user open map app on car, clear saved kill pkg.");
                TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(this.goHomeRunnable);
                TaskExecutor.getInstance().getBackgroundHandler().postDelayed(this.goHomeRunnable, 1000L);
            }
            hideFreeWindow();
            return;
        }
        AppInfo appInfo = CarDefaultAppManager.getInstance().getDefaultMapApp();
        if (appInfo == null || TextUtils.isEmpty(appInfo.getPackageName())) {
            DraleRiaLog.warn("MapFreeFormCardMgr ", "onStateChanged: no default app");
            return;
        }
        // When isStateReady is false, the state is left as it is and no start is attempted.
        if (this.isStateReady.get()) {
            this.isPendingStart = isCheckTask;
            DraleRiaLog.info("MapFreeFormCardMgr ", "start by dock state changed callback");
            startByDockChange(appInfo.getIntent().orElse(null));
        }
    }

    /**
     * Page 0 with the dock on CAR_HOME triggers a start; in the new style it does so only when no
     * floating window is already visible. Moving to any other page hides the card only in the old
     * style.
     */
    @Override
    public void onPageSelected(int position) {
        AppInfo appInfo = CarDefaultAppManager.getInstance().getDefaultMapApp();
        if (appInfo == null) {
            DraleRiaLog.warn("MapFreeFormCardMgr ", "onPageSelected: no default app");
            hideFreeWindow();
            return;
        }
        if (this.isAbortingStart) {
            return;
        }
        DraleRiaLog.info("MapFreeFormCardMgr ", "onPageSelected: position = " + position);
        if (position == 0) {
            boolean isCheckTask = DockStateManager.getInstance().getCurrentDockState().equals(DockState.CAR_HOME);

            if (isNewStyle()) {
                isCheckTask = isCheckTask && !FreeFormUtils.isFloatingWindowVisible();
            }

            if (isCheckTask) {
                DraleRiaLog.info("MapFreeFormCardMgr ", "start by page changed callback");
                startByDockChange(appInfo.getIntent().orElse(null));
            }
            return;
        }

        if (!isNewStyle()) {
            hideFreeWindow();
        }
    }

    /**
     * The coordinates are ignored; it only removes the dock-position cruise button (type 2) on the
     * main thread.
     */
    @Override
    public void notifyBackToLauncher(int oldX, int newX) {
        TaskExecutor.runOnMainThread(() -> notifyBackToLauncherDelayed());
    }

    /**
     * Stores the intent for replay on the next dock change, resets the launcher on the main
     * thread, and returns 0 as though the start succeeded; a null intent returns -1.
     */
    private int continueNavTask(Intent intent) {
        if (intent == null) {
            return -1;
        }
        this.pendingIntent = intent;

        TaskExecutor.getInstance().getMainHandler().post(() -> resetLauncherState());
        DraleRiaLog.info("MapFreeFormCardMgr ", "initiate nav task continuously on same app");
        return 0;
    }

    /**
     * Hides the card overlays when the app showing in the card is among the removed apps.
     */
    @Override
    public void bindAppInfosRemoved(List<AppInfo> appInfos) {
        if (CommonUtil.isCollectionEmpty(appInfos)) {
            return;
        }

        for (AppInfo appInfo : appInfos) {
            if (TextUtils.equals(appInfo.getPackageName(), this.currentPkg)) {
                hideCardWindow();
                return;
            }
        }
    }

    public void addStyleSwitchListener(final ILauncherStyleSwitchListener listener) {
        if (listener == null) {
            return;
        }

        if (!this.styleSwitchListeners.contains(listener)) {
            this.styleSwitchListeners.add(listener);
        }
    }

    private void removeStyleSwitchListener(final ILauncherStyleSwitchListener listener) {
        if (listener == null) {
            return;
        }

        if (this.styleSwitchListeners.contains(listener)) {
            this.styleSwitchListeners.remove(listener);
        }
    }

    /**
     * Hides the card, kills the given package on the main thread, and stops multi-location on the
     * car.
     */
    public void hideFreeWindowForPkg(String packageName) {
        hideFreeWindow();

        TaskExecutor.runOnMainThread(() -> killAppPkg(packageName));
        DraleRiaCruiseManager.getInstance().stopCarMultiLocation();
    }

    /**
     * Like showCruiseAfterTop, it only removes the dock-position (type 2) cruise button.
     */
    private void notifyBackToLauncherDelayed() {
        hideCruiseButtonAsync(2);
    }

    private void showCruiseAfterTop() {
        hideCruiseButtonAsync(2);
    }

    public boolean isFloatFeatureOn() {
        return FreeFormUtils.isFreeFormEnable();
    }

    /**
     * Hiding the freeform stack is posted to the main thread, while the overlays are hidden right
     * away; a RuntimeException from either step is logged and swallowed.
     */
    public void hideFreeWindow() {
        try {
            TaskExecutor.runOnMainThread(() -> hideFreeFormStack());
            hideCardWindow();
        } catch (RuntimeException unused) {
            DraleRiaLog.warn("MapFreeFormCardMgr ", "hideFreeWindow catch exception. ");
        }
    }

    /**
     * Asks the system to make the freeform stack on the car display invisible, passing an empty
     * task list; the returned ids are only used for logging.
     */
    private void hideFreeFormStack() {
        int[] taskIds = ActivityManagerEx.setFreeformStackVisibility(this.carDisplayId, new int[0], false);
        if (taskIds != null && taskIds.length > 0) {
            DraleRiaLog.warn("MapFreeFormCardMgr ", "hideFreeWindow success " + taskIds.length);
        }
    }

    /**
     * A show is accepted only for a non-empty package that holds the card-window permission or is
     * a custom map app. Off the home page it hides the card instead; a false isShow just hides the
     * overlays.
     */
    public void onCardWindowShow(String pkg, boolean isShow) {
        if (isShow) {
            boolean isCommaCardsFeaturePermitted = ThirdAppAuthMgr.getInstance().isPermittedStrict(pkg, null,
                    ThirdPermissionEnum.CARD_WINDOW_CAPABILITY_PERMISSION)
                    || MapConstant.isCustMapApp(pkg);
            if (TextUtils.isEmpty(pkg) || !isCommaCardsFeaturePermitted) {
                return;
            }

            if (DockStateManager.getInstance().getCurrentDockState() != DockState.CAR_HOME || LauncherPageManager.getInstance().getCurrentPage() != 0) {
                hideFreeWindow();
                return;
            }
            onCardShown(pkg);
            if (this.mapCardHelper != null) {
                this.mapCardHelper.onPackageStop(pkg);
                return;
            }
            return;
        }
        hideCardWindow();
    }

    /**
     * Only the vertical offset is applied; offsetX is unused. The offset is added to the stored
     * cardRect, which is never changed, so calls do not accumulate. For example, top 100 and
     * bottom 400 with offsetY -50 give 50 and 350, applied to the freeform task, the tip window
     * and the thermal view.
     */
    public void updateCardPosition(int offsetX, int offsetY) {
        if (this.cardRect == null) {
            return;
        }
        Rect rect = new Rect(this.cardRect);
        rect.top += offsetY;
        rect.bottom += offsetY;
        if (FreeFormUtils.isFloatingWindowVisible()) {
            FreeFormUtils.setDraleRiaFreeFormPosition(this.currentPkg, rect, 0);
        }
        if (this.isTipShowing.get()) {
            this.tipLayoutParams.x = rect.left;
            this.tipLayoutParams.y = rect.top;
            this.windowManager.updateViewLayout(this.freeFormTipView, this.tipLayoutParams);
        }

        if (cruiseManager != null) {
            cruiseManager.updateViewPosition(rect);
        }
    }

    /**
     * Call order matters. reportStyleInfo sets isFloatSupported, and the method returns before
     * registering anything when float is unsupported or there is no car context. isPromptEnabled
     * and isNewStyle are set before the context check.
     */
    public void initCardManager() {
        this.carContext = CarDisplayUtils.getCarDisplayContext().orElse(null);
        this.carDisplayId = CarDisplayUtils.getCastingDisplayId();
        DraleRiaLog.info("MapFreeFormCardMgr ", " mCarDisplayId = " + this.carDisplayId);

        reportStyleInfo();
        if (!this.isFloatSupported) {
            DraleRiaLog.warn("MapFreeFormCardMgr ", "map float feature not support by system or launcher is not new style.");
            return;
        }
        this.isPromptEnabled = FreeFormUtils.isPreScreenSizeSupport();
        this.isNewStyle = FreeFormUtils.isFreeFormDisabled();
        if (this.carContext == null) {
            DraleRiaLog.warn("MapFreeFormCardMgr ", "can not get car context.");
            return;
        }
        this.isFirstShow = true;

        this.cardCornerRadius = this.carContext.getResources().getDimensionPixelSize(R.dimen.base_home_view_corner_radius);
        this.cardRect = MapCardUtils.getMapCardSize(this.carContext).orElse(null);
        this.mapCardPkg = DraleRiaSettings.getInstance().getString("SP_mapCardApp", "");

        // Snapshot taken once; later saveMapCardApp calls do not change it until the next init.
        this.hasSavedMapApp = !TextUtils.isEmpty(this.mapCardPkg);

        this.cruiseWindowHelper = CarCruiseNotificationManager.getInstance();
        this.freeFormTipMgr = new FreeFormTipMgr();
        FreeFormUtils.setFreeFormScale(this.carContext, this.carDisplayId, this.cardCornerRadius);
        this.mapCardHelper = new PackageLaunchTimer();

        // Lifecycle events and dock clicks are only listened to in the old style.
        if (!isNewStyle()) {
            ActivityManagerEx.registerHwActivityNotifier(activityNotifier, "activityLifeState");
            DockStateManager.getInstance().registerViewClickCallback(this);
        }
        DockStateManager.getInstance().registerDockCallback(this);
        LauncherPageManager.getInstance().addPageChangeListener(this);
        ConnectionManager.getInstance().addDisplayCallback(this);
        LauncherAppState.getInstance().addCallbacks(this);
        ThirdPartyAppStatusManager.getInstance().addTopAppCallback(this);

        // Created only once and released in resetCardState, so re-init after a reset builds a new
        // controller.
        if (cruiseManager == null) {
            cruiseManager = new MapFreeFormThermalController();
            cruiseManager.registerListeners();
        }
    }

    /**
     * The setting always receives the latest package, but the in-memory value keeps the first one.
     * For example, starting from empty, saving "a" and then "b" persists "b" while
     * getStartUpMapPkg(false) still returns "a" until the next init.
     */
    public void saveMapCardApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return;
        }

        if (TextUtils.isEmpty(this.mapCardPkg)) {
            this.mapCardPkg = packageName;
        }
        DraleRiaSettings.getInstance().putString("SP_mapCardApp", packageName);
    }

    /**
     * For example, if a package was saved before init, multi mode returns the marker
     * "multiMapApp"; without a saved package, or when not in multi mode, it returns mapCardPkg,
     * which may be empty.
     */
    public String getStartUpMapPkg(boolean isMultiMode) {
        if (!isMultiMode) {
            return this.mapCardPkg;
        }
        return this.hasSavedMapApp ? "multiMapApp" : this.mapCardPkg;
    }

    /**
     * True when float is supported and either the visible freeform task id equals sessionId or the
     * package is among the freeform packages on the car display.
     */
    public boolean isCardSupported(String packageName, int sessionId) {
        return this.isFloatSupported && (FreeFormUtils.getVisibleFreeFormTaskId(this.carDisplayId) == sessionId || FreeFormUtils
                .getFreeFormPkgs(this.carDisplayId)
                .contains(packageName));
    }

    /**
     * An empty value clears the record, and a non-map package is ignored; a map package hides the
     * card overlays and is remembered so it is not relaunched automatically.
     */
    public void setKilledPkg(String killedPkg) {
        if (TextUtils.isEmpty(killedPkg)) {
            this.killedPkg = killedPkg;
            return;
        }

        if (isMapApp(killedPkg)) {
            hideCardWindow();
            this.killedPkg = killedPkg;
        }
    }

    /**
     * For example, cardRect (10,20,410,320) gives width 400, height 300, x 10 and y 20.
     * isInCardWindow tells whether the package is the one currently in the card.
     */
    public Bundle getCardBundle(String packageName) {
        Bundle bundle = new Bundle();

        if (this.cardRect == null || TextUtils.isEmpty(packageName)) {
            DraleRiaLog.warn("MapFreeFormCardMgr ", "card size is null or pkg name is empty.");
            return bundle;
        }

        bundle.putInt("windowWidthPixels", this.cardRect.width());
        bundle.putInt("windowHeightPixels", this.cardRect.height());
        bundle.putInt("window_position_x", this.cardRect.left);
        bundle.putInt("window_position_y", this.cardRect.top);

        bundle.putBoolean("window_support_operating", FreeFormUtils.isPreScreenSizeSupport());

        bundle.putBoolean("isInCardWindow", TextUtils.equals(packageName, this.currentPkg));

        return bundle;
    }

    /**
     * Returns 0 on success and -1 for a null intent, no context, a missing activity or a
     * SecurityException. The icon animation, when requested, is started before the launch intent
     * is built for the car display.
     */
    private int startActivitySafely(Intent intent, boolean isShowIcon) {
        if (intent == null || this.carContext == null) {
            DraleRiaLog.warn("MapFreeFormCardMgr ", "startActivitySafely fail param null");
            return -1;
        }
        try {
            if (isShowIcon) {
                AnimManager.getInstance().startAnimFromIntent(intent);
            }
            this.carContext.startActivity(CarDisplayUtils.buildLaunchIntent(intent));
            return 0;
        } catch (ActivityNotFoundException unused) {
            DraleRiaLog.error("MapFreeFormCardMgr ", "ActivityNotFoundException from context");
            return -1;
        } catch (SecurityException unused) {
            DraleRiaLog.error("MapFreeFormCardMgr ", "Activity does not have the permission to launch from context");
            return -1;
        }
    }

    public void abortStartFreeForm(boolean isAbort) {
        abortStartMapFreeForm(isAbort, false);
    }

    /**
     * Acts only when the animation manager is ready. Aborting sets the flag and cancels any queued
     * start. Resuming can first cancel the queued start and then re-run onDockStateChanged, so a
     * fresh deferred start replaces the old one.
     */
    public void abortStartMapFreeForm(boolean isAbort, boolean isCheckTask) {
        if (!AnimManager.getInstance().isAnimReady()) {
            return;
        }
        DraleRiaLog.info("MapFreeFormCardMgr ", "abortStartMapFreeForm isAbort=" + isAbort + "\t delay=" + isCheckTask);
        if (isAbort) {
            this.isAbortingStart = true;
            cancelStartRunnable();
        } else {
            if (isCheckTask) {
                cancelStartRunnable();
            }
            this.isAbortingStart = false;
            onDockStateChanged(isCheckTask);
        }
    }

    public boolean isCardModeWorking() {
        return FreeFormUtils.isFloatingWindowVisible();
    }

    private static void startMapCardAnim(String packageName) {
        AnimManager.getInstance().dispatchPendingMode(packageName);
    }

    /**
     * Reapplies the corner scale, positions the package's freeform window with mode 1, and
     * dispatches its pending animation mode 350 ms later on the main thread, if it has one.
     */
    public void updateCardSize(String packageName) {
        if (this.carDisplayId != -1 && Float.compare(this.cardCornerRadius, 0.0f) > 0) {
            FreeFormUtils.setFreeFormScale(this.carContext, this.carDisplayId, this.cardCornerRadius);
        }
        FreeFormUtils.setDraleRiaFreeFormPosition(packageName, this.cardRect, 1);
        if (!AnimManager.getInstance().hasPendingMode(packageName)) {
            return;
        }
        TaskExecutor.getInstance().getMainHandler().postDelayed(() -> startMapCardAnim(packageName), 350L);
    }

    /**
     * Launches pkg into the card at cardRect after setting its freeform position with mode 0.
     * Without the card-window permission it hides the overlays instead. isStartMap false clears
     * isPendingStart.
     */
    private void startFloatActivity(String pkg, Intent intent, boolean isStartMap) {
        if (this.isAbortingStart) {
            return;
        }

        DraleRiaLog.info("MapFreeFormCardMgr ", "startFreeForm : startFloatActivity. CardSize =" + this.cardRect);
        if (this.carDisplayId != -1 && Float.compare(this.cardCornerRadius, 0.0f) > 0) {
            FreeFormUtils.setFreeFormScale(this.carContext, this.carDisplayId, this.cardCornerRadius);
        }

        if (ThirdAppAuthMgr.getInstance().isPermittedStrict(pkg, null, ThirdPermissionEnum.CARD_WINDOW_CAPABILITY_PERMISSION)
                || MapConstant.isCustMapApp(pkg)) {

            // The fixed package, when not already in freeform, not card-supported and not started
            // from the phone, is killed first and isFirstShow is set, so the launch below is
            // issued twice.
            if ("com.autonavi.minimap".equals(pkg) && !FreeFormUtils.isPkgInFreeForm("com.autonavi.minimap") && !isCardSupported("com.autonavi.minimap", 0)
                    && !isStartOnPhone(intent)) {
                killAppPkg(pkg);
                this.isFirstShow = true;
            }
            FreeFormUtils.setDraleRiaFreeFormPosition(pkg, this.cardRect, 0);

            FreeFormUtils.startFloatActivity(this.carContext, CarDisplayUtils.buildLaunchIntent(intent), this.cardRect);
            // the first start is issued twice
            if (this.isFirstShow) {
                FreeFormUtils.startFloatActivity(this.carContext, CarDisplayUtils.buildLaunchIntent(intent), this.cardRect);
                this.isFirstShow = false;
            }
            // The prompt and cruise notification are posted to the main thread, while the show is
            // recorded and the callbacks are notified at once on this thread.
            TaskExecutor.getInstance().getMainHandler().post(() -> onFloatActivityStarted(pkg));
            onCardShown(pkg);
        } else {
            hideCardWindow();
        }
        // The helper hears about the start even when the permission check failed.
        if (this.mapCardHelper != null) {
            this.mapCardHelper.onPackageStart(pkg);
        }
        if (!isStartMap) {
            this.isPendingStart = false;
        }
    }

    /**
     * Side effect: any intent for a map app sets single-map mode, and nothing here resets it. A
     * voice start returns true whenever float is supported; otherwise the result says whether the
     * map app is the visible freeform package or among the freeform packages.
     */
    public boolean isNeedShowFreeForm(Intent intent) {
        if (intent == null) {
            DraleRiaLog.warn("MapFreeFormCardMgr ", "isNeedShowFreeForm : intent is null");
            return false;
        }
        String pkg = getPkgNameFromIntent(intent);
        boolean isMapApp = isMapApp(pkg);
        if (isMapApp) {
            this.isSingleMapMode = true;
        }
        boolean isPkgInFreeForm = false;
        if (this.isFloatSupported && isMapApp
                && (FreeFormUtils.getVisibleFreeFormPkg(this.carDisplayId).equals(pkg)
                        || FreeFormUtils.getFreeFormPkgs(this.carDisplayId).contains(pkg))) {
            isPkgInFreeForm = true;
        }

        if (this.isFloatSupported && IntentWrapperUtils.getBooleanExtra(intent, "IS_START_FROM_VOICE", false)) {
            DraleRiaLog.info("MapFreeFormCardMgr ", "isNeedShowFreeForm : is start from voice");
            return true;
        }

        DraleRiaLog.info("MapFreeFormCardMgr ", "isNeedShowFreeForm : pkgName = " + pkg + " isNeedShow = " + isPkgInFreeForm);
        return isPkgInFreeForm;
    }

    /**
     * Uses the explicit package if there is one. Otherwise the data URI is used: two fixed URI
     * prefixes map to one fixed package, other URIs go through BaseMapConstant, and an unknown URI
     * gives "". With no package and no URI the empty or null package is returned unchanged.
     */
    private String getPkgNameFromIntent(Intent intent) {
        String pkg = intent.getPackage();
        if (TextUtils.isEmpty(pkg)) {
            Uri uri = intent.getData();
            if (uri == null || TextUtils.isEmpty(uri.toString())) {
                return pkg;
            }

            // 百度地图兼容处理
            if (uri.toString().contains("baidumap://hicarmap") || uri.toString().contains("baidumap://map")) {
                pkg = "com.baidu.BaiduMap";
            } else {
                pkg = BaseMapConstant.getUriToPackageName(uri.toString()).orElse("");
            }
        }
        return pkg;
    }

    /**
     * Voice starts bypass the killed-package block.
     */
    private boolean isKilledBefore(String pkgName, Intent intent) {
        return !TextUtils.isEmpty(this.killedPkg) && this.killedPkg.equals(pkgName)
                && !IntentWrapperUtils.getBooleanExtra(intent, "IS_START_FROM_VOICE", false);
    }

    private boolean isStartOnPhone(Intent intent) {
        return IntentWrapperUtils.getBooleanExtra(intent, "isStartOnPhone", false);
    }

    /**
     * Runs an ordered chain of gates before launching: startup-package policy, map support, tip,
     * thermal control, deferral, home page, card size and killed package. It returns 0 when the
     * card was launched or a tip was scheduled; it returns -1 when the start was refused or
     * deferred.
     */
    private int startFreeFormActivity(final String packageName, final Intent intent, final boolean isShowIcon) {
        // For example, with no package saved at init and saveMapCardApp("a") called later, only
        // "a" passes here unless single-map mode is on. With a package saved at init the
        // "multiMapApp" marker lets any package through.
        if (this.isSingleMapMode || TextUtils.equals(getStartUpMapPkg(true), "multiMapApp") || TextUtils
                .equals(getStartUpMapPkg(true), packageName)) {

            if (!MapFreeFormCardManager.isSupportedMapApp(packageName)) {
                DraleRiaLog.warn("MapFreeFormCardMgr ", "startFreeFormActivity failed: app not support.");
                return -1;
            }
            // Another package already in the card is hidden and killed before this one takes its
            // place.
            hideOtherCard(packageName);
            // A tip that has not been shown yet, or that may be shown again, takes priority. The
            // launch is then left to the tip's confirm button, and 0 is returned.
            if (this.freeFormTipMgr != null && (!this.freeFormTipMgr.hasShownTip(packageName) || this.freeFormTipMgr.canShowTip(packageName))) {
                delayShowFreeFormTip(packageName, intent, isShowIcon);
                return 0;
            }

            hideTipView();
            if (!HagBlockWhiteManager.getInstance().isInWhiteList(packageName) && this.cruiseManager != null && this.cruiseManager.checkControl()) {
                this.cruiseManager.showThermalControlView();
                return -1;
            }

            // A deferrable start while another activity is still going back is queued through
            // postStartFreeForm instead of launched now.
            if (isShowIcon && this.isPendingStart) {
                postStartFreeForm(intent);
                return -1;
            }
            if (DockStateManager.getInstance().getCurrentDockState() != DockState.CAR_HOME || LauncherPageManager.getInstance().getCurrentPage() != 0) {
                DraleRiaLog.warn("MapFreeFormCardMgr ", "startFreeFormActivity : not launcher, stop show.");
                return -1;
            }
            loadCardRect();
            if (this.cardRect == null) {
                DraleRiaLog.warn("MapFreeFormCardMgr ", "startFreeFormActivity : get mapCardSize fail.");
                return -1;
            }
            if (isKilledBefore(packageName, intent)) {
                DraleRiaLog.warn("MapFreeFormCardMgr ", "showFreeForm : user kill this before, do not start.");
                return -1;
            }
            startFloatActivity(packageName, intent, isShowIcon);
            return 0;
        }
        DraleRiaLog.warn("MapFreeFormCardMgr ",
                "startFreeFormActivity: the map card app sets as single map, shouldn't show other map when startup");
        return -1;
    }

    /**
     * "Voice" here also covers intents without an explicit package, which are resolved from the
     * URI. With no visible freeform package the result is voice, map app and home, and thermal
     * control not blocking. With a visible one it also requires that it is this package.
     */
    private boolean isFreeFormInFront(Intent intent, String pkgName, boolean isHome) {
        boolean isFromVoice = IntentWrapperUtils.getBooleanExtra(intent, "IS_START_FROM_VOICE", false) || TextUtils.isEmpty(intent.getPackage());
        boolean isMapApp = isMapApp(pkgName);

        String visiblePkgName = FreeFormUtils.getVisibleFreeFormPkg(this.carDisplayId);
        if (TextUtils.isEmpty(visiblePkgName)) {
            return (this.cruiseManager == null || !this.cruiseManager.checkControl() || !isFromVoice) && isFromVoice && isMapApp && isHome;
        }
        return isFromVoice && isMapApp && isHome && TextUtils.equals(visiblePkgName, pkgName);
    }

    /**
     * Opens a map app full screen; it returns false only for non-map packages. The card state and
     * the delay decision are read before the toggle, so they reflect the state before the switch.
     */
    public boolean startFullMap(Intent intent) {
        String pkgName = getPkgNameFromIntent(intent);
        if (!isMapApp(pkgName)) {
            return false;
        }
        boolean isCardModeWorking = isCardModeWorking();
        final boolean isNeedDelay = TextUtils.equals(this.currentPkg, pkgName) && "com.autonavi.minimap".equals(pkgName)
                && FreeFormUtils.isPkgInFreeForm("com.autonavi.minimap") && isCardModeWorking();
        Rect curRect = CarDisplayUtils.getUsableRect();

        // Short-circuit: the position is set to the usable rect with mode 2 only when the
        // animation manager is ready and no card is working, and a non-zero result falls back to
        // toggling the freeform task to full screen.
        if (!AnimManager.getInstance().isAnimReady() || isCardModeWorking()
                || FreeFormUtils.setDraleRiaFreeFormPosition(pkgName, curRect, 2) != 0) {
            FreeFormUtils.toggleFreeFormToFullScreen(this.carDisplayId, pkgName);
        }
        // The activity is not relaunched when CarCruiseManager reports the package cruising while
        // the card was working. For the fixed package already in the card, the launch is delayed
        // 300 ms when the prompt is disabled and animation is supported. The icon animation runs
        // only when switching to a different package.
        if (!CarCruiseManager.isBaiduMapCruising(pkgName) || !isCardModeWorking) {
            DraleRiaLog.info("MapFreeFormCardMgr ", "startFullMap::startActivitySafely");
            if (isNeedDelay && !this.isPromptEnabled && AnimManager.getInstance().isAnimSupported()) {
                TaskExecutor.getInstance().getMainHandler().postDelayed(() -> startFullMapDelayed(intent), 300L);
            } else {
                startActivitySafely(intent, !TextUtils.equals(this.currentPkg, pkgName));
            }
        }
        return true;
    }

    private void startFullMapDelayed(Intent intent) {
        startActivitySafely(intent, false);
    }

    /**
     * Main entry point. isShowIcon false asks for the card and true asks for full screen. It
     * returns -1 when float is unsupported, the intent is null, or the mode is IDLE or
     * PHONE_ALONE.
     */
    public int showFreeForm(boolean isShowIcon, Intent intent) {
        if (!this.isFloatSupported || intent == null) {
            DraleRiaLog.warn("MapFreeFormCardMgr ", "showFreeForm : intent is null.");
            return -1;
        }

        ModeName mode = ModeSwitchContext.getInstance().getCurrentModeName();
        if (mode == ModeName.IDLE || mode == ModeName.PHONE_ALONE) {
            DraleRiaLog.warn("MapFreeFormCardMgr ", "showFreeForm : currentModeName : " + mode);
            return -1;
        }

        setStarted(true);

        boolean isHome = DockStateManager.getInstance().getCurrentDockState() == DockState.CAR_HOME && LauncherPageManager.getInstance().getCurrentPage() == 0;

        this.isTaskOnSameApp = IntentWrapperUtils.getBooleanExtra(intent, "isTaskOnSameApp", false);
        // A same-app navigation task that arrives off the home page and outside CAR_NAV is stored
        // for replay instead of started now.
        if (this.isTaskOnSameApp && !isHome && DockStateManager.getInstance().getCurrentDockState() != DockState.CAR_NAV) {
            return continueNavTask(intent);
        }
        String pkg = getPkgNameFromIntent(intent);
        boolean isFreeFormInFront = isFreeFormInFront(intent, pkg, isHome);
        DraleRiaLog.warn("MapFreeFormCardMgr ", "showFreeForm : pkgName = " + pkg + " isFullScreen = " + isShowIcon + " isFreeFormInFront = " + isFreeFormInFront);
        // The card path runs for card requests, and also for voice-started map apps that are
        // already in front at home; it passes true, so a pending start is deferred.
        if (!isShowIcon || isFreeFormInFront) {
            return startFreeFormActivity(pkg, intent, true);
        }

        // Full-screen path: the card is hidden when animation is not ready, the fixed package is
        // killed unless it is in freeform or started on the phone, and any queued card start is
        // cancelled before the map opens full screen.
        if (!AnimManager.getInstance().isAnimReady()) {
            hideFreeWindow();
        }
        if ("com.autonavi.minimap".equals(pkg) && !FreeFormUtils.isPkgInFreeForm("com.autonavi.minimap") && !isStartOnPhone(intent)) {
            killAppPkg(pkg);
        }
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(this.startRunnable);
        DraleRiaLog.info("MapFreeFormCardMgr ", "showFreeForm : startActivityForResultSafely");
        return startFullMap(intent) ? 0 : -1;
    }

    /**
     * Replaces any queued start with this intent; the delay is 600 ms in the new style and 1000 ms
     * otherwise.
     */
    private void postStartFreeForm(Intent intent) {
        TaskExecutor.getInstance().getBackgroundHandler().removeCallbacks(this.startRunnable);
        this.startRunnable.setIntent(intent);
        long delayTime = isNewStyle() ? 600L : 1000L;
        DraleRiaLog.warn("MapFreeFormCardMgr ", "startFreeFormActivity : wait activity to back. time=" + delayTime);
        TaskExecutor.getInstance().getBackgroundHandler().postDelayed(this.startRunnable, delayTime);
    }

    /**
     * Does nothing until the launcher model has loaded, then asks for the default map app in the
     * card; a missing intent makes showFreeForm return -1.
     */
    @Override
    public void onDisplayResume() {
        DraleRiaLog.info("MapFreeFormCardMgr ", "onDisplayResume");
        if (!LauncherAppState.getInstance().getModel().isLoadFinished()) {
            DraleRiaLog.warn("MapFreeFormCardMgr ", "onDisplayResume : apps have not load finished.");
            return;
        }
        // 显示投屏界面需要显示地图卡片：需要显示当前默认的地图卡片
        AppInfo defaultAppInfo = CarDefaultAppManager.getInstance().getDefaultMapApp();
        if (defaultAppInfo != null) {
            showFreeForm(false, defaultAppInfo.getIntent().orElse(null));
        }
    }

    @Override
    public void onDisplayPause() {
        DraleRiaLog.info("MapFreeFormCardMgr ", "onDisplayPause");
    }

    /**
     * Handles lifecycle events only for the default map app on the car display. A resume in
     * windowing mode 102 while off home hides the card. If a start is pending, a stop in windowing
     * mode 10 launches the card directly; isShowIcon is false, so the launch is not deferred again
     * and startFloatActivity clears the pending flag.
     */
    private void handleCallbackBundle(Bundle bundle) {
        if (BundleUtils2.isEmpty(bundle)) {
            DraleRiaLog.warn("MapFreeFormCardMgr ", "call: extras is empty");
            return;
        }
        if (!isOnCardDisplay(bundle)) {
            return;
        }
        Parcelable parcelable = BundleUtils2.getParcelable(bundle, "comp").orElse(null);
        if (!(parcelable instanceof ComponentName)) {
            return;
        }
        ComponentName componentName = (ComponentName) parcelable;
        AppInfo appInfo = CarDefaultAppManager.getInstance().getDefaultMapApp();
        if (appInfo == null || !appInfo.getIntent().isPresent()) {
            return;
        }
        String packageName = componentName.getPackageName();
        if (!TextUtils.equals(appInfo.getPackageName(), packageName)) {
            return;
        }
        int windowingMode = BundleUtils2.getInt(bundle, "windowingMode", -1);
        String state = BundleUtils2.getString(bundle, "state", "");
        if ("onResume".equals(state) && windowingMode == 102
                && (DockStateManager.getInstance().getCurrentDockState() != DockState.CAR_HOME
                        || LauncherPageManager.getInstance().getCurrentPage() != 0)) {
            DraleRiaLog.info("MapFreeFormCardMgr ", "call: hide free window");
            hideFreeWindow();
            return;
        }
        if (!this.isPendingStart) {
            return;
        }
        if ("onStopped".equals(state) && windowingMode == 10) {
            DraleRiaLog.info("MapFreeFormCardMgr ", "call: start free activity");
            startFreeFormActivity(packageName, appInfo.getIntent().orElse(null), false);
        }
    }

    private void setTipIcon(AppInfo info) {
        this.freeFormTipView.setTitleIcon(info.getmIcon());
    }

    /**
     * Type 1 also shows the app's label as scrolling text; the icon is set only when the app is
     * known.
     */
    private void showTipView(String packageName, int type) {
        if (type == 1) {
            this.freeFormTipView.setScrollText(CarMapController.getInstance().getMapAppLabel(packageName));
        }
        this.freeFormTipView.setStyle(type);
        CarDefaultAppManager.getInstance().getAppByPackageName(packageName).ifPresent(this::setTipIcon);
    }

    /**
     * Does nothing unless a tip is showing; the removal itself is posted to the main thread.
     */
    private void hideTipView() {
        if (this.freeFormTipView == null || !this.isTipShowing.get()) {
            return;
        }
        TaskExecutor.runOnMainThread(() -> hideFreeFormTipView());
        DraleRiaLog.info("MapFreeFormCardMgr ", "hideFreeFormTipView");
    }

    /**
     * If the app has a launch intent it is opened full screen; otherwise the tip is hidden and
     * each callback is told the card is gone.
     */
    private void handleCardHideForPkg(String pkg) {
        AppInfo cardPkgAppInfo = CarDefaultAppManager.getInstance().getAppByPackageName(pkg).orElse(null);
        if (cardPkgAppInfo != null && cardPkgAppInfo.getIntent().isPresent()) {
            showFreeForm(true, cardPkgAppInfo.getIntent().get());
            return;
        }
        hideTipView();
        for (CardWindowStatusCallback cardCallback : this.cardCallbacks) {
            cardCallback.onCardWindowHide();
        }
    }

    /**
     * The view is dropped after removal, so the next tip inflates a fresh one and registers new
     * click handlers.
     */
    private void hideFreeFormTipView() {
        ComponentUtils2.removeViewSafely(this.windowManager, this.freeFormTipView, true, false);

        this.freeFormTipView = null;

        this.isTipShowing.set(false);
    }

    /**
     * Takes displayId from the bundle, or else looks up the display of its taskId. For example, a
     * bundle without displayId but with taskId 7 uses task 7's display; -1 or a different display
     * returns false.
     */
    private boolean isOnCardDisplay(Bundle bundle) {
        int displayId = BundleUtils2.getInt(bundle, "displayId", -1);
        if (displayId == -1) {
            int taskId = BundleUtils2.getInt(bundle, "taskId", -1);
            if (taskId != -1) {
                HwRecentTaskInfoEx taskInfo = CommonUtil.getRecentTaskInfo(taskId).orElse(null);
                displayId = taskInfo != null ? taskInfo.getDisplayId() : -1;
            }
        }
        if (displayId == -1 || this.carDisplayId != displayId) {
            return false;
        }
        return true;
    }

    private static void killAppPkg(String pkg) {
        CommonUtil.killApp(pkg);
    }

    /**
     * Waits 300 ms on the main thread when the animation manager is ready; otherwise it shows the
     * tip on the main thread right away.
     */
    private void delayShowFreeFormTip(final String pkgName, final Intent intent, final boolean isShowIcon) {
        if (AnimManager.getInstance().isAnimReady()) {
            TaskExecutor.getInstance().getMainHandler().postDelayed(() -> delayedShowFreeFormTip(pkgName, intent, isShowIcon), 300L);
        } else {
            TaskExecutor.runOnMainThread(() -> showFreeFormTipNow(pkgName, intent, isShowIcon));
        }
    }

    /**
     * Refuses to show off home, when a tip is already showing, or when the app is not installed.
     * The flag is set before building the view so repeated calls are rejected. The view is
     * inflated, the layout params are sized, and the view fades from 0.2 to 1 alpha over 200 ms
     * when animation is ready, before it is added.
     */
    private void showFreeFormTip(String pkgName, Intent intent, boolean isShowIcon) {
        if (DockStateManager.getInstance().getCurrentDockState() != DockState.CAR_HOME || LauncherPageManager.getInstance().getCurrentPage() != 0) {
            DraleRiaLog.warn("MapFreeFormCardMgr ", "showFreeFormTipView : not launcher, stop show.");
            return;
        }
        if (this.isTipShowing.get()) {
            DraleRiaLog.warn("MapFreeFormCardMgr ", "showFreeFormTipView repeat");
            return;
        }
        if (!PackageNameUtil.isApplicationInstalled(pkgName)) {
            DraleRiaLog.warn("MapFreeFormCardMgr ", "showFreeFormTipView app not exist : " + pkgName);
            return;
        }
        this.isTipShowing.set(true);
        notifyNoticeShow();
        showTipViewWindow(pkgName, intent, isShowIcon);
        initTipWindowParams();

        if (AnimManager.getInstance().isAnimReady()) {
            ObjectAnimator.ofFloat(this.freeFormTipView, "alpha", 0.2f, 1.0f).setDuration(200L).start();
        }
        ComponentUtils2.addWindowViewWithInsetsFit(this.windowManager, this.freeFormTipView, this.tipLayoutParams, true);
        DraleRiaLog.info("MapFreeFormCardMgr ", "showFreeFormTipView");
    }

    /**
     * With the prompt enabled this shows the card-corner cruise button instead. Otherwise the
     * prompt view covers the card using the shared tip layout params.
     */
    private void showPromptWindow(String pkg) {
        if (this.isPromptShowing || this.cardRect == null) {
            return;
        }
        if (this.isPromptEnabled) {
            showCruiseButtonWindow(1);
            return;
        }
        showPromptView(pkg);
        if (this.promptView == null) {
            DraleRiaLog.warn("MapFreeFormCardMgr ", "get Window prompt view fail");
            return;
        }
        initTipWindowParams();
        ComponentUtils2.addWindowViewWithInsetsFit(this.windowManager, this.promptView, this.tipLayoutParams, true);
        this.isPromptShowing = true;
    }

    private void hidePromptWindow() {
        ComponentUtils2.removeViewSafely(this.windowManager, this.promptView, true, false);
    }

    /**
     * The package is copied first because hideFreeWindow clears currentPkg through hideCardWindow.
     */
    private void hideOtherCard(String pkgName) {
        if (TextUtils.isEmpty(this.currentPkg) || TextUtils.equals(this.currentPkg, pkgName)) {
            return;
        }
        final String tempPkgName = this.currentPkg;
        hideFreeWindow();
        CommonUtil.killApp(tempPkgName);
    }

    /**
     * Inflates the tip once. The tip type (0 without a tip manager) is captured for the click
     * handlers. For type 1, confirm opens the app full screen and cancel switches the style to 0.
     * For other types, both buttons record the choice and hide the tip; confirm then retries
     * startFreeFormActivity, and cancel reports the card hidden.
     */
    private void showTipViewWindow(final String pkg, final Intent intent, final boolean isShowIcon) {
        if (this.freeFormTipView == null) {
            Context context = CarDisplayUtils.getCarDisplayContext().orElse(null);
            if (context == null) {
                DraleRiaLog.warn("MapFreeFormCardMgr ", "car context is null");
                return;
            }
            View inflate = LayoutInflater.from(context).inflate(R.layout.map_free_form_card_manager_inflate, null);
            if (!(inflate instanceof FreeFormTipView)) {
                DraleRiaLog.warn("MapFreeFormCardMgr ", "wrong type");
                return;
            }
            this.freeFormTipView = (FreeFormTipView) inflate;
        }
        int tipType = this.freeFormTipMgr == null ? 0 : this.freeFormTipMgr.getTipType(pkg);
        showTipView(pkg, tipType);
        this.freeFormTipView.setTipViewClickParam(new TipViewCallBack() {
            @Override
            public void onTipConfirmClick(boolean isNeedTipNextTime) {
                if (tipType == 1) {
                    handleCardHideForPkg(pkg);
                    return;
                }
                if (MapFreeFormCardManager.this.freeFormTipMgr != null) {
                    MapFreeFormCardManager.this.freeFormTipMgr.onOpenButtonClicked(isNeedTipNextTime, pkg);
                }
                hideTipView();
                startFreeFormActivity(pkg, intent, isShowIcon);
            }

            @Override
            public void onTipCancelClick(boolean isNeedTipNextTime) {
                if (tipType == 1) {
                    onStyleSwitchChanged(0);
                    return;
                }
                if (MapFreeFormCardManager.this.freeFormTipMgr != null) {
                    MapFreeFormCardManager.this.freeFormTipMgr.onOpenButtonClicked(isNeedTipNextTime, pkg);
                }
                hideTipView();
                for (CardWindowStatusCallback cardCallback : MapFreeFormCardManager.this.cardCallbacks) {
                    cardCallback.onCardWindowHide();
                }
            }
        });
        // Runs even when the view setup above returned early, since those returns leave this
        // method before this line only on inflate failure.
        CarMapController.getInstance().notifyCardWindowShow(pkg);
    }

    /**
     * Inflates the prompt once. A click opens the card's app full screen, but the listener is
     * attached only while the prompt is disabled, the only case in which showPromptWindow reaches
     * here.
     */
    private void showPromptView(final String pkg) {
        if (this.promptView == null) {
            Context context = this.carContext;
            if (context == null) {
                DraleRiaLog.warn("MapFreeFormCardMgr ", "null context");
                return;
            }
            View inflate = LayoutInflater.from(context).inflate(R.layout.map_free_form_card_manager_inflate_2, null);
            if (!(inflate instanceof MapCardPromptView)) {
                return;
            }
            this.promptView = (MapCardPromptView) inflate;
        }
        View.OnClickListener onClickListener = (v) -> onPromptClick(pkg, v);

        if (!isPromptEnabled) {
            this.promptView.setOnClickListener(onClickListener);
        }
    }

    private void onPromptClick(String pkg, View v) {
        DraleRiaLog.info("MapFreeFormCardMgr ", "User click to full screen.");
        AppInfo cardAppInfo = CarDefaultAppManager.getInstance().getAppByPackageName(pkg).orElse(null);
        if (cardAppInfo == null) {
            return;
        }
        showFreeForm(true, cardAppInfo.getIntent().orElse(null));
    }

    /**
     * Runs on the main thread after a float launch: it shows the prompt or cruise button, then a
     * cruise notification of kind 1 anchored to the card.
     */
    private void onFloatActivityStarted(String pkgName) {
        showPromptWindow(pkgName);

        if (this.cruiseWindowHelper != null) {
            loadCardRect();
            this.cruiseWindowHelper.showCruiseNotification(1, pkgName, this.cardRect);
        }
    }

    @Override
    public void notifyMapAppInstall(boolean isInstalled, boolean isHiLinkNaviAppInstalled) {
        if (!isInstalled) {
            hideCardWindow();
        }
    }

    /**
     * Hides only the overlays around the card and notifies the callbacks; the freeform task itself
     * is left to hideFreeFormStack.
     */
    private void hideCardWindow() {
        this.currentPkg = "";
        resetCardAnim();
        hideCruiseButtonAsync(1);
        if (this.cruiseWindowHelper != null) {
            this.cruiseWindowHelper.hideCruiseNotification();
        }
        hideTipView();
        for (CardWindowStatusCallback callback : this.cardCallbacks) {
            callback.onCardWindowHide();
        }
    }

    /**
     * Kills the current map app, or, when there is none, whatever package is visible in freeform
     * on the casting display, then removes every overlay.
     */
    private void destroyCardWindow() {
        DraleRiaLog.info("MapFreeFormCardMgr ", "destroy window. currentPkg=" + this.currentPkg);
        if (!TextUtils.isEmpty(this.currentPkg) && isMapApp(this.currentPkg)) {
            CommonUtil.killApp(this.currentPkg);
        } else {
            String visfreeformpkg = FreeFormUtils.getVisibleFreeFormPkg(CarDisplayUtils.getCastingDisplayId());

            if (!TextUtils.isEmpty(visfreeformpkg)) {
                DraleRiaLog.info("MapFreeFormCardMgr ", "destroy window. free visible pkg = " + visfreeformpkg);
                CommonUtil.killApp(visfreeformpkg);
            }
        }
        resetCardAnim();
        hideTipView();
        // Passing the current type removes the button wherever it is.
        hideCruiseButtonAsync(this.cruiseButtonType);
        if (this.cruiseWindowHelper != null) {
            this.cruiseWindowHelper.hideCruiseNotification();
        }
    }

    /**
     * Type 2 uses the real top package and type 1 the card package. Only an adapted map app that
     * is cruising gets the button; otherwise that type is hidden. A button already at this type is
     * left alone; else the old one is removed, the params are placed, and the view is inflated
     * once and added.
     */
    private void showCruiseButtonWindow(int type) {
        String pkg;
        if (type == 2) {
            pkg = ThirdPartyAppStatusManager.getInstance().getRealPackage();
        } else {
            pkg = this.currentPkg;
        }
        if (!MapConstant.isAdaptedMapApp(pkg) || !CarMapController.getInstance().isCruising(pkg)) {
            DraleRiaLog.info("MapFreeFormCardMgr ", "top map app is phone app or is not current cruise map, no need showCruiseExitButtonWindow");
            hideCruiseButtonAsync(type);
            return;
        }
        if (this.cruiseButtonType == type) {
            DraleRiaLog.info("MapFreeFormCardMgr ", "CruiseExitButtonWindow has been shown in right place");
            return;
        }
        hideCruiseButtonAsync(this.cruiseButtonType);
        initCruiseParams(type);
        if (this.cruiseButtonView == null) {
            // Same layout as the prompt view, but a separate instance, so both can exist at once.
            View inflate = LayoutInflater.from(this.carContext).inflate(R.layout.map_free_form_card_manager_inflate_2, null);
            if (!(inflate instanceof MapCardPromptView)) {
                return;
            }
            this.cruiseButtonView = (MapCardPromptView) inflate;
        }
        this.cruiseButtonView.setOnClickListener((mapView) -> onCruiseButtonClick(pkg, mapView));
        ComponentUtils2.addWindowViewWithInsetsFit(this.windowManager, this.cruiseButtonView, this.cruiseLayoutParams, true);
        DraleRiaLog.info("MapFreeFormCardMgr ", "showMapCruiseButtonWindow");
        // Recorded last, so hide requests for this type only match once the view was actually
        // added.
        this.cruiseButtonType = type;
    }

    /**
     * The type is compared when the posted task runs, so a button that moved to another type
     * meanwhile is not removed.
     */
    private void hideCruiseButtonAsync(int type) {
        TaskExecutor.runOnMainThread(() -> hideCruiseButtonWindow(type));
    }

    private void hideCruiseButtonWindow(int type) {
        if (this.cruiseButtonType != type) {
            DraleRiaLog.info("MapFreeFormCardMgr ", "current CruiseExitButtonWindowType: " + this.cruiseButtonType + ", hide type: " + type + ", not same");
            return;
        }
        ComponentUtils2.removeViewSafely(this.windowManager, this.cruiseButtonView, true, false);
        if (this.cruiseWindowHelper != null) {
            this.cruiseWindowHelper.hideCruiseNotification();
        }
        DraleRiaLog.info("MapFreeFormCardMgr ", "hideCruiseButtonWindow");
        this.cruiseButtonType = 0;
    }

    /**
     * Ends cruising with a copy of the app's launch intent flagged as a voice start, the extra
     * that isFreeFormInFront and isKilledBefore read, and marks a cruise jump in progress.
     */
    private static void onCruiseButtonClick(String pkg, View view) {
        AppInfo appInfo = CarDefaultAppManager.getInstance().getAppByPackageName(pkg)
                .orElse(null);
        if (appInfo == null) {
            return;
        }
        Intent intent = appInfo.getIntent().orElse(null);
        if (intent == null) {
            return;
        }
        Intent cruiseIntent = new Intent(intent);
        cruiseIntent.putExtra("IS_START_FROM_VOICE", true);
        CarCruiseManager.endCruise(pkg, cruiseIntent);
        DraleRiaCruiseManager.getInstance().setJumpingToCruise(true);
        DraleRiaCruiseManager.getInstance().stopCarMultiLocation();
    }

    /**
     * Needs a window manager, a context and overlay permission. The first call builds the params
     * for the given type; later calls only move them. For example, raw height 720, button 96 and
     * dock 80 give type 2 at x 80, y 624 in landscape, or x 0, y 544 in portrait.
     */
    private void initCruiseParams(int type) {
        if (this.windowManager == null && this.carContext != null) {
            this.windowManager = CarDisplayUtils.getWindowManager(this.carContext).orElse(null);
        }

        if (this.windowManager != null && this.carContext != null && Settings.canDrawOverlays(this.carContext)) {
            if (this.cruiseLayoutParams == null) {
                this.cruiseLayoutParams = createLayoutParams(type);
                return;
            } else if (type == 2) {
                this.cruiseLayoutParams.x = CarDisplayUtils.isLandscape() ? DockSizeManager.getInstance().getEffectiveDockSize() : 0;
                this.cruiseLayoutParams.y = (CarDisplayUtils.getRawHeight() - this.carContext.getResources().getDimensionPixelSize(R.dimen.map_free_form_card_manager_y))
                        - (!CarDisplayUtils.isLandscape() ? DockSizeManager.getInstance().getEffectiveDockSize() : 0);
                return;
            } else {
                this.cruiseLayoutParams.x = this.cardRect.left;
                this.cruiseLayoutParams.y = this.cardRect.bottom - this.carContext.getResources().getDimensionPixelSize(R.dimen.map_free_form_card_manager_y);
                return;
            }
        }
        DraleRiaLog.warn("MapFreeFormCardMgr ", "initMapCruiseButtonWindowParam fail");
    }

    /**
     * The first call builds card-covering params; later calls only move them to the card's
     * top-left corner, so their size stays what it was when built until tipLayoutParams is set to
     * null.
     */
    private void initTipWindowParams() {
        if (this.windowManager == null && this.carContext != null) {
            this.windowManager = CarDisplayUtils.getWindowManager(this.carContext).orElse(null);
        }
        if (this.windowManager == null || this.carContext == null || !Settings.canDrawOverlays(this.carContext)) {
            DraleRiaLog.warn("MapFreeFormCardMgr ", "get WindowManager fail");
            return;
        }
        if (this.tipLayoutParams == null) {
            this.tipLayoutParams = createLayoutParams(3);
            return;
        }
        this.tipLayoutParams.x = this.cardRect.left;
        this.tipLayoutParams.y = this.cardRect.top;
    }

    // type 1: button at the card's bottom left, 2: button above the dock, 3: covers the whole card
    private WindowManager.LayoutParams createLayoutParams(int type) {
        // Builds a non-focusable, non-touch-modal private presentation overlay anchored top-left,
        // with its own Binder token. Types 1 and 2 are squares whose side is the button dimension;
        // for example, cardRect bottom 400 with side 96 puts type 1 at y 304. Any other type keeps
        // the default size and position.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        params.type = WindowManager.LayoutParams.TYPE_PRIVATE_PRESENTATION;
        params.token = new Binder();
        params.format = PixelFormat.RGBA_8888;
        params.setTitle("MapFreeFormCardMgr ");
        params.gravity = Gravity.LEFT | Gravity.TOP;

        new WindowManagerEx.LayoutParamsEx(params).addHwFlags(128);
        if (type == 1) {
            params.x = this.cardRect.left;
            params.y = this.cardRect.bottom - this.carContext.getResources().getDimensionPixelSize(R.dimen.map_free_form_card_manager_y);
            params.height = this.carContext.getResources().getDimensionPixelSize(R.dimen.map_free_form_card_manager_y);
            params.width = this.carContext.getResources().getDimensionPixelSize(R.dimen.map_free_form_card_manager_y);
        } else if (type == 2) {
            params.x = CarDisplayUtils.isLandscape() ? DockSizeManager.getInstance().getEffectiveDockSize() : 0;
            params.y = (CarDisplayUtils.getRawHeight() - this.carContext.getResources().getDimensionPixelSize(R.dimen.map_free_form_card_manager_y)) - (
                    CarDisplayUtils.isLandscape() ? 0 : DockSizeManager.getInstance().getEffectiveDockSize());
            params.height = this.carContext.getResources().getDimensionPixelSize(R.dimen.map_free_form_card_manager_y);
            params.width = this.carContext.getResources().getDimensionPixelSize(R.dimen.map_free_form_card_manager_y);
        } else if (type == 3) {
            params.x = this.cardRect.left;
            params.y = this.cardRect.top;
            params.height = this.cardRect.height();
            params.width = this.cardRect.width();
        }
        return params;
    }

    public static boolean isSupportedMapApp(String pkg) {
        return isMapApp(pkg);
    }

    public static boolean isMapCardSupported(String pkg) {
        return isMapApp(pkg) && FreeFormUtils.isPkgInFreeForm(pkg);
    }

    /**
     * Persists the style as the card position and stops cruising. Style 0 tears the card down and
     * re-reports, which recomputes isFloatSupported; other styles kill the default map app in the
     * old style and re-run init. Listeners and the theme are then notified, and the card is hidden
     * when the position is left.
     */
    public void onLauncherStyleSwitch(int style) {
        MapCardPositionMgr.getInstance().setCachedPosition(style);
        MapCardPositionMgr.getInstance().saveMapPosition(style);

        TaskExecutor.runOnMainThread(() -> resetCruiseMap());
        DraleRiaCruiseManager.getInstance().stopCarMultiLocation();
        if (style == 0) {
            resetCardState();

            reportStyleInfo();
        } else {
            AppInfo appInfo = CarDefaultAppManager.getInstance().getDefaultMapApp();
            if (appInfo != null && !isNewStyle()) {
                CommonUtil.killApp(appInfo.getPackageName());
            }
            this.tipLayoutParams = null;
            initCardManager();
        }

        for (ILauncherStyleSwitchListener styleSwitchListener : this.styleSwitchListeners) {
            styleSwitchListener.onStyleSwitch(style);
        }
        ThemeConfigManager.getInstance().notifyThemeChanged();

        ThirdPartyAppStatusManager.getInstance().hideAllAppActivity(true, style == 0);

        if (MapCardPositionMgr.getInstance().isPositionLeft()) {
            hideFreeWindow();
        }
    }

    /**
     * Lighter style change used by the tip's cancel button: it persists the type and tears down
     * only for 0, without re-init, theme or app updates.
     */
    private void onStyleSwitchChanged(int type) {
        MapCardPositionMgr.getInstance().setCachedPosition(type);
        MapCardPositionMgr.getInstance().saveMapPosition(type);
        if (type == 0) {
            resetCardState();

            reportStyleInfo();
        }

        for (ILauncherStyleSwitchListener styleSwitchListener : this.styleSwitchListeners) {
            styleSwitchListener.onStyleSwitch(type);
        }
    }

    public void setStarted(boolean isStarted) {
        this.isStarted = isStarted;
    }

    private void delayedShowFreeFormTip(String pkgName, Intent intent, boolean isShowIcon) {
        showFreeFormTip(pkgName, intent, isShowIcon);
    }

    private void showFreeFormTipNow(String pkgName, Intent intent, boolean isShowIcon) {
        showFreeFormTip(pkgName, intent, isShowIcon);
    }

    /**
     * A stored same-app intent is replayed once, with isPendingStart cleared so it is not
     * deferred, and both stored fields are reset.
     */
    private void startByDockChange(Intent intent) {
        if (this.isTaskOnSameApp && this.pendingIntent != null) {
            this.isPendingStart = false;
            showFreeForm(false, this.pendingIntent);
            this.pendingIntent = null;
            this.isTaskOnSameApp = false;
        } else {
            showFreeForm(false, intent);
        }
    }

    private static void resetCruiseMap() {
        CarMapController.getInstance().stopCruise();
    }

    /**
     * A map app in front gets the dock-position cruise button and notification; any other app
     * removes that button. Both are run on the main thread.
     */
    @Override
    public void setTopActivityApp(String packageName, int windowingMode) {
        if (isMapApp(packageName)) {
            TaskExecutor.runOnMainThread(() -> showCruiseButtonForApp(packageName));
        } else {
            TaskExecutor.runOnMainThread(() -> showCruiseAfterTop());
        }
    }

    private void showCruiseButtonForApp(String packageName) {
        showCruiseButtonWindow(2);
        loadCardRect();
        if (this.cruiseWindowHelper != null) {
            this.cruiseWindowHelper.showCruiseNotification(2, packageName, this.cardRect);
        }
    }

    public boolean isFloatSupported() {
        return this.isFloatSupported;
    }

    public Rect getCardRect() {
        return this.cardRect;
    }

    public Optional<Rect> getCardRectOptional() {
        return Optional.ofNullable(this.cardRect);
    }

    public String getCurrentPkg() {
        return this.currentPkg;
    }

    /**
     * Reports the tip or thermal overlay, not whether the freeform card window itself is visible.
     */
    public boolean isCardShowing() {
        boolean isThermalShowing = false;

        if (cruiseManager != null) {
            isThermalShowing = cruiseManager.isShowing();
        }
        return isTipShowing.get() || isThermalShowing;
    }

    public boolean isSingleMapMode() {
        return this.isSingleMapMode;
    }

    public void setSingleMapMode(boolean isSingleMode) {
        this.isSingleMapMode = isSingleMode;
    }

    public String getMapCardPkg() {
        return getStartUpMapPkg(false);
    }

    public boolean isCruiseButtonShowing() {
        return this.cruiseButtonType != 0;
    }

    /**
     * False holds off dock-triggered starts until the next handled dock change sets it back to
     * true.
     */
    public void setStateReady(boolean isReady) {
        this.isStateReady.set(isReady);
    }
}

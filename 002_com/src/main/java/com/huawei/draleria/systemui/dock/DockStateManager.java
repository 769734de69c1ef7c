/*
 * Keeps the dock's state (home, navigation, music, phone or app on top) in line with the
 * foreground app and tells registered DockCallbacks when it changes. ThirdPartyAppStatusManager
 * reports foreground changes through setTopActivityApp, which checks the package against the map,
 * music and phone package lists. A package in none of them is judged by its task's top activity
 * instead. The launcher model callbacks keep the map and music lists current and report when
 * either kind of app is installed or removed. postDockState updates ComponentManager on the
 * caller's thread and then posts updateDockState to the main handler, so the state fields change
 * and onStateChanged runs on that thread. The singleton is created lazily, and release()
 * unregisters everything and clears the instance.
 */
package com.huawei.draleria.systemui.dock;

import android.app.ActivityManager;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import mivenia.BetaVersionFloatWindowManager;

import com.huawei.draleria.CarApplication;
import com.huawei.draleria.base.BdReporter;
import com.huawei.draleria.base.listener.TopAppCallback;
import com.huawei.draleria.base.systemui.dock.DockCallback;
import com.huawei.draleria.base.systemui.dock.DockState;
import com.huawei.hicar.common.CommonUtil;
import com.huawei.draleria.common.app.CarDefaultAppManager;
import com.huawei.draleria.common.report.helper.ReportHelperForApps;
import com.huawei.draleria.launcher.LauncherModel;
import com.huawei.draleria.launcher.app.LauncherAppState;
import com.huawei.hicar.launcher.app.model.AppInfo;
import com.huawei.draleria.systemui.AppInstallNotifyReceiver;
import com.huawei.draleria.systemui.Dependency;
import com.huawei.draleria.theme.logic.component.ComponentManager;

import app.constants.AppConstants;

import app.display6.CarDisplayUtils;

import app.ixvafen.AppIxvaFenUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import proxy.DeviceAiProxy;

import app.status.ThirdPartyAppStatusManager;

import app.util3.DraleRiaLog;
import app.util3.ProductFlavorChecker;

public class DockStateManager implements TopAppCallback, LauncherModel.Callbacks {
    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile DockStateManager instance = null;

    /**
     * Activity class names within the app's own package that count as an app on top when they head
     * a task.
     */
    private static final Set<String> topPromptActivities = Stream.of("com.huawei.draleria.mdmp.ui.PromptActivity",
            "com.huawei.draleria.mdmp.ui.ForbiddenActivity", "com.huawei.draleria.mdmp.ui.BanAppActivity",
            "com.huawei.draleria.mdmp.ui.ObnoLioActivity",
            "com.huawei.draleria.common.permission.DevicePermissionTipActivity",
            "com.huawei.draleria.externalapps.weather.WeatherDetailActivity",
            "com.huawei.draleria.externalapps.travel.life.view.TravelHomeActivity",
            "com.huawei.draleria.externalapps.travel.life.view.RecommendListActivity",
            "com.huawei.draleria.externalapps.travel.life.view.SearchLocationActivity",
            "com.huawei.draleria.externalapps.travel.life.view.FilterActivity",
            "com.huawei.draleria.externalapps.travel.life.view.FilterResultActivity",
            "com.huawei.draleria.externalapps.appgallery.AppGalleryActivity",
            "com.huawei.draleria.externalapps.moreapp.ui.MoreAppListActivity",
            "com.huawei.draleria.externalapps.moreapp.ui.MoreAppRestartActivity",
            "com.huawei.draleria.mdmp.iot.detail.IotCarDetailActivity",
            "com.huawei.draleria.externalapps.gallery.ui.GalleryMainActivity",
            "com.huawei.draleria.settings.app.CarSettingAiVoiceActivity",
            "com.huawei.draleria.settings.app.CarSettingLorveDorActivity",
            "com.huawei.draleria.settings.carsetting.home.SettingHomeActivity",
            "com.huawei.draleria.settings.carsetting.cardmanager.CardManagerSettingActivity",
            "com.huawei.draleria.settings.app.CarSettingLauncherActivity",
            "com.huawei.draleria.settings.app.CarSettingMapCardAppActivity",
            "com.huawei.draleria.settings.app.CarSettingNavigationHoppingActivity",
            "com.huawei.draleria.externalapps.gallery.ui.GalleryHomeActivity",
            "com.huawei.draleria.settings.app.CarSettingThemeModeActivity").collect(Collectors.toCollection(HashSet::new));

    /**
     * Changed only by updateDockState on the main handler and by resetDockStatus.
     */
    private DockState currentDockState = DockState.DEFAULT;

    /**
     * The state before the last real change, also overwritten by setClickDockState.
     */
    private DockState lastFocusDockState = DockState.DEFAULT;

    /**
     * Copy-on-write lists let callbacks register or unregister while a notification loop is
     * iterating.
     */
    private List<DockCallback> dockCallbacks = new CopyOnWriteArrayList<>();

    private List<DockViewClickCallBack> viewClickCallbacks = new CopyOnWriteArrayList<>();

    /**
     * Map packages, first filled from CarDefaultAppManager, rebuilt by bindAllApplications and
     * changed by the add and remove binds. An empty list means no map app is installed.
     */
    private List<String> mapAppPackageNames = new ArrayList<>(128);

    private List<String> musicAppPackageNames = new ArrayList<>(128);

    /**
     * Built only from defaultPhonePackages, and the shown code never changes it afterwards.
     */
    private List<String> phoneAppPackageNames = null;

    private String[] defaultPhonePackages = new String[]{"com.android.incallui", CarDefaultAppManager.DEFAULT_CONTACTS_PACKAGE,
        "com.android.contacts", "com.android.server.telecom", "com.huawei.prilavia"};

    /**
     * -1 means no task is known, and bindAllApplications replays the top app only when this
     * differs from -1.
     */
    private int currentTaskId = -1;

    private String topAppPackage;

    /**
     * The install state last given to callbacks. The notify methods compare against it so that
     * repeated values are dropped.
     */
    private boolean mapAppInstalled;

    private boolean musicAppInstalled;

    private AppInstallNotifyReceiver appInstallReceiver;

    /**
     * One-shot gate for loadAllAppFinish, armed again by resetDockStatus.
     */
    private boolean awaitingAllAppsLoad = true;

    private LauncherAppState launcherHelper;

    public DockStateManager() {
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size.
        phoneAppPackageNames = new ArrayList<>(Arrays.asList(defaultPhonePackages));
        ThirdPartyAppStatusManager.getInstance().addTopAppCallback(this);
        List<AppInfo> mapAppInfo = CarDefaultAppManager.getInstance().getMapApps();
        List<AppInfo> musicAppInfo = CarDefaultAppManager.getInstance().getMediaApps();
        // Set directly here, so no callback fires at construction time, and callbacks receive
        // these values when they register.
        mapAppInstalled = !CommonUtil.isCollectionEmpty(mapAppInfo);
        musicAppInstalled = !CommonUtil.isCollectionEmpty(musicAppInfo);
        addLauncherAppPackages(mapAppPackageNames, mapAppInfo);
        addLauncherAppPackages(musicAppPackageNames, musicAppInfo);
        launcherHelper = LauncherAppState.getInstance();
        if (launcherHelper != null) {
            launcherHelper.addCallbacks(this);
        }
        registerAppInstallReceiver();
    }

    public static DockStateManager getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists.
        if (instance != null) {
            return instance;
        }
        synchronized (DockStateManager.class) {
            if (instance == null) {
                instance = new DockStateManager();
            }
        }
        return instance;
    }

    /**
     * destroy() sets instance to null, so the next getInstance builds a new manager with fresh
     * registrations.
     */
    public static synchronized void release() {
        if (instance != null) {
            instance.destroy();
        }
    }

    /**
     * Does nothing when no instance exists, so unregistering never creates one.
     */
    public static synchronized void unregisterDockCallback(DockCallback callback) {
        if (instance != null) {
            instance.dropDockCallback(callback);
        }
    }

    public static synchronized void unregisterViewClickCallback(DockViewClickCallBack callback) {
        if (instance != null) {
            instance.dropViewClickCallback(callback);
        }
    }

    /**
     * An empty list returns early, so the no-navigation report and notification happen once per
     * transition to empty. For example [a, b] minus [a] leaves [b] and nothing more happens, and a
     * later removal of [b] empties the list and sends the dock from CAR_NAV to CAR_HOME.
     */
    private void removeMapAppPackages(List<String> removedAppNames) {
        if (CommonUtil.isCollectionEmpty(mapAppPackageNames)) {
            DraleRiaLog.warn("DockStateManager ", "updateMapAppInfo mMapAppPackageNames is empty");
            return;
        }
        if (!removedAppNames.isEmpty()) {
            DraleRiaLog.info("DockStateManager ", "updateMapAppInfo removeAll");
            mapAppPackageNames.removeAll(removedAppNames);
        }
        if (CommonUtil.isCollectionEmpty(mapAppPackageNames)) {
            BdReporter.reportNoNavApp();
            DraleRiaLog.info("DockStateManager ", "updateMapAppInfo map application is uninstalled.");
            notifyMapAppInstallChanged(false, true);
            if (getCurrentDockState() == DockState.CAR_NAV) {
                postDockState(DockState.CAR_HOME);
            }
        }
    }

    /**
     * Same steps as for map apps, but with no report when the list becomes empty, and CAR_MUSIC
     * falls back to CAR_HOME.
     */
    private void removeMusicAppPackages(List<String> removedAppNames) {
        if (CommonUtil.isCollectionEmpty(musicAppPackageNames)) {
            DraleRiaLog.warn("DockStateManager ", "updateMusicAppInfo mMusicAppPackageNames is empty");
            return;
        }
        if (!removedAppNames.isEmpty()) {
            DraleRiaLog.info("DockStateManager ", "updateMusicAppInfo removeAll");
            musicAppPackageNames.removeAll(removedAppNames);
        }
        if (CommonUtil.isCollectionEmpty(musicAppPackageNames)) {
            DraleRiaLog.info("DockStateManager ", "updateMusicAppInfo music application is uninstalled.");
            notifyMusicAppInstallChanged(false, true);
            if (getCurrentDockState() == DockState.CAR_MUSIC) {
                postDockState(DockState.CAR_HOME);
            }
        }
    }

    /**
     * Skips null entries and duplicates, so each list keeps every package name once, in insertion
     * order.
     */
    private void addLauncherAppPackage(List<String> packageNames, AppInfo appInfo) {
        if (appInfo == null) {
            DraleRiaLog.warn("DockStateManager ", "addLauncher appInfo is null");
            return;
        }
        String addPackageName = appInfo.getPackageName();
        if (addPackageName == null) {
            DraleRiaLog.warn("DockStateManager ", "addLauncher packageName is null");
            return;
        }
        if (!packageNames.contains(addPackageName)) {
            packageNames.add(addPackageName);
            DraleRiaLog.info("DockStateManager ", "addLauncherAppsPackageName = " + addPackageName);
        }
    }

    private void addLauncherAppPackages(List<String> packageNames, List<AppInfo> appInfos) {
        if (appInfos == null) {
            DraleRiaLog.warn("DockStateManager ", "addLauncher appInfos is null");
            return;
        }
        for (AppInfo appInfo : appInfos) {
            String addPackageName = appInfo.getPackageName();
            if (addPackageName != null && !packageNames.contains(addPackageName)) {
                packageNames.add(addPackageName);
                DraleRiaLog.info("DockStateManager ", "addLauncherAppsPackageName = " + addPackageName);
            }
        }
    }

    /**
     * Reached only through release() under the class lock. It resets the fields, leaves all three
     * event sources, drops every callback and clears the singleton.
     */
    private void destroy() {
        DraleRiaLog.info("DockStateManager ", "destroy");
        resetDockStatus();
        ThirdPartyAppStatusManager.getInstance().removeTopAppCallback(this);
        if (launcherHelper != null) {
            launcherHelper.removeCallbacks(this);
        }
        unregisterAppInstallReceiver();
        dockCallbacks.clear();
        viewClickCallbacks.clear();
        instance = null;
    }

    private void clearList(List list) {
        if (list != null) {
            list.clear();
        }
    }

    private void dropDockCallback(DockCallback callback) {
        if (callback == null) {
            return;
        }
        dockCallbacks.remove(callback);
    }

    private void dropViewClickCallback(DockViewClickCallBack callback) {
        // Also ignores callbacks that were never registered.
        if (callback == null || !viewClickCallbacks.contains(callback)) {
            return;
        }
        viewClickCallbacks.remove(callback);
    }

    /**
     * Handles packages in none of the lists. A missing task or top activity leaves the state as it
     * is, even for another package. Within the app's own package, the two hint activities map to
     * CAR_NAV and CAR_MUSIC. Media activities map to CAR_MUSIC only when the real package is also
     * this app, prompt activities map to CAR_APPONTOP, and any other activity changes nothing. Any
     * other package maps to CAR_APPONTOP.
     */
    private void judgeTopActivity(String packageName, int currentTaskId) {
        ActivityManager.RunningTaskInfo taskInfo = CommonUtil.getTaskInfoOrEmpty(currentTaskId).orElse(null);
        if (taskInfo == null || taskInfo.topActivity == null) {
            DraleRiaLog.warn("DockStateManager ", "judgePackageName taskInfo is error");
            return;
        }
        if ("com.huawei.draleria".equals(packageName)) {
            DraleRiaLog.info("DockStateManager ", "setTopActivityApp taskInfo is :" + taskInfo.topActivity);
            if ("com.huawei.draleria.systemui.DownloadHintMapAppGalleryActivity"
                    .equals(taskInfo.topActivity.getClassName())) {
                postDockState(DockState.CAR_NAV);
            } else if ("com.huawei.draleria.systemui.DownLoadMusicAppHintActivity"
                    .equals(taskInfo.topActivity.getClassName())) {
                postDockState(DockState.CAR_MUSIC);
            } else if (AppConstants.MEDIA_ACTIVITY_CLASS_NAMES.contains(taskInfo.topActivity.getClassName())) {
                if ("com.huawei.draleria".equals(ThirdPartyAppStatusManager.getInstance().getRealPackage())) {
                    postDockState(DockState.CAR_MUSIC);
                }
            } else if (topPromptActivities.contains(taskInfo.topActivity.getClassName())) {
                DraleRiaLog.info("DockStateManager ", "prompt on top.");
                postDockState(DockState.CAR_APPONTOP);
            } else {
                DraleRiaLog.info("DockStateManager ", "other app on top.");
            }
        } else {
            postDockState(DockState.CAR_APPONTOP);
        }
    }

    /**
     * onBackgroundChanged fires on every post, repeats included. onStateChanged fires only on a
     * real change, after the fields are updated. For example, NAV posted over NAV gives only the
     * background call, while MUSIC over NAV sets last to NAV and current to MUSIC.
     */
    private void updateDockState(DockState updateDockState) {
        DraleRiaLog.info("DockStateManager ", "updateDockState dockState " + updateDockState.getDockStateValue()
                + ", mCurrentDockState:" + currentDockState.getDockStateValue());
        for (DockCallback callback : dockCallbacks) {
            callback.onBackgroundChanged(updateDockState);
        }
        if (currentDockState == updateDockState) {
            DraleRiaLog.warn("DockStateManager ", "same dockState no need to update!");
            return;
        }
        lastFocusDockState = currentDockState;
        currentDockState = updateDockState;
        DraleRiaLog.info("DockStateManager ", "updateDockState mLastFocusDockState: "
                + lastFocusDockState.getDockStateValue() + ", mCurrentDockState: "
                + currentDockState.getDockStateValue());
        for (DockCallback callback : dockCallbacks) {
            callback.onStateChanged(updateDockState);
        }
    }

    private void notifyMapAppInstallChanged(boolean isMapAppInstall, boolean isLocalUpdate) {
        // Returns when the value matches the stored flag. With isLocalUpdate false it also does
        // nothing, and every caller shown passes true.
        if (isMapAppInstall == mapAppInstalled) {
            return;
        }
        if (isLocalUpdate) {
            mapAppInstalled = isMapAppInstall;
            DraleRiaLog.info("DockStateManager ", "notifyToUpdateDockMapBnt: " + isMapAppInstall);
            for (DockCallback callback : dockCallbacks) {
                callback.notifyMapAppInstall(isMapAppInstall, isLocalUpdate);
            }
        }
    }

    private void notifyMusicAppInstallChanged(boolean isMusicAppInstall, boolean isLocalUpdate) {
        if (isMusicAppInstall == musicAppInstalled) {
            return;
        }
        if (isLocalUpdate) {
            musicAppInstalled = isMusicAppInstall;
            DraleRiaLog.info("DockStateManager ", "notifyToUpdateDockMusicBnt: " + isMusicAppInstall);
            for (DockCallback callback : dockCallbacks) {
                callback.notifyMusicAppInstall(isMusicAppInstall, isLocalUpdate);
            }
        }
    }

    /**
     * The null guard keeps repeated calls from registering a second receiver. The permission
     * argument limits delivery to broadcasters that hold that permission.
     */
    private void registerAppInstallReceiver() {
        DraleRiaLog.info("DockStateManager ", "registerAppInstallNotifyReceiver");
        if (appInstallReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.huawei.draleria.action.MAP_NOTIFICATION_DELETE");
            intentFilter.addAction("com.huawei.draleria.action.MAP_NOTIFICATION_CLICK");
            intentFilter.addAction("com.huawei.draleria.action.MUSIC_NOTIFICATION_DELETE");
            intentFilter.addAction("com.huawei.draleria.action.MUSIC_NOTIFICATION_CLICK");
            appInstallReceiver = new AppInstallNotifyReceiver();
            CarApplication.getAppContext().registerReceiver(appInstallReceiver, intentFilter,
                    "com.huawei.draleria.DRALERIA_NOTIFICATION_PERMISSION", null);
        }
    }

    private void unregisterAppInstallReceiver() {
        DraleRiaLog.info("DockStateManager ", "unRegisterAppInstallNotifyReceiver");
        if (appInstallReceiver != null) {
            CarApplication.getAppContext().unregisterReceiver(appInstallReceiver);
            // Set to null so a later registerAppInstallReceiver can register again.
            appInstallReceiver = null;
        }
    }

    @Override
    public void bindAllApplications(List<AppInfo> apps) {
        // An empty app list reports both kinds as uninstalled but returns before clearing the
        // package lists.
        if (CommonUtil.isCollectionEmpty(apps)) {
            DraleRiaLog.info("DockStateManager ", "no application is installed.");
            notifyMapAppInstallChanged(false, true);
            notifyMusicAppInstallChanged(false, true);
            return;
        }
        // Full reload: both lists are rebuilt by app type from the new list only, and other types
        // are logged and skipped.
        clearList(mapAppPackageNames);
        clearList(musicAppPackageNames);
        for (AppInfo appInfo : apps) {
            if (appInfo.getType() == AppInfo.MEDIA_TYPE) {
                addLauncherAppPackage(musicAppPackageNames, appInfo);
            } else if (appInfo.getType() == AppInfo.MAP_TYPE) {
                addLauncherAppPackage(mapAppPackageNames, appInfo);
            } else {
                DraleRiaLog.info("DockStateManager ", "bindAllApplications app type," + appInfo.getType());
            }
        }
        boolean isMapAppUnInstall = CommonUtil.isCollectionEmpty(mapAppPackageNames);
        if (isMapAppUnInstall) {
            BdReporter.reportNoNavApp();
        }
        DraleRiaLog.info("DockStateManager ",
                "bindAllApplications map application is isMapAppUnInstall:" + isMapAppUnInstall);
        notifyMapAppInstallChanged(!isMapAppUnInstall, true);
        boolean isMusicAppUnInstall = CommonUtil.isCollectionEmpty(musicAppPackageNames);
        DraleRiaLog.info("DockStateManager ",
                "bindAllApplications music application is isMusicAppUnInstall:" + isMusicAppUnInstall);
        notifyMusicAppInstallChanged(!isMusicAppUnInstall, true);
        // Replays the last top app so its package is classified again against the rebuilt lists;
        // notifyBackToLauncher clears the package, which turns this replay off.
        if (!TextUtils.isEmpty(topAppPackage) && currentTaskId != -1) {
            DraleRiaLog.info("DockStateManager ", "bindAllApplications ends and refreshes dock");
            setTopActivityApp(topAppPackage, currentTaskId);
        }
    }

    @Override
    public void bindAppsAddedOrUpdated(List<AppInfo> apps) {
        if (CommonUtil.isCollectionEmpty(apps)) {
            DraleRiaLog.warn("DockStateManager ", "bindAppsAddedOrUpdated app is null");
            return;
        }
        boolean resetMapState = false;
        boolean resetMusicState = false;
        // Taken before adding, so the install notification and guide reset fire only when a list
        // goes from empty to non-empty. For example, with an empty map list and one MAP_TYPE app,
        // the map flag becomes true and the map guide notification is reset.
        boolean isMapAppUninstalled = CommonUtil.isCollectionEmpty(mapAppPackageNames);
        boolean isMusicAppUnInstalled = CommonUtil.isCollectionEmpty(musicAppPackageNames);
        for (AppInfo appInfo : apps) {
            if (appInfo.getType() == AppInfo.MAP_TYPE) {
                addLauncherAppPackage(mapAppPackageNames, appInfo);
                resetMapState = true;
            } else if (appInfo.getType() == AppInfo.MEDIA_TYPE) {
                addLauncherAppPackage(musicAppPackageNames, appInfo);
                resetMusicState = true;
            }
        }
        if (resetMapState && isMapAppUninstalled) {
            DraleRiaLog.info("DockStateManager ", "bindAppsAddedOrUpdated map application is installed.");
            notifyMapAppInstallChanged(true, true);
            AppIxvaFenUtils.resetGuideNotification(2);
        }
        if (resetMusicState && isMusicAppUnInstalled) {
            DraleRiaLog.info("DockStateManager ", "bindAppsAddedOrUpdated music application is installed.");
            notifyMusicAppInstallChanged(true, true);
            AppIxvaFenUtils.resetGuideNotification(4);
        }
        // Sent for any non-empty input, even one with no map or media apps.
        for (DockCallback callback : dockCallbacks) {
            callback.notifyAppListChanged();
        }
    }

    @Override
    public void bindAppInfosRemoved(List<AppInfo> removedApps) {
        if (CommonUtil.isCollectionEmpty(removedApps)) {
            DraleRiaLog.warn("DockStateManager ", "bindAppInfosRemoved app is null");
            return;
        }
        // Names are gathered by type first, and each remove helper runs only when its type
        // appeared.
        List<String> removeMapApps = new ArrayList<>(128);
        List<String> removeMusicApps = new ArrayList<>(128);
        boolean isMusicAppRemove = false;
        boolean isMapAppRemove = false;
        for (AppInfo appInfo : removedApps) {
            DraleRiaLog.info("DockStateManager ", "bindAppInfosRemoved app: " + appInfo.getPackageName() + " ,type :"
                    + appInfo.getType());
            if (appInfo.getType() == AppInfo.MEDIA_TYPE) {
                removeMusicApps.add(appInfo.getPackageName());
                isMusicAppRemove = true;
            } else if (appInfo.getType() == AppInfo.MAP_TYPE) {
                removeMapApps.add(appInfo.getPackageName());
                isMapAppRemove = true;
            } else {
                DraleRiaLog.info("DockStateManager ", "bindAppInfosRemoved app type," + appInfo.getType());
            }
        }
        if (isMusicAppRemove) {
            removeMusicAppPackages(removeMusicApps);
        }
        if (isMapAppRemove) {
            removeMapAppPackages(removeMapApps);
        }
        for (DockCallback callback : dockCallbacks) {
            callback.notifyAppListChanged();
        }
    }

    @Override
    public Optional<String> getFilterCarType() {
        return CommonUtil.getOptionalStr();
    }

    @Override
    public void loadAllAppFinish() {
        // Calls onConnectStateChanged once per arming. Without a car display the gate stays armed
        // and a later call can still fire.
        if (awaitingAllAppsLoad && CarDisplayUtils.getCarDisplay().isPresent()) {
            AppIxvaFenUtils.onConnectStateChanged(true);
            awaitingAllAppsLoad = false;
        }
    }

    /**
     * Interface definition for a callback to be invoked when dock click.
     */
    public interface DockViewClickCallBack {
        /**
         * Interface definition for a callback to be invoked when dock click.
         *
         * @param dockState which dock state should be changed.
         */
        void onDockViewClick(DockState dockState);
    }

    /**
     * Dock view click callback.
     *
     * @param dockState which dock button is clicked.
     */
    public void notifyDockViewClick(DockState dockState) {
        for (DockViewClickCallBack callback : viewClickCallbacks) {
            callback.onDockViewClick(dockState);
        }
    }

    @Override
    public void notifyBackToLauncher(int backToLauncherTaskType, int backToLauncherTaskId) {
        DraleRiaLog.info("DockStateManager ", "notifyBackToLauncher taskType:" + backToLauncherTaskType + " taskId:"
                + backToLauncherTaskId + " mCurrentTaskId:" + currentTaskId);
        // Clearing the package stops bindAllApplications from replaying it. The task id is kept,
        // and CAR_HOME is posted whatever the arguments are.
        topAppPackage = null;
        postDockState(DockState.CAR_HOME);
    }

    public void registerDockCallback(DockCallback callback) {
        if (callback == null) {
            return;
        }
        // A new callback at once receives the current install flags with isLocalUpdate false. A
        // duplicate is ignored and receives nothing.
        if (!dockCallbacks.contains(callback)) {
            dockCallbacks.add(callback);
            callback.notifyMapAppInstall(mapAppInstalled, false);
            callback.notifyMusicAppInstall(musicAppInstalled, false);
        }
    }

    /**
     * Register on click callback.
     *
     * @param callback Interface definition for a callback to be invoked when dock click.
     */
    public void registerViewClickCallback(DockViewClickCallBack callback) {
        if (callback == null) {
            return;
        }
        if (!viewClickCallbacks.contains(callback)) {
            viewClickCallbacks.add(callback);
        }
    }

    @Override
    public void setTopActivityApp(String packageName, int taskId) {
        DraleRiaLog.info("DockStateManager ", "setTopActivityApp:" + packageName + " taskId:" + taskId);
        // Recorded before classification so that bindAllApplications can replay it.
        currentTaskId = taskId;
        topAppPackage = packageName;
        DockState updateDockState;
        // Lists are checked in the order map, music, phone, so a package in more than one list
        // takes the first match.
        if (mapAppPackageNames.contains(packageName)) {
            updateDockState = DockState.CAR_NAV;
            ReportHelperForApps.reportPendingAppClick(packageName, 0);
        } else if (musicAppPackageNames.contains(packageName)) {
            updateDockState = DockState.CAR_MUSIC;
            ReportHelperForApps.reportPendingAppClick(packageName, 1);
        } else if (phoneAppPackageNames.contains(packageName)) {
            updateDockState = DockState.CAR_PHONE;
        } else {
            // judgeTopActivity posts any change itself, so this path skips the default-app and
            // post steps below.
            judgeTopActivity(packageName, taskId);
            return;
        }
        if ("com.android.incallui".equals(packageName)) {
            // in-call UI on top: make the dialer the default app.
            CarDefaultAppManager.getInstance().setDefaultApp(
                    CarDefaultAppManager.getInstance().getAppByPackageName(CarDefaultAppManager.DEFAULT_CONTACTS_PACKAGE).orElse(null));
        }
        // Any matched package known to CarDefaultAppManager becomes the default. For in-call UI
        // this runs after the contacts default above and replaces it if in-call UI is itself
        // known.
        Optional<AppInfo> appInfoOptional = CarDefaultAppManager.getInstance().getAppByPackageName(packageName);
        if (appInfoOptional.isPresent()) {
            DraleRiaLog.info("DockStateManager ", "setTopActivityApp setDefaultApp:" + appInfoOptional.get().getType());
            CarDefaultAppManager.getInstance().setDefaultApp(appInfoOptional.get());
        }
        postDockState(updateDockState);
    }

    /**
     * Sets the fields directly without telling any callback. An update already posted to the main
     * handler still runs afterwards.
     */
    public void resetDockStatus() {
        DraleRiaLog.info("DockStateManager ", "resetDockStatus");
        currentTaskId = -1;
        topAppPackage = null;
        currentDockState = DockState.DEFAULT;
        lastFocusDockState = DockState.DEFAULT;
        awaitingAllAppsLoad = true;
    }

    /**
     * Set click dock state.
     *
     * @param dockState the new dock state.
     */
    public void setClickDockState(DockState dockState) {
        // Changes only lastFocusDockState and informs the click listeners. currentDockState is
        // left unchanged.
        if (dockState == null) {
            DraleRiaLog.warn("DockStateManager ", "dockState is null");
            return;
        }
        if (ProductFlavorChecker.isSuperHwMarketBuild()) {
            DeviceAiProxy.getInstance().notifyDockClicked(dockState.getDockStateValue());
        }
        DraleRiaLog.info("DockStateManager ", "setClickDockState: lastDockState=" + dockState.getDockStateValue());
        lastFocusDockState = dockState;
        getInstance().notifyDockViewClick(dockState);
    }

    /**
     * Post dock state.
     *
     * @param updateDockState the new dock state.
     */
    public void postDockState(DockState updateDockState) {
        long time = System.currentTimeMillis();
        // The time is taken before the null check and is only used in the log.
        if (updateDockState == null) {
            DraleRiaLog.warn("DockStateManager ", "updateDockState dockState is null.");
            return;
        }
        // While the beta version window is showing, every state except CAR_PHONE is dropped, and
        // ComponentManager is not updated either.
        if (updateDockState != DockState.CAR_PHONE && BetaVersionFloatWindowManager.getInstance().isShowing()) {
            DraleRiaLog.warn("DockStateManager ", "beta version window is showing, do not update dock state.");
            return;
        }
        // ComponentManager sees the new state at once on the caller's thread. The internal fields
        // and callbacks follow only when the posted task runs, and not at all if there is no main
        // handler.
        ComponentManager.getInstance().setDockState(updateDockState.getDockStateValue());
        DraleRiaLog.info("DockStateManager ", "updateDockState dockState " + updateDockState.getDockStateValue()
                + ", time:" + time);
        Handler handler = Dependency.get(Dependency.MAIN_HANDLER);
        if (handler != null) {
            handler.post(() -> DockStateManager.this.updateDockState(updateDockState));
        }
    }

    public DockState getCurrentDockState() {
        // Reflects the last state applied on the main handler, not any update still waiting to
        // run.
        return currentDockState;
    }

    /**
     * Get the list of map apps.
     *
     * @return List of map apps.
     */
    public List<String> getMapAppPackageNames() {
        // Returns the live list, so any change made by a caller also changes how setTopActivityApp
        // classifies packages.
        return mapAppPackageNames;
    }

    /**
     * Get the list of music apps.
     *
     * @return List of music apps.
     */
    public List<String> getMusicAppPackageNames() {
        // The live music list, shared in the same way as the map list.
        return musicAppPackageNames;
    }
}
